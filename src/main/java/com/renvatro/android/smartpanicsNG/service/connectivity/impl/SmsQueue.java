/*
 * Holds SMS messages in first-in, first-out order and sends them one per sendNextSms call. The
 * addSms overloads append one message or a list of messages for a number and can announce the
 * addition with a broadcast. The static type of the argument picks between two SmsSender routes:
 * an Activity uses sendSMS, any other Context uses sendExtSMS. Callers pace sending by calling
 * sendNextSms repeatedly.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SmsMessage;
import com.renvatro.android.smartpanicsNG.utils.SmsSender;

import java.util.ArrayList;
import java.util.List;

public class SmsQueue {
    private static final String TAG = "@-" + SmsQueue.class.getSimpleName();

    /**
     * Action of the intent sent when broadcast is true; it carries no extras, so receivers learn
     * only that messages were added.
     */
    public static String FILTER_ADD_SMS_TO_QUEUE = "com.renvatro.android.barrioseguro.addsmstoqueue";

    private long id;
    private ArrayList<SmsMessage> queue;

    public SmsQueue(long id) {
        this.id = id;
        queue = new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    /**
     * Every message in the list gets the same number; an empty list queues nothing but still
     * broadcasts when requested.
     */
    public void addSms(List<String> messages, String smsNumber, boolean broadcast) {
        Log.d(TAG, "Added " + messages.size() + "  sms to " + smsNumber);

        for (String message : messages) {
            queue.add(new SmsMessage(message, smsNumber));
        }

        if (broadcast) {
            Intent intent = new Intent(
                    FILTER_ADD_SMS_TO_QUEUE
            );

            RenvaTroApplication.getAppContext().sendBroadcast(intent);
        }
    }

    public void addSms(String message, String smsNumber, boolean broadcast) {
        Log.d(TAG, "Added One sms to " + smsNumber);
        queue.add(new SmsMessage(message, smsNumber));

        if (broadcast) {
            Intent intent = new Intent(
                    FILTER_ADD_SMS_TO_QUEUE
            );

            RenvaTroApplication.getAppContext().sendBroadcast(intent);
        }
    }

    public void sendNextSms(Activity activity) {
        Log.d(TAG, "send sms from " + queue.size());

        if (queue.size() == 0) {
            return;
        }

        String message = queue.get(0).getMessage();
        SmsSender.sendSMS(activity, queue.get(0).getSmsNumber(), message, 1);
        // The head is removed only after sendSMS returns, so a message that was handed off is not
        // retried from here.
        queue.remove(0);
    }

    public void sendNextSms(Context context) {

        if (queue.size() == 0) {
            return;
        }

        String message = queue.get(0).getMessage();
        SmsSender.sendExtSMS(context, queue.get(0).getSmsNumber(), message);
        queue.remove(0);
    }

    public void clearQueue() {
        queue.clear();
    }

    public int getQueueSize() {
        return queue.size();
    }
}
