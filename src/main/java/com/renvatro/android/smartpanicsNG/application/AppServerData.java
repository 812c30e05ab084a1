package com.renvatro.android.smartpanicsNG.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server data (prefs SERVER): scheme and host (e.g. "http://127.0.0.1", null until set), port
 * (0 until set), and the name and phone the login sends.
 */
public class AppServerData {

    public static final String PREFS = "SERVER";

    private SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getIp() {
        return prefs().getString("ip", null);
    }

    public int getPort() {
        String port = prefs().getString("port", "");
        return port.isEmpty() ? 0 : Integer.parseInt(port);
    }

    public String getName() {
        return prefs().getString("name", "");
    }

    public String getPhone() {
        return prefs().getString("phone", "");
    }
}
