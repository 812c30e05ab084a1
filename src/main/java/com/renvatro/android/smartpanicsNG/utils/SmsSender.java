/*
 * Sends a text message through the platform's default SmsManager. sendSMS only logs the attempt
 * number and then hands off to sendExtSMS, which does the sending.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

public class SmsSender {

    private static final String TAG = "@-SmsSender";

    /**
     * Sends text to number; attempt is only logged.
     */
    public static void sendSMS(Activity activity, String number, String text, int attempt) {
        Log.d(TAG, "SMS attempt " + attempt);
        sendExtSMS(activity, number, text);
    }

    public static void sendExtSMS(Context context, String number, String text) {
        Log.d(TAG, "SMS to " + number + ": " + text);
        // The message goes as one part with no sent or delivery PendingIntents, so no result comes
        // back to the caller.
        SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
    }
}
