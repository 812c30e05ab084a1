package com.renvatro.android.smartpanicsNG.receiver;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BTAlarmReceiverTest {

    @Test
    public void reconnectsTheStoredButtonOnlyWhileValrtServiceRuns() {
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        BtButtonSharedPreferenceRepository.setBtButtonActionUuid("AA:BB:CC:DD:EE:FF");
        BluetoothDevice button = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");

        app.sendBroadcast(new Intent(app, BTAlarmReceiver.class));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(0, shadowOf(button).getBluetoothGatts().size());

        ServiceController<ValrtService> service = Robolectric.buildService(ValrtService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(app.getMainLooper()).idle();
        assertEquals(1, shadowOf(button).getBluetoothGatts().size());
        service.destroy();
        assertEquals(null, alarms.peekNextScheduledAlarm());
    }
}
