/*
 * Foreground service that holds the connection to the button whose address is stored in the button
 * preferences. onCreate posts the foreground notification, raises MUST_RECONNECT and schedules a
 * repeating wake-up alarm aimed at BTAlarmReceiver. Each start command either stops the service
 * (STOP_FOREGROUND_ACTION) or asks BluetoothLeHelper to connect to the stored address. onDestroy
 * reverses onCreate: it clears the flag, cancels the alarm and disconnects the same address.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.receiver.BTAlarmReceiver;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

/**
 * Foreground service of the V.ALRT BLE button: keeps it connected through BluetoothLeHelper and,
 * while it runs (MUST_RECONNECT), has BTAlarmReceiver reconnect it every minute.
 */
public class ValrtService extends Service {

    /**
     * Static flag that is true from onCreate until onDestroy, so other classes can check whether
     * the service is running.
     */
    public static boolean MUST_RECONNECT = false;

    private PendingIntent reconnectIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        // 326 is the id of the ongoing notification; it must be posted soon after the service is
        // started in the foreground.
        startForeground(326, notificationHelper.getBackgroundNotificationChannel(getText(R.string.app_name).toString(),
                getText(R.string.bt_valrt_service).toString()).build());
        MUST_RECONNECT = true;
        // Request code 0 with the same receiver yields the same PendingIntent each time, which is
        // what lets cancel() in onDestroy remove the alarm.
        reconnectIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, BTAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 60000, 60000, reconnectIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the sticky service, and that case falls
        // through to the connect branch.
        if (intent != null && Constants.STOP_FOREGROUND_ACTION.equals(intent.getAction())) {
            stopSelf();
        } else if (!BtButtonSharedPreferenceRepository.getBtButtonActionUuid().equals("")) {
            // An empty stored address means no button is configured yet, so no connection is
            // attempted.
            BluetoothLeHelper.getInstance(this).connect(BtButtonSharedPreferenceRepository.getBtButtonActionUuid());
        }
        // Asks the system to recreate the service after it is killed; the redelivered intent is
        // then null.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MUST_RECONNECT = false;
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(reconnectIntent);
        // Uses the address stored now; if it changed since connect, the old connection stays in
        // the helper's map.
        BluetoothLeHelper.getInstance(this).disconnect(BtButtonSharedPreferenceRepository.getBtButtonActionUuid());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
