package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.app.Activity;
import android.provider.Settings;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.*;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.service.impl.LoginServiceImpl;

import io.flic.poiclib.*;

import java.util.concurrent.TimeUnit;

import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

/** Steps the button tests share. */
public final class BtKit {
    public static final String FLIC = "1155550000", VALRT = "1155550002";

    /** Device with this IMEI and no known button, logged in to phone's account (its button mode). */
    public static void login(String phone, String imei) throws Exception {
        TestServer.use();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, imei);
        for (FlicButton b : FlicManager.getManager().getKnownButtons()) FlicManager.getManager().forgetButton(b);
        ButtonService.TEST_MODE = ButtonService.ALARM_RUNNING = false;
        final String[] got = {null};
        new LoginServiceImpl().login(listener(got), "http://127.0.0.1", TestServer.PORT, phone, imei, "m", "m", "15", "Android", "Demo", "", "");
        TestServer.waitFor(() -> got[0] != null);
    }

    /** Keeps what finished() gets as text. */
    public static ServiceFinishedListener listener(final String[] got) {
        return new ServiceFinishedListener() {
            public void finished(Object o) { got[0] = String.valueOf(o); }
            public void error() { }
        };
    }

    /** Places button uuid in range and walks ConfigurationActivity to the pairing page (scan started). */
    public static ConfigurationActivity scan(String uuid) {
        if (uuid != null) FlicManager.placeButtonInRange(uuid, "Flic " + uuid, "80:E4:DA:00:00:01");
        ConfigurationActivity a = Robolectric.setupActivity(ConfigurationActivity.class);
        a.findViewById(R.id.buttonSettingsNext).performClick();
        a.findViewById(R.id.buttonSettingsNext).performClick();
        return a;
    }

    /** Lets the scan end and waits for the server's verdict, which closes the screen. */
    public static void finish(Activity a) throws Exception {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestServer.waitFor(a::isFinishing);
    }

    /** Pairs button uuid that no server row names, on an IMEI without rows. */
    public static FlicButton pair(String uuid) throws Exception {
        finish(scan(uuid));
        return FlicManager.getManager().getKnownButtons().get(0);
    }
}
