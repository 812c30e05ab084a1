package com.renvatro.android.smartpanicsNG.features.talerts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.provider.Settings;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowWebViewActivityTest {

    private final RenvaTroApplication app = RenvaTroApplication.getAppContext();
    /**
     * Robolectric's shadow of the location manager lets the tests switch the GPS provider and feed
     * locations.
     */
    private final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    /**
     * One GPS location reused by the tests; its coordinates are set in setUp and appear as la and
     * lo in the expected URLs.
     */
    private final Location fix = new Location(LocationManager.GPS_PROVIDER);

    @Before
    public void setUp() {
        // Location permission is granted up front so the location path runs without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The device id is fixed so that {imei} has a known value in the expected URLs.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "000000000000000");
        fix.setLatitude(-34.5);
        fix.setLongitude(-58.25);
    }

    private ActivityController<ShowWebViewActivity> open(String url, String from) {
        // from_activity chooses the title, e.g. act_my_alarms gives MIS ALARMAS and act_my_alerts
        // gives ALERTAS.
        return Robolectric.buildActivity(ShowWebViewActivity.class, new Intent(app, ShowWebViewActivity.class)
                .putExtra("EXTRA_URL", url).putExtra("from_activity", from)).setup();
    }

    private static String title(ShowWebViewActivity a) {
        return ((TextView) a.findViewById(R.id.act_event_estaqui_txt_title)).getText().toString();
    }

    private static String loaded(ShowWebViewActivity a) {
        // Runs queued main-thread work first, so a load posted after the location arrives is seen.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) a.findViewById(R.id.fra_alerts_webview)).getLastLoadedUrl();
    }

    @Test
    public void fillsDeviceLoginAndLocationIntoTheUrl() throws Exception {
        TestServer.use();
        // The splash login runs only to store a LoginResponse, whose account, user and token fill
        // {iduenta}, {username} and {token}.
        Robolectric.setupActivity(SplashActivity.class);
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ParametersSharedPreferenceRepository.getLoginResponse() != null;
            }
        });
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShowWebViewActivity a = open("http://h/m?i={imei}&c={iduenta}&u={username}&t={token}&la={latitud}&lo={longitud}", "act_my_alarms").get();
        assertEquals("MIS ALARMAS", title(a));
        gps.simulateLocation(fix);
        // Checked by prefix because a _dc parameter is appended after the filled placeholders;
        // e.g. {iduenta} becomes 1001 and {username} becomes Cuenta Demo.
        assertTrue(loaded(a), loaded(a).startsWith("http://h/m?i=000000000000000&c=1001&u=Cuenta Demo&t=token-demo&la=-34.5&lo=-58.25&_dc="));
    }

    @Test
    public void withLocationOffTheDialogLoadsWithoutItOrAfterTheSettings() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShowWebViewActivity a = open("http://h/m?i={imei}&la={latitud}&lo={longitud}", "act_my_alerts").get();
        assertEquals("ALERTAS", title(a));
        // Declining the dialog loads the page at once with both location placeholders left empty,
        // la=&lo=.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(loaded(a), loaded(a).startsWith("http://h/m?i=000000000000000&la=&lo=&_dc="));

        // A second activity, whose dialog is answered the other way.
        ActivityController<ShowWebViewActivity> c = open("http://h/m?la={latitud}&lo={longitud}", "act_my_alerts");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Imitates coming back from the settings screen with GPS on; the page then loads once the
        // location arrives.
        c.pause().stop().restart().resume();
        gps.simulateLocation(fix);
        assertTrue(loaded(c.get()), loaded(c.get()).startsWith("http://h/m?la=-34.5&lo=-58.25&_dc="));
    }

    @Test
    public void sharesShareLinksAndRefusesSslErrors() {
        ShowWebViewActivity a = open("http://h/p", "act_my_alerts").get();
        WebView web = (WebView) a.findViewById(R.id.fra_alerts_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "share://Mire esto"));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Mire esto", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        final StringBuilder answers = new StringBuilder();
        // Records, in order, which handler method the dialog calls.
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() {
                answers.append("proceed ");
            }

            public void cancel() {
                answers.append("cancel ");
            }
        };
        // SSL_EXPIRED selects the expired-certificate message checked below.
        SslError error = new SslError(SslError.SSL_EXPIRED, new SslCertificate("h", "ca", "a", "b"), "https://h");
        // One pass per button, each on a fresh error dialog.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            client.onReceivedSslError(web, handler, error);
            android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("El certificado expiró.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            }
        // Either button ends in cancel, so proceed is never recorded.
        assertEquals("cancel cancel ", answers.toString());
    }
}
