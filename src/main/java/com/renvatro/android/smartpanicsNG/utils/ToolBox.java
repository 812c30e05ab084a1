/*
 * Small device and display helpers. One gives a device identifier, one a compact local timestamp,
 * and one adds a density-bucket tag to a file name, using the display metrics of the application
 * context.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ToolBox {

    /**
     * The phone's IMEI; where the system refuses it, the ANDROID_ID. Never null.
     */
    public static String getDeviceImei(Context context) {
        String id = null;
        try {
            // getDeviceId can throw SecurityException when the phone-state permission is missing.
            // The exception is caught so the code falls through to ANDROID_ID.
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (id == null)
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Now as "yyyyMMddHHmmss".
     */
    public static String getLogDateString() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Adds the screen's density bucket before the extension: "fondo.png" gives
     * "fondo_xhdpi.png" on an xhdpi screen.
     */
    public static String setDPI(String fileName) {
        int dpi = RenvaTroApplication.getAppContext().getResources().getDisplayMetrics().densityDpi;
        String bucket;
        // Each bucket covers densities up to and including its constant: 160, 240, 320 and 480
        // dpi. A 420 dpi screen therefore gives xxhdpi, and anything above 480 gives xxxhdpi.
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM)
            bucket = "mdpi";
        else if (dpi <= DisplayMetrics.DENSITY_HIGH)
            bucket = "hdpi";
        else if (dpi <= DisplayMetrics.DENSITY_XHIGH)
            bucket = "xhdpi";
        else if (dpi <= DisplayMetrics.DENSITY_XXHIGH)
            bucket = "xxhdpi";
        else
            bucket = "xxxhdpi";
        // The tag goes before the last dot, so "a.b.png" becomes "a.b_hdpi.png". A name with no
        // dot makes lastIndexOf return -1, and substring(0, -1) then throws.
        int dot = fileName.lastIndexOf('.');
        return fileName.substring(0, dot) + "_" + bucket + fileName.substring(dot);
    }
}
