/*
 * Gets and sets three module flags as ints in the MODULES prefs; each setter opens the prefs and
 * commits synchronously.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * Server modules this account can use (prefs MODULES): 1 available, 0 not.
 */
public class ModulesSharedPreferenceRepository {

    private static SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences("MODULES", Context.MODE_PRIVATE);
    }

    /**
     * An absent key reads 0, so every module reads as not available until a value is stored.
     */
    public static int getAwccEnabled() {
        return prefs().getInt("awcc", 0);
    }

    /**
     * Any int is stored as given; nothing limits it to 0 or 1.
     */
    public static void setAwccEnabled(int enabled) {
        prefs().edit().putInt("awcc", enabled).commit();
    }

    public static int getVideoModuleEnabled() {
        return prefs().getInt("video", 0);
    }

    public static void setVideoModuleEnabled(int enabled) {
        prefs().edit().putInt("video", enabled).commit();
    }

    public static int getMovilesModuleEnabled() {
        return prefs().getInt("moviles", 0);
    }

    public static void setMovilesModuleEnabled(int enabled) {
        prefs().edit().putInt("moviles", enabled).commit();
    }
}
