/*
 * Holds one flag in the FIRST_CONFIG prefs; it is read with a default and written with a
 * synchronous commit.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * First-time setup flags (prefs FIRST_CONFIG).
 */
public class FirstConfigSharedPreferenceRepository {

    private static SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences("FIRST_CONFIG", Context.MODE_PRIVATE);
    }

    /**
     * True until the geofences were first created.
     */
    public static boolean isFirstConfigGeofence() {
        // The default is true: on a fresh install the key is absent, so the first read reports
        // that the geofences are not yet created.
        return prefs().getBoolean("firstConfigGeofence", true);
    }

    public static void setFirstConfigGeofence(boolean firstConfigGeofence) {
        prefs().edit().putBoolean("firstConfigGeofence", firstConfigGeofence).commit();
    }
}
