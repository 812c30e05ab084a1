package com.renvatro.android.smartpanicsNG.domain;

/**
 * An image to download: its url and the local path it is saved to.
 */
public class SPImage {

    private String name;
    private String path;
    private String url;
    private int type;

    public SPImage(String name, String path, String url, int type) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
