package com.renvatro.android.smartpanicsNG.service.impl;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeoLocationReportServiceTest {

    private final RenvaTroApplication app = RenvaTroApplication.getAppContext();

    /** Logs in as the given phone and waits until the login starts or stops the service. */
    private Intent loginAs(String phone, final boolean started) throws Exception {
        TestServer.use();
        app.setIpPort("http://127.0.0.1", String.valueOf(TestServer.PORT), "Demo", phone);
        Robolectric.setupActivity(SplashActivity.class);
        final Intent[] found = new Intent[1];
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
                if (i != null && GeoLocationReportService.class.getName().equals(i.getComponent().getClassName())) found[0] = i;
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void trackingLoginReportsEachFixToTheServerAndOtherLoginsStopIt() throws Exception {
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent start = loginAs("1155550003", true);
        Robolectric.buildService(GeoLocationReportService.class, start).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-31.4135);
        fix.setLongitude(-64.1811);
        gps.simulateLocation(fix);
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Scanner s = new Scanner(new URL("http://127.0.0.1:" + TestServer.PORT + "/rest/smartpanic/location").openStream(), "UTF-8");
                return s.useDelimiter("\\A").next().contains("\"lat\":-31.4135,\"lon\":-64.1811");
            }
        });

        loginAs("1155550002", false);
    }
}
