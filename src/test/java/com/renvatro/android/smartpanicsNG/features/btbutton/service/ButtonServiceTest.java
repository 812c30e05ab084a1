/*
 * Robolectric tests of ButtonService and the receivers that start it. A hold of the paired Flic
 * button opens SplashActivity flagged as coming from the button. SplashActivity forwards to
 * MapAlarmsActivity with the code of the stored action. The static ALARM_RUNNING and TEST_MODE
 * flags keep later holds from starting anything. Receivers for boot, package update and Bluetooth
 * state start or stop the service of the logged-in mode, but only while a button is configured.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.*;

import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.*;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.receiver.BluetoothStateChangedReceiver;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import io.flic.poiclib.FlicButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import static com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ButtonServiceTest {

    private static String name(Intent i) {
        // Returns null for a missing intent, so assertNull can check that nothing was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void holdStartsTheButtonsAlarmOnceUntilItFinishes() throws Exception {
        BtKit.login(BtKit.FLIC, "666600000000001");
        FlicButton button = BtKit.pair("flic-uuid-s1");
        setBtButtonAction(Constants.SOS);
        ServiceController<ButtonService> service = Robolectric.buildService(ButtonService.class).create().startCommand(0, 1);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drops the activities started by login and pairing, so the first read after a hold is
        // that hold's result.
        app.clearNextStartedActivities();

        button.hold();
        Intent splash = app.getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), name(splash));
        assertTrue(splash.getBooleanExtra("EXTRA_FROM_BUTTON", false));
        Intent alarm = shadowOf(Robolectric.buildActivity(SplashActivity.class, splash).setup().get()).getNextStartedActivity();
        // The SOS action leads to code 1120, which the use-case tests show is the account's SOS
        // code.
        assertEquals(MapAlarmsActivity.class.getName() + "1120", name(alarm) + alarm.getStringExtra("code"));
        app.clearNextStartedActivities();
        // While the alarm screen is running, a second hold starts nothing.
        button.hold();
        assertNull(app.getNextStartedActivity());
        // Closing the alarm screen sends VALRT_ALARM_FINISHED.
        Robolectric.buildActivity(MapAlarmsActivity.class, alarm).setup().destroy();
        // Runs the main looper so the finish broadcast reaches the service before the next hold,
        // which may then start a new alarm.
        ShadowLooper.idleMainLooper();
        button.hold();
        assertEquals(SplashActivity.class.getName(), name(app.getNextStartedActivity()));

        // Clears the running flag and sets test mode. A hold must still start nothing, so test
        // mode alone blocks the alarm.
        ButtonService.ALARM_RUNNING = false;
        ButtonService.TEST_MODE = true;
        button.hold();
        assertNull(app.getNextStartedActivity());

        // A start command with STOP_FOREGROUND_ACTION makes the service stop itself.
        service.withIntent(new Intent(Constants.STOP_FOREGROUND_ACTION)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void restartedServiceListensAgainAndAHoldWithoutActionBlocksNoLaterOne() throws Exception {
        BtKit.login(BtKit.FLIC, "666600000000003");
        FlicButton button = BtKit.pair("flic-uuid-s3");
        // The system restarts a killed sticky service with a null intent.
        Robolectric.buildService(ButtonService.class).create().get().onStartCommand(null, 0, 1);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
        // With an empty action a hold starts nothing. The next hold with SOS still opens the
        // splash, so the empty hold did not leave the alarm flag set.
        setBtButtonAction("");
        button.hold();
        assertNull(app.getNextStartedActivity());
        setBtButtonAction(Constants.SOS);
        button.hold();
        assertEquals(SplashActivity.class.getName(), name(app.getNextStartedActivity()));
    }

    @Test
    public void receiversStartOrStopTheServiceOfTheConfiguredMode() throws Exception {
        BtKit.login(BtKit.FLIC, "666600000000002");
        Application context = RuntimeEnvironment.getApplication();
        ShadowApplication app = shadowOf(context);
        // Bluetooth is enabled on the shadow adapter, so the boot and update receivers find it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BroadcastReceiver bt = new BluetoothStateChangedReceiver();
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        Intent off = new Intent(on).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        // Each receiver fires once unconfigured and once configured. Only the configured pass
        // starts the service, which gives exactly three starts and no fourth.
        for (boolean configured : new boolean[]{false, true}) {
            setPanicButtonConfigured(configured);
            new ButtonService.BootUpReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
            new ButtonService.UpdateReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
            bt.onReceive(context, on);
        }
        for (int i = 0; i < 3; i++) assertEquals(ButtonService.class.getName(), name(app.getNextStartedService()));
        assertNull(app.getNextStartedService());
        // Bluetooth turning off stops ButtonService.
        bt.onReceive(context, off);
        assertEquals(ButtonService.class.getName(), name(app.getNextStoppedService()));

        // The same IMEI logged in with the Valrt phone switches to Valrt mode. The configured flag
        // is still true from the loop, so the Bluetooth events now start and stop ValrtService.
        BtKit.login(BtKit.VALRT, "666600000000002");
        bt.onReceive(context, on);
        bt.onReceive(context, off);
        assertEquals(ValrtService.class.getName(), name(app.getNextStartedService()));
        assertEquals(ValrtService.class.getName(), name(app.getNextStoppedService()));
    }
}
