/*
 * Turns widget button broadcasts into alarm launches. onReceive vibrates on every broadcast, shows
 * a login error if no server IP is stored, and otherwise maps the action to an alarm name.
 * launchAlarm logs the click, clears the application's event-processed flag and opens the matching
 * screen; one second later it rebroadcasts the alarm name.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.utils.Constants;

public class WidgetReceiver extends BroadcastReceiver {

    /**
     * These action strings are compared in onReceive; any action other than the four alarm ones
     * falls through to I_AM_HERE.
     */
    public static final String SOS_INTENT = "com.renvatro.android.barrioseguro.action" +
            ".SmartPanicsSosIntent";

    public static final String I_AM_HERE_INTENT = "com.renvatro.android.barrioseguro.action" +
            ".SmartPanicsIamHereIntent";

    public static final String SOS_TIMER_INTENT = "com.renvatro.android.barrioseguro.action" +
            ".SmartPanicsSosTimerIntent";

    public static final String FIRE_INTENT = "com.renvatro.android.barrioseguro.action" +
            ".SmartPanicsFireIntent";

    public static final String ASSISTANCE_INTENT = "com.renvatro.android.barrioseguro.action" +
            ".SmartPanicsAssistanceIntent";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Widget", "broadcast recibido");
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 ms before the login check, so a press gives feedback even when no alarm
        // is sent.
        vibrator.vibrate(500);

        // With no server IP, only the login_error toast is shown and no alarm is launched.
        if(RenvaTroApplication.getAppServerData().getIp() == null) {
            Toast.makeText(context, context.getText(R.string.login_error), Toast.LENGTH_LONG).show();
        } else {
            if (intent.getAction().equals(SOS_INTENT)) {
                launchAlarm(context, Constants.SOS);
            } else if (intent.getAction().equals(SOS_TIMER_INTENT)) {
                launchAlarm(context, Constants.SOS_TIMER);
            } else if (intent.getAction().equals(FIRE_INTENT)) {
                launchAlarm(context, Constants.FIRE);
            } else if (intent.getAction().equals(ASSISTANCE_INTENT)) {
                launchAlarm(context, Constants.ASSISTANCE);
            } else {
                // Reached by I_AM_HERE_INTENT and by any action not matched above.
                launchAlarm(context, Constants.I_AM_HERE);
            }
        }
    }

    private void launchAlarm(final Context context, final String alarmName){
        if(alarmName.equals(Constants.FIRE)){
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                new ReadWriteLog().logWidgetClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre(), RenvaTroApplication.getAppConfigData().getFireAlarmCode(),"");
            } else {
                new ReadWriteLog().logWidgetClickAlarm(Constants.FIRE, RenvaTroApplication.getAppConfigData().getFireAlarmCode(),"");
            }

        }
        else if(alarmName.equals(Constants.ASSISTANCE)){
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                new ReadWriteLog().logWidgetClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre(), RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(),"");
            } else {
                new ReadWriteLog().logWidgetClickAlarm(Constants.ASSISTANCE, RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(),"");
            }

        }
        else if(alarmName.equals(Constants.SOS)){
            new ReadWriteLog().logWidgetClickAlarm(Constants.SOS, RenvaTroApplication.getAppConfigData().getSosAlarmCode(),"");
        }
        else if(alarmName.equals(Constants.SOS_TIMER)){
            new ReadWriteLog().logWidgetClickAlarm(Constants.SOS_TIMER, RenvaTroApplication.getAppConfigData().getSosAlarmCode(),"");
        }

        RenvaTroApplication.getAppContext().setEventProcessed(false);

        if(alarmName.equals(Constants.FIRE) || alarmName.equals(Constants.ASSISTANCE) ||
                alarmName.equals(Constants.SOS) || alarmName.equals(Constants.SOS_TIMER)) {
            // The four alarm types go through SplashActivity, with the name passed in
            // alarm_to_send.
            Intent it = new Intent(RenvaTroApplication.getAppContext(), SplashActivity.class);
            it.putExtra("alarm_to_send", alarmName);
            it.setAction(Intent.ACTION_MAIN);
            it.addCategory(Intent.CATEGORY_LAUNCHER);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
        else{
            Intent it = new Intent(RenvaTroApplication.getAppContext(), AlertaComposeActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            it.putExtra("EXTRA_NAME", context.getString(R.string.here_i_am));
            it.putExtra("EXTRA_ALERT_CODE", "SPEA");
            it.putExtra("EXTRA_IS_ESTOY_AQUI", true);

            context.startActivity(it);
        }

        // Sent for every alarm type one second after the activity start, carrying the same
        // alarm_to_send name; the Handler runs on the looper of the thread that called onReceive.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent it = new Intent("com.renvatro.android.barrioseguro.WIDGET_ALARM_BROADCAST");
                it.putExtra("alarm_to_send", alarmName);
                context.sendBroadcast(it);
            }
        }, 1000);

    }
}
