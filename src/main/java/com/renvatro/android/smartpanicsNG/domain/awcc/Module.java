package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * A server module and whether this account can use it, read by Gson.
 */
public class Module {

    private String keyReference;
    private boolean available;

    public String getKeyReference() {
        return keyReference;
    }

    public boolean getAvailable() {
        return available;
    }
}
