/*
 * Gives a builder for low-priority notifications on the "background" channel. On Android O and
 * later the channel is registered first, since a notification posted to an unregistered channel
 * there is not shown. Callers add anything else to the returned builder before building it.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.renvatro.android.smartpanicsNG.R;

/**
 * Notifications of the app's foreground services.
 */
public class NotificationHelper {

    private static final String BACKGROUND_CHANNEL_ID = "background";
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * A low-priority notification on the background channel (created on Android O and later).
     */
    public NotificationCompat.Builder getBackgroundNotificationChannel(String title, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists doesn't change its importance, so repeated
            // calls keep the first settings.
            NotificationChannel channel = new NotificationChannel(BACKGROUND_CHANNEL_ID,
                    context.getString(R.string.background_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, BACKGROUND_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_LOW);
    }
}
