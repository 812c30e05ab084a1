// Stand-in of the Crashlytics crash-report service (not the real library): writes to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }
}
