package com.renvatro.android.smartpanicsNG.receiver;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.widget.PanicWidgetProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The widget's buttons and the power button (PowerButtonReceiver) start the alarm flows. */
@RunWith(RobolectricTestRunner.class)
public class WidgetReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen started next, with its alarm and code extras. */
    private String started() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? "-" : i.getComponent().getShortClassName() + " " + i.getStringExtra("alarm")
                + " " + (i.hasExtra("code") ? i.getStringExtra("code") : i.getStringExtra("EXTRA_ALERT_CODE"));
    }

    private void storeCodes() {
        app.getSharedPreferences("APP_CONFIG", 0).edit().putString("data",
                "{\"sosAlarmCode\":\"1120\",\"fireAlarmCode\":\"1110\",\"assistanceAlarmCode\":\"1100\"}").commit();
    }

    @Test
    public void widgetButtonsStartTheirAlarmsOrShowLoginError() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(PanicWidgetProvider.class, R.layout.widget_panic));
        widget.findViewById(R.id.widget_btn_sos).performClick();
        assertEquals("-", started());
        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());

        TestServer.use();
        storeCodes();
        int[] buttons = {R.id.widget_btn_sos, R.id.widget_btn_fire, R.id.widget_btn_assistance, R.id.widget_btn_on_my_way};
        String[] alarms = {"SOS 1120", "FIRE 1110", "ASSISTANCE 1100", "SOS_TIMER 1120"};
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Robolectric.buildActivity(SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            assertEquals(".features.alarmiamhere.MapAlarmsActivity " + alarms[i], started());
        }
        widget.findViewById(R.id.widget_btn_here).performClick();
        assertEquals(".features.talerts.AlertaComposeActivity null SPEA", started());
    }

    private void screenEvents(int n) {
        for (int i = 0; i < n; i++) {
            app.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
        }
    }

    @Test
    public void fourScreenEventsStartSosUnlessOffOrInACall() {
        storeCodes();
        app.getSharedPreferences("GLOBAL", 0).edit().putInt("sosOnPowerButton", 0).commit();
        screenEvents(4);
        assertEquals("-", started());
        app.getSharedPreferences("GLOBAL", 0).edit().putInt("sosOnPowerButton", 1).commit();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        screenEvents(4);
        assertEquals("-", started());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        screenEvents(3);
        assertEquals("-", started());
        screenEvents(1);
        assertEquals(".features.flowinit.SplashActivity null null", started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(".features.alarmiamhere.MapAlarmsActivity SOS 1120", started());
    }
}
