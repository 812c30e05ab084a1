/*
 * Shared string constants: the names of the alarm kinds and a custom intent action, so that
 * senders and receivers compare the same values.
 */
package com.renvatro.android.smartpanicsNG.utils;

public class Constants {

    // Alarm names
    public static final String SOS = "SOS";
    public static final String FIRE = "FIRE";
    public static final String ASSISTANCE = "ASSISTANCE";
    public static final String SOS_TIMER = "SOS_TIMER";
    public static final String I_AM_HERE = "I_AM_HERE";

    /**
     * Intent action that stops a foreground service.
     */
    public static final String STOP_FOREGROUND_ACTION = "com.renvatro.android.smartpanicsNG.STOP_FOREGROUND";
}
