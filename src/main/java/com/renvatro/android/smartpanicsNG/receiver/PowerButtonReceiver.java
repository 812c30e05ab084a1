/*
 * Counts broadcasts as button presses and starts the SOS flow after four presses close together,
 * unless the feature is off or a call is ringing or active. The press count and the time of the
 * first press in a run live in the POWER_BUTTON preferences, so they carry over from one broadcast
 * to the next. On the fourth press it resets that state and vibrates. It then opens SplashActivity
 * and, two seconds later, MapAlarmsActivity with the SOS codes.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.Date;

public class PowerButtonReceiver extends BroadcastReceiver {

    private final String TAG = "PowerButtonReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "Received");
        int sosOption = RenvaTroApplication.getAppGlobalData().getSosOnPowerButton();
        // Only 0 disables the feature; every other value behaves the same here.
        if(sosOption == 0) return;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Presses during a ringing or active call are ignored and leave the stored count
        // unchanged.
        if(telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        Date now = new Date();

        Date whenLastEvent = getPowerVolumeEvent();
        int count = getPowerEventCount();
        long diff = now.getTime() - whenLastEvent.getTime();
        // The five-second window runs from the saved first press, which later presses do not move.
        // Example: presses at 0, 1, 2 and 3 seconds give counts 1, 2, 3 and 4, and the fourth
        // launches the flow. A press 5 seconds or more after the first starts over at 1.
        if(diff < 5000){
            count = count + 1;
            Log.d(TAG, "Count: " + count);
            Log.d(TAG, "Diff date: " + (now.getTime() - getPowerVolumeEvent().getTime()));
            // Reached when the stored count is 0 but the saved time is recent; the window then
            // restarts at this press.
            if(count == 1) {
                savePowerVolumeEvent(now);
                savePowerEventCount(count);

            } else if(count >= 4) {
                savePowerEventCount(0);
                // Epoch zero makes the next diff huge, so the following press starts a new run.
                savePowerVolumeEvent(new Date(0));
                Log.d(TAG, "Launching app");
                String logDate = ToolBox.getLogDateString();
                ReadWriteLog log = new ReadWriteLog();
                log.writeOnLog("User started SOS with Power button", logDate.substring(0,8), logDate.substring(8,14), "", "", "");

                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern means no delay, vibrate 300 ms, pause 100 ms, vibrate 500 ms, pause
                // 100 ms; -1 plays it once.
                v.vibrate(new long[]{0,300,100,500,100},-1);

                Intent splashIntent = new Intent(RenvaTroApplication.getAppContext(), SplashActivity.class);
                splashIntent.setAction(Intent.ACTION_MAIN);
                splashIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(splashIntent);

                // Runs on the looper of the thread that called onReceive; the alarm screen opens
                // two seconds after the splash launch.
                new Handler().postDelayed(new Runnable(){
                    public void run(){
                        Intent intent = new Intent(RenvaTroApplication.getAppContext(), MapAlarmsActivity.class);
                        intent.putExtra("code", RenvaTroApplication.getAppConfigData().getSosAlarmCode());
                        intent.putExtra("cancelCode", RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode());
                        intent.putExtra("alarm", Constants.SOS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        context.startActivity(intent);
                    }
                }, 2000);


            } else {
                savePowerEventCount(count);
            }
        } else {
            Log.d(TAG, "Count: " + 1);
            savePowerEventCount(1);
            savePowerVolumeEvent(now);
        }
    }

    void savePowerVolumeEvent(Date date) {
        SharedPreferences prefs = RenvaTroApplication.getAppContext().getSharedPreferences("POWER_BUTTON", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastEvent", date.getTime());
        editor.commit();

    }

    void savePowerEventCount(int count) {
        SharedPreferences prefs = RenvaTroApplication.getAppContext().getSharedPreferences("POWER_BUTTON", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("count", count);
        editor.commit();

    }

    int getPowerEventCount() {
        SharedPreferences prefs = RenvaTroApplication.getAppContext().getSharedPreferences("POWER_BUTTON", Context.MODE_PRIVATE);
        return prefs.getInt("count", 0);
    }

    Date getPowerVolumeEvent() {
        SharedPreferences prefs = RenvaTroApplication.getAppContext().getSharedPreferences("POWER_BUTTON", Context.MODE_PRIVATE);
        return new Date(prefs.getLong("lastEvent", 0));
    }
}
