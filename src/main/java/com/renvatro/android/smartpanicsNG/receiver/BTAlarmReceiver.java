/*
 * Reconnects the Bluetooth panic button when a broadcast arrives and ValrtService.MUST_RECONNECT
 * is set. It logs two steps to the app log and asks BluetoothLeHelper to connect to the stored
 * address; when the flag is clear it only writes to logcat.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BTAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "BTAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Passed to the helper singleton instead of the receiver's short-lived context.
        Context appContext = context.getApplicationContext();
        Log.d(TAG, "Executed.");

        if(ValrtService.MUST_RECONNECT) {

            // Produces fourteen digits: the first eight are the date part and the last six the
            // time part, and the log calls below split them that way.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            Date dateNow = new Date();
            String now = dateFormat.format(dateNow);
            ReadWriteLog log = new ReadWriteLog();
            log.writeOnLog(TAG, now.substring(0, 8), now.substring(8, 14),"MUST_RECONNECT_1", TAG, "", "");
            String address = BtButtonSharedPreferenceRepository.getBtButtonActionUuid();

            // An empty stored value means no button is saved, so no connection is tried.
            if(!address.equals("")) {
                log.writeOnLog(TAG, now.substring(0, 8), now.substring(8, 14),"MUST_RECONNECT_2 " + address, TAG, "", "");
                Log.d(TAG, "Trying to connect to device: " + address + " | " + BtButtonSharedPreferenceRepository.getBtButtonName());
                BluetoothLeHelper.getInstance(appContext).connect(address);
            }

        } else {
            Log.d(TAG, "BT Reconnect NOT NEEDED");
        }

    }
}
