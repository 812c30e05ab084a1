/*
 * Handles location provider changes by writing the set of enabled providers to the app log and
 * keeping a CONFIGURE_GEOFENCE flag in the CONFIG preferences. When GPS and network are both off,
 * the flag is set. When a provider is on, the flag is set and geofences exist,
 * RestartPlayServicesService is started. Nothing happens unless a server IP is stored and the
 * TERMS preference is false or absent. This receiver never clears the flag.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.impl.RestartPlayServicesService;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.ArrayList;

public class LocationProviderIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("LocationProvider", "Geofence debug");
        if (RenvaTroApplication.getAppServerData().getIp() != null) {
            SharedPreferences sharedPref = RenvaTroApplication.getAppContext().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

            boolean termsAccepted = sharedPref.getBoolean("TERMS", false);

            if(!termsAccepted) {
                ArrayList<String> locationServicesEnabled = getLocationServicesStatus();

                String logDateString = ToolBox.getLogDateString();
                String locationServicesEnabledString = "";

                // Joins the names with commas: a list of GPS and NET becomes "GPS, NET", and a
                // list holding only GPS stays "GPS".
                for(String provider : locationServicesEnabled) {
                    if(!locationServicesEnabledString.equals("")) {
                        locationServicesEnabledString = locationServicesEnabledString.concat(", ");
                    }
                    locationServicesEnabledString = locationServicesEnabledString.concat(provider);
                }

                // An empty list is logged as none, so the entry is never blank.
                if(locationServicesEnabledString.equals("")) {
                    locationServicesEnabledString = "none";
                }
                ReadWriteLog log = new ReadWriteLog();
                // The log date string is split into its first eight and next six characters, so it
                // must be at least fourteen characters long.
                log.writeOnLog("Location services configuration changed. Enabled: " + locationServicesEnabledString, logDateString.substring(0, 8), logDateString.substring(8, 14), "", "", "");

                if(locationServicesEnabled.size() == 0) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("CONFIGURE_GEOFENCE", true);
                    // commit writes synchronously, so the flag is stored before onReceive returns.
                    editor.commit();
                }else if(sharedPref.getBoolean("CONFIGURE_GEOFENCE", false) && RenvaTroApplication.getAppContext().getGeocercas().size() > 0) {
                    Intent in = new Intent(RenvaTroApplication.getAppContext(), RestartPlayServicesService.class);
                    // Android O and later need startForegroundService for a service started from
                    // the background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        RenvaTroApplication.getAppContext().startForegroundService(in);
                    } else {
                        RenvaTroApplication.getAppContext().startService(in);
                    }
                }

            }

        }

    }

    /**
     * Only the GPS and network providers are checked, GPS first, so the list has zero, one or two
     * entries.
     */
    private ArrayList<String> getLocationServicesStatus() {
        ArrayList<String> locationServicesStatus = new ArrayList<>();

        LocationManager locationManager = (LocationManager) RenvaTroApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationServicesStatus.add("GPS");
        }

        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationServicesStatus.add("NET");
        }

        return locationServicesStatus;
    }
}
