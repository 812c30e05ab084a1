/*
 * Does all its work inside onStartCommand on the main thread. It shows a notification, registers
 * the application's stored geofences and sets CONFIGURE_GEOFENCE to false in the CONFIG prefs. It
 * then removes the notification and stops itself.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.helper.GeofenceHelper;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;

/**
 * Registers the stored geofences again (after the location providers came back), clears
 * CONFIGURE_GEOFENCE and stops.
 */
public class RestartPlayServicesService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(326, new NotificationHelper(this).getBackgroundNotificationChannel(
                getString(R.string.app_name), getString(R.string.geofences_configuring)).build());
        new GeofenceHelper(this).crearGeocercas(RenvaTroApplication.getAppContext().getGeocercas());
        // commit writes synchronously before stopSelf, so the flag is stored even if the process
        // ends right after.
        getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putBoolean("CONFIGURE_GEOFENCE", false).commit();
        stopForeground(true);
        stopSelf();
        // The service is not recreated if it is killed; the next run needs a new start intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
