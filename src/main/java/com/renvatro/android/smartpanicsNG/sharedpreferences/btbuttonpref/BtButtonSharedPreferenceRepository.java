/*
 * Static getters and setters over the BT_BUTTON prefs. Strings read "" and the configured flag
 * reads false while unset. Every write uses commit, so it blocks until the value is stored.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * The paired panic button (prefs BT_BUTTON): its action, uuid or address, name and server row id.
 */
public class BtButtonSharedPreferenceRepository {

    /**
     * The prefs are fetched on every call from the application context, so callers need no
     * instance or Context parameter.
     */
    private static SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences("BT_BUTTON", Context.MODE_PRIVATE);
    }

    /**
     * Shared by the string setters; commit writes synchronously, and its result is not passed back
     * to the caller.
     */
    private static void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static String getBtButtonAction() {
        return prefs().getString("action", "");
    }

    public static void setBtButtonAction(String action) {
        put("action", action);
    }

    public static boolean isPanicButtonConfigured() {
        // This flag is independent of the stored uuid and name, so a button can have a uuid while
        // this still reads false.
        return prefs().getBoolean("configured", false);
    }

    public static void setPanicButtonConfigured(boolean configured) {
        prefs().edit().putBoolean("configured", configured).commit();
    }

    public static String getBtButtonActionUuid() {
        return prefs().getString("uuid", "");
    }

    public static void setBtButtonActionUuid(String uuid) {
        put("uuid", uuid);
    }

    public static String getBtButtonName() {
        return prefs().getString("name", "");
    }

    public static void setBtButtonName(String name) {
        put("name", name);
    }

    public static String getBtButtonServerId() {
        return prefs().getString("serverId", "");
    }

    public static void setBtButtonServerId(String serverId) {
        put("serverId", serverId);
    }
}
