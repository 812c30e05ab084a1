package com.renvatro.android.smartpanicsNG.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Global user settings (prefs GLOBAL), on by default.
 */
public class AppGlobalData {

    private SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
    }

    /**
     * 1 plays the alarm buttons' sounds.
     */
    public int getSound() {
        return prefs().getInt("sound", 1);
    }

    /**
     * Non-zero starts SOS after four power button presses.
     */
    public int getSosOnPowerButton() {
        return prefs().getInt("sosOnPowerButton", 1);
    }
}
