/*
 * Writes two group ints to the GROUP_CONFIG prefs. There is no getter here, so readers must open
 * the same prefs name and keys themselves.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * Group settings from the last login (prefs GROUP_CONFIG).
 */
public class GroupConfigSharedPreferenceRepository {

    /**
     * Opens the prefs on each write and commits synchronously.
     */
    private static void put(String key, int value) {
        RenvaTroApplication.getAppContext().getSharedPreferences("GROUP_CONFIG", Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }

    public static void setConfigureGroupEnabled(int enabled) {
        put("configureGroupEnabled", enabled);
    }

    public static void setConfigureGroupLimit(int limit) {
        put("configureGroupLimit", limit);
    }
}
