/*
 * Reads the ip and port strings from the prefs named by AppServerData.PREFS; this class never
 * writes them.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.AppServerData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * The stored server address (the same prefs as AppServerData), "" when unset.
 */
public class LoginSharedPreferenceRepository {

    private static SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(AppServerData.PREFS, Context.MODE_PRIVATE);
    }

    public static String getIp() {
        return prefs().getString("ip", "");
    }

    /**
     * The port is kept as a string; getString throws ClassCastException if the key holds another
     * type, such as an int.
     */
    public static String getPort() {
        return prefs().getString("port", "");
    }
}
