/*
 * Robolectric tests of the startup and sync use cases against the shared test server, plus a
 * MockWebServer for unreadable replies. SplashActivity's login stores account config, images and
 * preferences and then shows its pager. An unknown account or an unreachable server brings back
 * the setup form. GetModulesUseCase and GetGeofencesUseCase report through a
 * NetworkResponseListener into a one-element int array: onSuccess stores its code and onError
 * stores -1. answer() polls until the value is nonzero and then resets it, so 0 means no answer
 * yet.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.service.impl.GeoLocationReportService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UseCasesTest {

    /**
     * The application instance is read when each test object is built and is shared by all of its
     * methods.
     */
    private final RenvaTroApplication app = RenvaTroApplication.getAppContext();

    private static void waitForHome(final SplashActivity activity) throws Exception {
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The pager gets an adapter only when the home content is shown. A non-null
                // adapter marks the end of the splash flow.
                return ((ViewPager) activity.findViewById(R.id.splash_pager)).getAdapter() != null;
            }
        });
    }

    /** Waits for the use case's answer: the code given to onSuccess, -1 for onError. */
    private static int answer(final int[] code) throws Exception {
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return code[0] != 0;
            }
        });
        // Resets to 0 after reading, so the same array can wait for the next call. For example,
        // the value goes from 3 back to 0.
        int c = code[0];
        code[0] = 0;
        return c;
    }

    private static NetworkResponseListener listener(final int[] code) {
        return new NetworkResponseListener() {
            public void onSuccess(int c) {
                code[0] = c;
            }

            public void onError() {
                code[0] = -1;
            }
        };
    }

    @Test
    public void knownAccountIsStoredAndAppliedThenHomeShown() throws Exception {
        TestServer.use();
        final File dir = app.getFilesDir();
        // TestServer.use has set the demo phone, which the server knows, so the splash logs in and
        // goes on to home.
        waitForHome(Robolectric.setupActivity(SplashActivity.class));
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A missing file has length 0, so this waits until all three images have been
                // written with content.
                return new File(dir, AppParams.PATH_IMAGE_BACKGROUND_OLD).length() > 0 && new File(dir, AppParams.PATH_IMAGE_BACKGROUND).length() > 0
                        && new File(dir, AppParams.PATH_IMAGE_LOGO).length() > 0;
            }
        });
        // The logo must decode as an image 64 pixels wide. An empty or non-image file would decode
        // to null and fail here.
        assertEquals(64, BitmapFactory.decodeFile(new File(dir, AppParams.PATH_IMAGE_LOGO).getPath()).getWidth());

        AppConfigData config = RenvaTroApplication.getAppConfigData();
        // Checks the four alarm codes from the stored config in one string: SOS, SOS cancel, fire
        // and assistance.
        assertEquals("1120 3120 1110 1100", config.getSosAlarmCode() + " " + config.getSosCancelAlarmCode() + " "
                + config.getFireAlarmCode() + " " + config.getAssistanceAlarmCode());
        // homeConfiguration (1) wins over the account row's btnHomeEnCaminoVisible (0).
        assertEquals(1, config.getBtnHomeEnCaminoVisible());
        // The account name, the tracking interval, the group limit and the agreement text all come
        // from the login answer and are stored in separate preference files.
        assertEquals("Cuenta Demo", ParametersSharedPreferenceRepository.getLoginResponse().getSmartPanic().getNombre());
        assertEquals(60, TrackingSharedPreferenceRepository.getTrackingTime());
        assertEquals(5, app.getSharedPreferences("GROUP_CONFIG", 0).getInt("configureGroupLimit", 0));
        assertEquals("Acepto los términos.", app.getSharedPreferences("CONFIG", 0).getString("AGREEMENT", null));
        // trackingEnabled 2 starts the location reports.
        assertEquals(GeoLocationReportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        boolean widget = false;
        // Any broadcast with the widget-update action counts, whatever order it came in.
        for (Intent i : shadowOf(app).getBroadcastIntents()) widget |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction());
        assertTrue(widget);
    }

    @Test
    public void unallocatedAccountClearsDataAndItsDialogAsksForServerAgain() throws Exception {
        TestServer.use();
        // Uses a phone number the server has no account for, under the name "Nadie".
        app.setIpPort("http://127.0.0.1", String.valueOf(TestServer.PORT), "Nadie", "1199990000");
        // Stores an old token and one geofence, so the test can show that an unallocated answer
        // clears both.
        app.setAwccUserToken("old");
        ArrayList<Geocerca> old = new ArrayList<>();
        old.add(new Geocerca());
        app.setGeocercas(old);
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a null dialog message into "null", so the comparison cannot
                // throw while the dialog is still missing.
                return d != null && app.getString(R.string.nak_message).equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        assertEquals("", app.getAwccUserToken());
        assertTrue(app.getGeocercas().isEmpty());
        // Accepting the dialog must bring back the setup form, so another server can be entered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_lay_setup).getVisibility());
    }

    private static void enterServer(SplashActivity activity, String port) {
        ((EditText) activity.findViewById(R.id.splash_edit_ip)).setText("http://127.0.0.1");
        ((EditText) activity.findViewById(R.id.splash_edit_port)).setText(port);
        ((EditText) activity.findViewById(R.id.splash_edit_phone)).setText(TestServer.PHONE);
        activity.findViewById(R.id.splash_btn_accept).performClick();
    }

    @Test
    public void unreachableServerReportsErrorAndTheFormTakesAnother() throws Exception {
        TestServer.use();
        // With no saved server, the splash opens on the setup form.
        app.getSharedPreferences("SERVER", 0).edit().clear().commit();
        final SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        try {
            // Port 1 has no listener, so login fails and shows the login_error toast while the
            // form stays visible.
            enterServer(activity, "1");
            TestServer.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return app.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_lay_setup).getVisibility());
            // The same form then accepts the real port, and the flow goes on to home.
            enterServer(activity, String.valueOf(TestServer.PORT));
            waitForHome(activity);
        } finally {
            // Whatever failed, the next test's client is built for the stand-in.
            RetrofitClient.restartRetrofit();
        }
    }

    @Test
    public void modulesSetTheirFlagsAndNoTokenSendsNothing() throws Exception {
        TestServer.use();
        final int[] none = new int[1];
        // The first call runs before any token is set. It is checked only after the second call
        // answers, which gives it time to report; it must never have reported.
        new GetModulesUseCase().execute(listener(none));
        // Video is set to 1 beforehand, so the value 0 afterwards shows the server's answer
        // overwrote it.
        ModulesSharedPreferenceRepository.setVideoModuleEnabled(1);
        app.setAwccUserToken("token-demo");
        final int[] code = new int[1];
        new GetModulesUseCase().execute(listener(code));
        assertEquals(1, answer(code));
        assertEquals(0, none[0]);
        // The server's answer gives awcc 1, video 0 and moviles 1.
        assertEquals("1 0 1", ModulesSharedPreferenceRepository.getAwccEnabled() + " " + ModulesSharedPreferenceRepository.getVideoModuleEnabled()
                + " " + ModulesSharedPreferenceRepository.getMovilesModuleEnabled());
    }

    @Test
    @Config(shadows = Alerts.class)
    public void geofencesAreReplacedWhenChangedOrOnFirstConfigurationAndKeptOtherwise() throws Exception {
        TestServer.use();
        // The device's IMEI: ToolBox.getDeviceImei gives ANDROID_ID here.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "000000000000000");
        final int[] code = new int[1];
        new GetGeofencesUseCase().getGeofences(listener(code));
        // The geofence use case reports success with code 3. Two geofences are stored, and each
        // one gets a proximity alert.
        assertEquals(3, answer(code));
        ArrayList<Geocerca> stored = app.getGeocercas();
        assertEquals("Casa Oficina", stored.get(0).getName() + " " + stored.get(1).getName());
        assertEquals("2 2", Alerts.added + " " + Alerts.alerts.size());
        // The first-configuration flag forces replacement even though nothing changed. Two more
        // alerts are added, bringing the total to 4, and the old ones are removed, so 2 stay
        // registered.
        FirstConfigSharedPreferenceRepository.setFirstConfigGeofence(true);
        new GetGeofencesUseCase().getGeofences(listener(code));
        answer(code);
        assertEquals("4 2", Alerts.added + " " + Alerts.alerts.size());
        // A third call with unchanged data adds no alerts and keeps the two stored geofences.
        new GetGeofencesUseCase().getGeofences(listener(code));
        answer(code);
        assertEquals("4 2", Alerts.added + " " + app.getGeocercas().size());
    }

    @Test
    public void unreadableModulesOrGeofencesAreErrorsAndKeepTheStoredGeofences() throws Exception {
        MockWebServer web = new MockWebServer();
        // Two "{}" bodies are queued, one for each use-case call, and they are served in order.
        web.enqueue(new MockResponse().setBody("{}"));
        web.enqueue(new MockResponse().setBody("{}"));
        web.start();
        app.setIpPort("http://127.0.0.1", String.valueOf(web.getPort()), "Demo", TestServer.PHONE);
        app.setAwccUserToken("token-demo");
        ArrayList<Geocerca> old = new ArrayList<>();
        old.add(new Geocerca());
        app.setGeocercas(old);
        // The flag is set so that any readable reply would replace the geofences. The one stored
        // geofence surviving shows that an unreadable reply changes nothing.
        FirstConfigSharedPreferenceRepository.setFirstConfigGeofence(true);
        final int[] code = new int[1];
        new GetModulesUseCase().execute(listener(code));
        assertEquals(-1, answer(code));
        new GetGeofencesUseCase().getGeofences(listener(code));
        assertEquals(-1, answer(code));
        assertEquals(1, app.getGeocercas().size());
        web.shutdown();
    }

    /** Robolectric keeps no proximity alerts: this records them. */
    @Implements(LocationManager.class)
    public static class Alerts extends ShadowLocationManager {
        /**
         * Both fields are static, so they accumulate across calls within the test. The counts
         * checked above are running totals.
         */
        static final ArrayList<PendingIntent> alerts = new ArrayList<>();
        static int added;

        @Implementation
        protected void addProximityAlert(double lat, double lon, float radius, long expiration, PendingIntent intent) {
            alerts.add(intent);
            added++;
        }

        @Implementation
        protected void removeProximityAlert(PendingIntent intent) {
            alerts.remove(intent);
        }
    }
}
