package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsQueueTest {

    @Test
    public void sendsHeadsInOrderAndBroadcastsAddsWhenAsked() {
        SmsQueue sms = new SmsQueue(1);
        sms.addSms(Arrays.asList("a", "b"), "111", true);
        sms.addSms("c", "222", false);
        sms.addSms("d", "222", true);
        sms.addSms(Arrays.asList("e"), "333", false);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, broadcasts.size());
        assertEquals(SmsQueue.FILTER_ADD_SMS_TO_QUEUE, broadcasts.get(1).getAction());

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ShadowSmsManager manager = shadowOf(SmsManager.getDefault());
        for (String expected : new String[]{"111 a", "111 b", "222 c", "222 d", "333 e"}) {
            if (expected.startsWith("3")) sms.sendNextSms(RuntimeEnvironment.getApplication());
            else sms.sendNextSms(activity);
            ShadowSmsManager.TextSmsParams last = manager.getLastSentTextMessageParams();
            assertEquals(expected, last.getDestinationAddress() + " " + last.getText());
        }
        manager.clearLastSentTextMessageParams();
        sms.sendNextSms(activity);
        assertNull(manager.getLastSentTextMessageParams());
    }
}
