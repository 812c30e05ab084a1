/*
 * A screen that sends an alarm as soon as it opens and shows how it went. onCreate reads the
 * intent extras, hides the cancel button when there is no cancel code, and sends the alarm code
 * only on the first creation. sendAlarm builds a JSON packet, gives it its own SendPacketService
 * queue and, when posting fails, sends the same alarm as an SMS. Its result views are updated
 * through runOnUiThread. onDestroy broadcasts VALRT_ALARM_FINISHED.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SmsQueue;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the alarm named by the extras "code", "cancelCode" and "alarm" as soon as it opens and
 * shows how it went. The cancel button sends the cancel code. Closing it tells ButtonService that
 * the alarm finished.
 */
public class MapAlarmsActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_alarms);
        setBackgroundImage();

        final String alarm = getIntent().getStringExtra("alarm");
        final String cancelCode = getIntent().getStringExtra("cancelCode");
        final TextView textResult = (TextView) findViewById(R.id.map_alarms_txt_result);
        final Button btnCancel = (Button) findViewById(R.id.map_alarms_btn_cancel);
        ((TextView) findViewById(R.id.map_alarms_txt_title)).setText(getAlarmTitle(alarm));

        // A missing or empty "cancelCode" extra means there is nothing to cancel with.
        if (cancelCode == null || cancelCode.equals("")) {
            btnCancel.setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden on the first press, so the cancel code goes out only once from this
                // screen.
                btnCancel.setVisibility(View.GONE);
                // The cancel code goes through the same post-then-SMS path with the same alarm
                // name and overwrites the result text.
                sendAlarm(MapAlarmsActivity.this, cancelCode, alarm, textResult);
            }
        });

        // A recreated screen (e.g. after rotation) must not send the alarm again.
        if (savedInstanceState == null) {
            sendAlarm(this, getIntent().getStringExtra("code"), alarm, textResult);
        }
    }

    /**
     * Alarm names it does not know are shown as they are.
     */
    private String getAlarmTitle(String alarm) {
        if (Constants.SOS.equals(alarm)) {
            return getString(R.string.panic);
        } else if (Constants.FIRE.equals(alarm)) {
            return getString(R.string.fire);
        } else if (Constants.ASSISTANCE.equals(alarm)) {
            return getString(R.string.assistance);
        } else if (Constants.SOS_TIMER.equals(alarm)) {
            return getString(R.string.on_the_go);
        } else if (Constants.I_AM_HERE.equals(alarm)) {
            return getString(R.string.here_i_am);
        }
        return alarm;
    }

    @Override
    protected void onDestroy() {
        // Broadcast on every destroy, which also includes a recreation after rotation.
        sendBroadcast(new Intent("VALRT_ALARM_FINISHED"));
        super.onDestroy();
    }

    /**
     * Posts the alarm to the server as a packet; when that fails the same alarm goes by SMS to the
     * account's SMS number. The outcome is written to result. Also used by AlertaComposeActivity.
     */
    public static void sendAlarm(final Activity activity, String code, String alarm, final TextView result) {
        String imei = ToolBox.getDeviceImei(activity);
        String date = ToolBox.getLogDateString();
        // LinkedHashMap keeps insertion order, so the JSON keys come out as imei, code, alarm,
        // date.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("imei", imei);
        body.put("code", code);
        body.put("alarm", alarm);
        body.put("date", date);
        // The id is the current time in milliseconds, and the last argument is the space-separated
        // line alarm, code, imei, date.
        Packet packet = new Packet(String.valueOf(System.currentTimeMillis()), "application/json",
                new Gson().toJson(body), alarm + " " + code + " " + imei + " " + date);
        // Shown until the listener overwrites it with the outcome.
        result.setText(R.string.alarm_sending);

        JsonPostPacketSender sender = new JsonPostPacketSender("/rest/smartpanic/event");
        sender.setListener(new PacketSender.Listener() {
            @Override
            public void onPacketSent(final Packet packet, final boolean success, String response) {
                // The result view is touched only on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            result.setText(R.string.alarm_sent);
                        } else {
                            SmsQueue sms = new SmsQueue(1);
                            // The SMS number is read from the stored configuration at the time of
                            // the failure.
                            sms.addSms(packet.getDataForSms(), RenvaTroApplication.getAppConfigData().getSmsTel(), false);
                            // SmsManager throws without SMS permission or without a valid number.
                            try {
                                sms.sendNextSms(activity);
                                result.setText(R.string.alarm_sent_sms);
                            } catch (Exception e) {
                                result.setText(R.string.alarm_not_sent);
                            }
                        }
                    }
                });
            }
        });
        // Each call gets a new queue bound to this sender, and the packet is put on it right away.
        long queue = SendPacketService.getInstance().createQueue(sender);
        SendPacketService.getInstance().sendPacket(packet, queue);
    }
}
