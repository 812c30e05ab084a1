package com.renvatro.android.smartpanicsNG.utils;

public class Util {

    /**
     * "?_dc=<millis>" as the first query parameter, else "&_dc=<millis>"; keeps caches from
     * answering.
     */
    public static String getTimeStampParam(boolean first) {
        return (first ? "?" : "&") + "_dc=" + System.currentTimeMillis();
    }
}
