package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

/**
 * One home alarm button. The type says what a press does (0 alarm, 1 call, 2 web page, 3 one-time
 * alert) and phone, url and CID are the data of types 1, 2 and 3.
 */
public class AlarmaModel {

    private int id;
    private String name;
    private int icon;
    private String color;
    private int type;
    private String phone = "";
    private String url = "";
    private String CID = "";

    public AlarmaModel(int id, String name, int icon, String color, int estado, String urlImg) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.color = color;
    }

    public AlarmaModel(int id, String name, int icon, String color, int estado, String urlImg,
                       int type, String phone, String url, String CID) {
        this(id, name, icon, color, estado, urlImg);
        this.type = type;
        this.phone = phone;
        this.url = url;
        this.CID = CID;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * The configured colour ("#RRGGBB"), "" for the icon's own.
     */
    public String getColor() {
        return color;
    }

    public int getType() {
        return type;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }

    public String getCID() {
        return CID;
    }
}
