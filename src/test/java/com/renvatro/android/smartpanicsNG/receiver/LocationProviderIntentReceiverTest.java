package com.renvatro.android.smartpanicsNG.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.impl.RestartPlayServicesService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderIntentReceiverTest {

    @Test
    public void flagsGeofencesWhenLocationGoesOffAndRegistersThemAgainWhenItReturns() throws Exception {
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        app.setIpPort("http://127.0.0.1", "8080", "Demo", "1155550000");
        Geocerca casa = new Geocerca();
        casa.parseJson(new JSONObject("{\"Id\":1,\"Nombre\":\"Casa\",\"Latitud\":-34.6,\"Longitud\":-58.4,\"Radio\":100}"));
        ArrayList<Geocerca> stored = new ArrayList<>();
        stored.add(casa);
        app.setGeocercas(stored);
        SharedPreferences config = app.getSharedPreferences("CONFIG", 0);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app.getMainLooper()).idle();
        assertTrue(config.getBoolean("CONFIGURE_GEOFENCE", false));

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getMainLooper()).idle();
        File logFile = new File(app.getFilesDir(), ReadWriteLog.LOG_FILE);
        String log = new String(Files.readAllBytes(logFile.toPath()), "UTF-8");
        assertTrue(log, log.contains("Enabled: none") && log.contains("Enabled: GPS"));
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(RestartPlayServicesService.class.getName(), restart.getComponent().getClassName());

        Robolectric.buildService(RestartPlayServicesService.class, restart).create().startCommand(0, 1);
        assertFalse(config.getBoolean("CONFIGURE_GEOFENCE", true));
        assertTrue(new String(Files.readAllBytes(logFile.toPath()), "UTF-8").contains("Geofence: OK - Created 1"));
    }
}
