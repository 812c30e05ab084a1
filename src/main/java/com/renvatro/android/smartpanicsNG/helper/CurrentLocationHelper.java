/*
 * Delivers GPS fixes to an activity's callback. The constructor gets the LocationManager, and
 * checkPermissionsAndStartLocationUpdates registers the listener with the GPS provider once
 * ACCESS_FINE_LOCATION is granted. Each fix then goes to MyLocationCallback. In one-shot mode the
 * listener unregisters itself on the first fix; in continuous mode it stays registered, as nothing
 * in this class removes it.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * GPS fixes for an activity, through LocationManager.
 */
public class CurrentLocationHelper {

    public interface MyLocationCallback {
        void onLocationResult(Location location);
    }

    /**
     * Request code of the permission dialog; updates start only when
     * checkPermissionsAndStartLocationUpdates is called again after the grant.
     */
    private static final int PERMISSION_REQUEST_CODE = 301;

    private Activity activity;
    private long interval;
    private boolean continuous;
    private MyLocationCallback callback;
    private LocationManager locationManager;

    /**
     * @param interval   milliseconds between fixes
     * @param continuous false stops after the first fix
     */
    public CurrentLocationHelper(Activity activity, long interval, boolean continuous, MyLocationCallback callback) {
        this.activity = activity;
        this.interval = interval;
        this.continuous = continuous;
        this.callback = callback;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isGPSEnabled() {
        // Only reports whether the GPS provider is switched on; it neither needs nor starts
        // updates.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks for the location permission when missing (call again once granted), else starts the
     * updates.
     */
    public void checkPermissionsAndStartLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            // Returns without registering, because the permission request answers later.
            return;
        }
        // A minimum distance of 0, so fixes are paced only by interval and not by movement.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, listener);
    }

    /**
     * Created with the helper, so the same listener object is both registered and later removed.
     */
    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Removing first stops further fixes for a one-shot helper; the fix just received is
            // still delivered.
            if (!continuous)
                locationManager.removeUpdates(this);
            callback.onLocationResult(location);
        }

        // Provider changes are ignored: turning GPS off just stops fixes arriving, without a call
        // to the callback.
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
