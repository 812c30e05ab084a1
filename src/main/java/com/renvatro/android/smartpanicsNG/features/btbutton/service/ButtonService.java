/*
 * Runs a foreground service that keeps Flic buttons connected and turns a button hold into either
 * a test broadcast or the start of the panic flow. onCreate posts the foreground notification,
 * initialises FlicManager and builds one shared listener. Each start command then attaches that
 * listener to every known button and registers a receiver that clears the alarm flag, unless the
 * intent asks the service to stop. The static TEST_MODE and ALARM_RUNNING flags choose what a hold
 * does. The two nested receivers start the service only when a panic button is configured and
 * Bluetooth is on.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.btbutton.SelectActionBtActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicButtonAdapter;
import io.flic.poiclib.FlicButtonListener;
import io.flic.poiclib.FlicManager;

public class ButtonService extends Service {
    private final static String TAG = ButtonService.class.getSimpleName();
    /**
     * Static, so one listener object is shared by whichever service instance is running;
     * setupButtonListener replaces it on each onCreate, and both register and unregister use the
     * current value.
     */
    private static FlicButtonListener flicButtonListener;

    /**
     * Read on every hold. When true, holds only send the test broadcast and never start the alarm
     * flow.
     */
    public static boolean TEST_MODE = false;
    /**
     * Shared across the process. The hold handler sets it and finishedAlarmBroadcast clears it, so
     * at most one alarm launch comes from a button until the finish broadcast arrives.
     */
    public static boolean ALARM_RUNNING = false;
    /**
     * Computed once when the class loads, so every log line written by this service carries the
     * same value. Each log call splits it into its first 8 characters and characters 8 to 13, so
     * it must be at least 14 characters long.
     */
    static String date = ToolBox.getLogDateString();

    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground is called before any other work, because a service started with
        // startForegroundService must enter the foreground soon after it is created.
        showNotification();
        new ReadWriteLog().writeOnLog("flicservice onCreate", date.substring(0,8), date.substring(8,14), "", "", "");
        // FlicManager must be initialised before setupButtonListener and before the register and
        // unregister methods call FlicManager.getManager().
        FlicManager.init(getApplicationContext(), AppParams.BUTTON_APP_ID, AppParams.BUTTON_SECRET_KEY);
        setupButtonListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new ReadWriteLog().writeOnLog("flicservice onStartCommand", date.substring(0,8), date.substring(8,14), "", "", "");
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(Constants.STOP_FOREGROUND_ACTION)) {
                new ReadWriteLog().writeOnLog("flicservice onStartcommando stop fore", date.substring(0,8), date.substring(8,14), "", "", "");
                stopForeground(true);
                stopSelf();
            } else {
                new ReadWriteLog().writeOnLog("flicservice onstart unregister", date.substring(0,8), date.substring(8,14), "", "", "");
                // An intent that carries an action other than stop detaches the listener from
                // every known button and then attaches it again. The null-intent branch below only
                // attaches it.
                unregisterButtonListener();
                registerButtonListener();
                // The finish receiver is registered on each such start, not in onCreate, so a
                // service that only ever gets stop commands has no receiver to remove; onDestroy
                // relies on this.
                registerReceiver(finishedAlarmBroadcast, finishedAlarmBroadcastFilter());
            }
        } else {
            new ReadWriteLog().writeOnLog("flicservice intentnull", date.substring(0,8), date.substring(8,14), "", "", "");
            registerButtonListener();
            registerReceiver(finishedAlarmBroadcast, finishedAlarmBroadcastFilter());
        }
        // START_STICKY makes the system restart the service after killing it, and that restart
        // delivers a null intent: the buttons are listened to again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed from the buttons before the service goes away. Without this, the
        // buttons would keep calling a listener whose service has stopped.
        unregisterButtonListener();
        try {
            unregisterReceiver(finishedAlarmBroadcast);
        } catch (IllegalArgumentException e) {
            // Only stop commands came: it was never registered
        }
    }

    private void showNotification() {
        Intent intent = new Intent(this, SelectActionBtActivity.class);
        // Tapping the notification opens SelectActionBtActivity. FLAG_CANCEL_CURRENT cancels any
        // earlier PendingIntent with the same request code 0 before a new one is created.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        NotificationCompat.Builder notificationBuilder = notificationHelper.getBackgroundNotificationChannel(getText(R.string.app_name).toString(), getText(R.string.app_name).toString());
        notificationBuilder.setContentIntent(pendingIntent);
        startForeground(325, notificationBuilder.build());
    }

    private void setupButtonListener() {
        new ReadWriteLog().writeOnLog("flicservice setupButtonListener",date.substring(0, 8), date.substring(8, 14),"","","");
        flicButtonListener = new FlicButtonAdapter() {
            @Override
            public void onButtonClickOrHold(final FlicButton button, boolean wasQueued, int timeDiff, boolean isClickType, boolean isHoldType) {
                if (isHoldType && TEST_MODE) {
                    new ReadWriteLog().writeOnLog("flicservice click isHold y Test",date.substring(0, 8), date.substring(8, 14),"","","");
                    button.setLED(2, 1, 1, 2);
                    button.setLED(2, 1, 1, 2);
                    // The test path sends an app-local broadcast carrying the QUEUED extra, which
                    // tells receivers whether the library marked the event as queued. It does not
                    // check whether a button is configured and does not touch ALARM_RUNNING.
                    Intent intent = new Intent("PANIC_BUTTON_CLIKED");
                    intent.putExtra("QUEUED", wasQueued);
                    LocalBroadcastManager.getInstance(ButtonService.this).sendBroadcast(intent);
                } else if (isHoldType && !TEST_MODE && !ALARM_RUNNING) {
                    new ReadWriteLog().writeOnLog("flicservice alarma", date.substring(0, 8), date.substring(8, 14),"","","");
                    // If no panic button is configured, the hold is ignored without any feedback.
                    // If one is configured but its stored action is an empty string, a toast is
                    // shown and the alarm flag stays false.
                    if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                        if (!BtButtonSharedPreferenceRepository.getBtButtonAction().equals("")) {
                            // Raised only when the alarm starts, so every later hold is ignored
                            // until a VALRT_ALARM_FINISHED broadcast clears it.
                            ALARM_RUNNING = true;
                            button.setLED(2, 1, 1, 2);
                            Intent localIntent = new Intent(ButtonService.this, SplashActivity.class);
                            localIntent.putExtra("EXTRA_FROM_BUTTON", true);
                            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                            // Service context. CLEAR_TASK also clears the task that SplashActivity
                            // starts in, so the button flow begins from the splash screen with
                            // EXTRA_FROM_BUTTON set.
                            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(localIntent);
                        } else {
                            Toast.makeText(ButtonService.this, "El botón no tiene asociada una acción.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onConnect(FlicButton button) {
                new ReadWriteLog().writeOnLog("flicservice onConnect",date.substring(0, 8), date.substring(8, 14),"","","");
                Log.d(TAG, String.format("Boton %s conectado", button.getName()));
            }

            @Override
            public void onDisconnect(FlicButton button, int connectionStatus, boolean wasRemoved) {
                // The disconnect status code is written to the log; the listener makes no attempt
                // to reconnect here. Reconnection happens only through registerButtonListener on
                // the next start command.
                new ReadWriteLog().writeOnLog("flicservice onDisconnect: "+connectionStatus,date.substring(0, 8), date.substring(8, 14),"","","");
                Log.d(TAG, String.format("Boton %s desconectado con error %d", button.getName(), connectionStatus));
            }
        };
    }

    /**
     * Registered with the global registerReceiver, not with LocalBroadcastManager, so
     * VALRT_ALARM_FINISHED must be sent as a normal broadcast to reset ALARM_RUNNING.
     */
    private final BroadcastReceiver finishedAlarmBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("VALRT_ALARM_FINISHED")) {
                ALARM_RUNNING = false;
            }
        }
    };

    private static IntentFilter finishedAlarmBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("VALRT_ALARM_FINISHED");
        return intentFilter;
    }

    private void registerButtonListener() {
        new ReadWriteLog().writeOnLog("flicservice registerButtonListener",date.substring(0, 8), date.substring(8, 14),"","","");
        // Walks every button FlicManager already knows about; a button that is not in that list is
        // not listened to until a later start command.
        for (FlicButton button : FlicManager.getManager().getKnownButtons()) {
            button.addEventListener(flicButtonListener);
            if(button.getConnectionState() == FlicButton.STATE_CONNECTED) {
                new ReadWriteLog().writeOnLog(String.format("Registrando listener para boton %s con estado actual: conectado", button.getName()),date.substring(0, 8), date.substring(8, 14),"","","");
                Log.d(TAG, String.format("Registrando listener para boton %s con estado actual: conectado", button.getName()));
            } else if(button.getConnectionState() == FlicButton.STATE_CONNECTING) {
                new ReadWriteLog().writeOnLog(String.format("Registrando listener para boton %s con estado actual: conectando", button.getName()),date.substring(0, 8), date.substring(8, 14),"","","");
                Log.d(TAG, String.format("Registrando listener para boton %s con estado actual: conectando", button.getName()));
            } else if(button.getConnectionState() == FlicButton.STATE_DISCONNECTED) {
                new ReadWriteLog().writeOnLog(String.format("Registrando listener para boton %s con estado actual: desconectado", button.getName()),date.substring(0, 8), date.substring(8, 14),"","","");
                Log.d(TAG, String.format("Registrando listener para boton %s con estado actual: desconectado", button.getName()));
                // A connect failure is only logged; the listener stays attached, so holds are
                // delivered once the button does connect.
                try {
                    button.connect();
                    new ReadWriteLog().writeOnLog("flicservice button.connect",date.substring(0, 8), date.substring(8, 14),"","","");
                } catch (Exception e) {
                    new ReadWriteLog().writeOnLog("flicservice button.connect:"+e.getMessage(),date.substring(0, 8), date.substring(8, 14),"","","");
                }
            }
        }
    }

    private void unregisterButtonListener() {
        // Uses the current static listener. If flicButtonListener was replaced since it was
        // attached, this removal targets the new object.
        for (FlicButton button : FlicManager.getManager().getKnownButtons()) {
            new ReadWriteLog().writeOnLog("flicservice unreg btn "+button.getBdAddr(),date.substring(0, 8), date.substring(8, 14),"","","");
            button.removeEventListener(flicButtonListener);
        }
    }

    /**
     * Starts the service only when a panic button is configured and a Bluetooth adapter exists and
     * is enabled. Otherwise it does nothing and the service stays stopped.
     */
    public static class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    // From Android O on, startForegroundService is used, which commits the service
                    // to calling startForeground; showNotification in onCreate does this.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, ButtonService.class));
                    } else {
                        context.startService(new Intent(context, ButtonService.class));
                    }
                }
            }
        }
    }

    /**
     * Same checks and start logic as UpdateReceiver, so the two receivers must be changed
     * together.
     */
    public static class BootUpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, ButtonService.class));
                    } else {
                        context.startService(new Intent(context, ButtonService.class));
                    }
                }
            }
        }
    }
}
