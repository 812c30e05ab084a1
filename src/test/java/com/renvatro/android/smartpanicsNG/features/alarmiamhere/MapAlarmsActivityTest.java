/*
 * Robolectric tests of sending alarm codes. MapAlarmsActivity posts its code to the shared test
 * server, shows the result and broadcasts VALRT_ALARM_FINISHED when destroyed. When the server
 * cannot be reached, it falls back to an SMS to the configured number. AlertaComposeActivity sends
 * its alert code to the same server when its button is clicked. The helpers count the server's
 * stored packets by code and poll a result view while idling the main looper.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapAlarmsActivityTest {

    /** How many alarm packets with this code the server holds. */
    private static int events(String code) throws Exception {
        Scanner in = new Scanner(new URL("http://127.0.0.1:" + TestServer.PORT + "/rest/smartpanic/event").openStream(), "UTF-8");
        // The "\\A" delimiter reads the whole body as one token. Splitting on the quoted code pair
        // with limit -1 keeps trailing empty pieces, so the number of pieces minus one is the
        // number of matches. For example, a body with two matches splits into three pieces, giving
        // 2.
        return in.useDelimiter("\\A").next().split("\"code\":\"" + code + "\"", -1).length - 1;
    }

    /**
     * Polls until the view's text equals the string resource. The wait fails after TestServer's 10
     * s limit.
     */
    private static void waitForResult(Activity activity, int viewId, int text) throws Exception {
        final TextView result = activity.findViewById(viewId);
        final String expected = activity.getString(text);
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(result.getText().toString());
            }
        });
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @After
    public void serverBack() {
        // Runs after each test, including one that failed. The next test then does not reuse the
        // client built here, which the second half of the alarm test points at port 1.
        RetrofitClient.restartRetrofit();
    }

    @Test
    public void sendsAlarmToServerElseBySmsAndSaysWhenClosed() throws Exception {
        TestServer.use();
        // The server is shared across the whole run, so it may already hold packets with this
        // code. The test checks for exactly one more rather than an absolute count.
        int before = events("4321");
        Intent alarm = intent(MapAlarmsActivity.class).putExtra("code", "4321").putExtra("alarm", "SOS");
        ActivityController<MapAlarmsActivity> screen = Robolectric.buildActivity(MapAlarmsActivity.class, alarm).setup();
        waitForResult(screen.get(), R.id.map_alarms_txt_result, R.string.alarm_sent);
        assertEquals(before + 1, events("4321"));
        // Destroying the screen sends the finish broadcast. It must be the first broadcast
        // recorded in this test.
        screen.pause().stop().destroy();
        assertEquals("VALRT_ALARM_FINISHED", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // Stores an SMS number in the app config and points the server at port 1, where nothing
        // listens. Sending then fails and the SMS path has to run.
        RenvaTroApplication.getAppContext().getSharedPreferences("APP_CONFIG", 0).edit().putString("data", "{\"smsTel\":\"1155559999\"}").commit();
        RenvaTroApplication.getAppContext().setIpPort("http://127.0.0.1", "1", "Demo", TestServer.PHONE);
        waitForResult(Robolectric.buildActivity(MapAlarmsActivity.class, alarm).setup().get(), R.id.map_alarms_txt_result, R.string.alarm_sent_sms);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Only the first eight characters of the text are pinned: the alarm extra, a space and the
        // code, "SOS 4321". Any trailing part of the message is not checked.
        assertEquals("1155559999 SOS 4321", sms.getDestinationAddress() + " " + sms.getText().substring(0, 8));
    }

    @Test
    public void alertaComposeSendsItsCode() throws Exception {
        TestServer.use();
        int before = events("1555");
        // The screen shows EXTRA_NAME, and its send button must post EXTRA_ALERT_CODE, which the
        // test checks by counting the server's packets.
        Activity activity = Robolectric.buildActivity(AlertaComposeActivity.class, intent(AlertaComposeActivity.class)
                .putExtra("EXTRA_NAME", "Corte de luz").putExtra("EXTRA_ALERT_CODE", "1555")).setup().get();
        assertEquals("Corte de luz", ((TextView) activity.findViewById(R.id.alerta_compose_txt_name)).getText().toString());
        activity.findViewById(R.id.alerta_compose_btn_send).performClick();
        waitForResult(activity, R.id.alerta_compose_txt_result, R.string.alarm_sent);
        assertEquals(before + 1, events("1555"));
    }
}
