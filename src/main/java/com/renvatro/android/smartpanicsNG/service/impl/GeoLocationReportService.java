/*
 * Keeps a foreground notification up, opens its own send queue in SendPacketService and asks for
 * GPS updates. Each fix becomes a JSON packet on that queue, with a space-separated text to send
 * by SMS. onDestroy undoes these steps in reverse order: first the updates, then the pending
 * packets, then the notification.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import org.json.JSONObject;

/**
 * Foreground service that posts each GPS fix to /rest/smartpanic/location, at the tracking
 * time and distance of the last login. Stops the updates and the pending sends when destroyed.
 */
public class GeoLocationReportService extends Service {

    private LocationManager locationManager;
    /**
     * The id of this instance's queue, so that onDestroy cancels only this queue's packets.
     */
    private long queueId;

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(327, new NotificationHelper(this).getBackgroundNotificationChannel(
                getString(R.string.app_name), getString(R.string.location_reporting)).build());
        queueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/rest/smartpanic/location"));
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // The stored time is in seconds and becomes milliseconds here, so 30 gives 30000 ms;
            // the distance is in meters. With nothing stored, both values are 0 and the provider
            // reports as often as it can.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    TrackingSharedPreferenceRepository.getTrackingTime() * 1000L,
                    TrackingSharedPreferenceRepository.getTrackingDistance(), listener);
        } catch (SecurityException e) {
            // Without the permission, no updates are requested; the service keeps running with its
            // notification and an empty queue.
            new ReadWriteLog().writeLogAndDebug("Location report: no location permission");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it recreates it and runs onCreate again, which creates
        // a new queue and requests updates again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(listener);
        SendPacketService.getInstance().cancelAllPackets(queueId);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This is a field initializer, so the listener exists before onCreate passes it to
     * requestLocationUpdates, and onDestroy removes the same object.
     */
    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            String imei = ToolBox.getDeviceImei(GeoLocationReportService.this);
            String date = ToolBox.getLogDateString();
            JSONObject body = new JSONObject();
            // put throws for a NaN or infinite double; the catch only prints the error, and the
            // body is sent with the keys put so far.
            try {
                body.put("imei", imei);
                body.put("lat", location.getLatitude());
                body.put("lon", location.getLongitude());
                body.put("date", date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fix time in milliseconds becomes the packet id, so removePacket can drop the
            // packet by that value. The SMS text reads imei, latitude, longitude and date, for
            // example "<imei> -34.6 -58.4 <date>".
            SendPacketService.getInstance().sendPacket(new Packet(String.valueOf(location.getTime()), "application/json",
                    body.toString(), imei + " " + location.getLatitude() + " " + location.getLongitude() + " " + date), queueId);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}
