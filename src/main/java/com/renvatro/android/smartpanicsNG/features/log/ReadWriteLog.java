/*
 * Appends one line per call to log.txt in the app's files dir. Each writeOnLog form passes its
 * fields to append, which joins the non-empty ones with single spaces and adds a newline. The
 * one-argument form stamps the line with ToolBox.getLogDateString(). writeLogAndDebug also echoes
 * the text to Logcat, and the two click helpers build fixed texts.
 */
package com.renvatro.android.smartpanicsNG.features.log;

import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends lines to the app's log file (log.txt in the files dir).
 */
public class ReadWriteLog {

    private static final String TAG = "ReadWriteLog";
    public static final String LOG_FILE = "log.txt";

    public void writeOnLog(String text) {
        append(ToolBox.getLogDateString(), text);
    }

    /**
     * date "yyyyMMdd", time "HHmmss"; empty fields are left out.
     */
    public void writeOnLog(String text, String date, String time, String field1, String field2, String field3) {
        // The line reads date, time, text, then the three fields, skipping any that are null or
        // empty.
        append(date, time, text, field1, field2, field3);
    }

    public void writeOnLog(String tag, String date, String time, String text, String field1, String field2, String field3) {
        append(date, time, tag, text, field1, field2, field3);
    }

    public void writeLogAndDebug(String text) {
        Log.d(TAG, text);
        writeOnLog(text);
    }

    public void logClickAlarm(String name, String code, String extra) {
        writeOnLog("Click alarma " + name + " codigo " + code + " " + extra);
    }

    public void logWidgetClickAlarm(String name, String code, String extra) {
        writeOnLog("Click widget alarma " + name + " codigo " + code + " " + extra);
    }

    /**
     * Static and synchronized, so calls from any instance or thread are serialised and lines don't
     * interleave in the file.
     */
    private static synchronized void append(String... fields) {
        StringBuilder line = new StringBuilder();
        for (String field : fields) {
            if (field != null && !field.isEmpty())
                line.append(line.length() == 0 ? "" : " ").append(field);
        }
        try {
            // The true argument opens the file for appending; the file is created on the first
            // write.
            FileWriter writer = new FileWriter(new File(RenvaTroApplication.getAppContext().getFilesDir(), LOG_FILE), true);
            writer.write(line.append('\n').toString());
            writer.close();
        } catch (IOException e) {
            // A failed write only goes to Logcat; the line is lost and the caller is not told.
            Log.e(TAG, "Error writing log: " + e.getMessage());
        }
    }
}
