/*
 * Gets and sets the tracking ints in the TRACKING prefs, plus a speed int and a battery flag that
 * are only written here. Every write commits synchronously, and unset ints read 0.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * Location report settings from the last login (prefs TRACKING): enabled (2 reports), meters
 * and seconds between reports.
 */
public class TrackingSharedPreferenceRepository {

    private static SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences("TRACKING", Context.MODE_PRIVATE);
    }

    private static void put(String key, int value) {
        // Opens the prefs on each call and blocks until the value is written.
        prefs().edit().putInt(key, value).commit();
    }

    public static int getTrackingEnabled() {
        return prefs().getInt("trackingEnabled", 0);
    }

    public static void setTrackingEnabled(int trackingEnabled) {
        put("trackingEnabled", trackingEnabled);
    }

    /**
     * Meters; GeoLocationReportService passes this as the minimum distance to
     * requestLocationUpdates.
     */
    public static int getTrackingDistance() {
        return prefs().getInt("trackingDistance", 0);
    }

    public static void setTrackingDistance(int trackingDistance) {
        put("trackingDistance", trackingDistance);
    }

    /**
     * Seconds; GeoLocationReportService multiplies this by 1000, so 60 gives 60000 ms. At 0 the
     * provider may report as often as it can.
     */
    public static int getTrackingTime() {
        return prefs().getInt("trackingTime", 0);
    }

    public static void setTrackingTime(int trackingTime) {
        put("trackingTime", trackingTime);
    }

    public static void setTrackingSpeed(int trackingSpeed) {
        put("trackingSpeed", trackingSpeed);
    }

    public static void setTrackingBattery(boolean trackingBattery) {
        prefs().edit().putBoolean("trackingBattery", trackingBattery).commit();
    }
}
