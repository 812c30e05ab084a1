/*
 * Keeps the device's proximity alerts in step with a list of Geocerca. crearGeocercas first clears
 * the old set through borrarGeocercas, then adds one alert per geofence. Each alert's
 * PendingIntent request code is its list index, which lets borrarGeocercas find them again by
 * counting up from 0. The outcome is logged through ReadWriteLog and the first-config geofence
 * flag is cleared; shouldReconfigureGeofences compares a local and a remote list to tell whether a
 * rebuild is needed.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

import java.util.ArrayList;

/**
 * Registers the geofences as LocationManager proximity alerts. Alert i fires a broadcast
 * ACTION_GEOFENCE (to this package) with the geofence id in EXTRA_GEOFENCE_ID and
 * LocationManager.KEY_PROXIMITY_ENTERING.
 */
public class GeofenceHelper {

    public static final String ACTION_GEOFENCE = "com.renvatro.android.smartpanicsNG.GEOFENCE_TRANSITION";
    public static final String EXTRA_GEOFENCE_ID = "geofenceId";

    private Context context;
    private LocationManager locationManager;

    public GeofenceHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Replaces the registered geofences by these ones.
     */
    public void crearGeocercas(ArrayList<Geocerca> geocercas) {
        // Clearing first also drops alerts whose index no longer exists: going from 5 geofences to
        // 3 removes codes 3 and 4 too.
        borrarGeocercas();
        try {
            for (int i = 0; i < geocercas.size(); i++) {
                Geocerca g = geocercas.get(i);
                Intent intent = new Intent(ACTION_GEOFENCE).setPackage(context.getPackageName())
                        .putExtra(EXTRA_GEOFENCE_ID, g.getId());
                // Mutable, so the platform can add KEY_PROXIMITY_ENTERING.
                PendingIntent pi = PendingIntent.getBroadcast(context, i, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // An expiration of -1 keeps the alert until it is removed.
                locationManager.addProximityAlert(g.getLat(), g.getLon(), g.getRadius(), -1, pi);
            }
            new ReadWriteLog().writeLogAndDebug("Geofence: OK - Created " + geocercas.size());
        } catch (SecurityException e) {
            new ReadWriteLog().writeLogAndDebug("Geofence: Error - No location permission");
        }
        // Runs after success and after a permission error alike, so the flag is cleared either
        // way.
        FirstConfigSharedPreferenceRepository.setFirstConfigGeofence(false);
    }

    /**
     * Removes every registered geofence (their request codes run 0, 1, 2... without gaps).
     */
    public void borrarGeocercas() {
        Intent intent = new Intent(ACTION_GEOFENCE).setPackage(context.getPackageName());
        PendingIntent pi;
        // FLAG_NO_CREATE gives null for a code with no PendingIntent, which ends the loop. The
        // match is by request code and intent action and package, with extras not compared, so the
        // geofence id doesn't need to be rebuilt.
        for (int i = 0; (pi = PendingIntent.getBroadcast(context, i, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)) != null; i++) {
            locationManager.removeProximityAlert(pi);
            // cancel() also drops the PendingIntent itself, so a later lookup of this code returns
            // null.
            pi.cancel();
        }
    }

    public static boolean shouldReconfigureGeofences(ArrayList<Geocerca> local, ArrayList<Geocerca> remote) {
        // ArrayList.equals needs the same size, the same order and Geocerca.equals for each pair,
        // so a mere reordering also counts as a change.
        return !local.equals(remote);
    }
}
