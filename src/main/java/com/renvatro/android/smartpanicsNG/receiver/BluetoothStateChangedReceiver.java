/*
 * Follows the Bluetooth adapter being switched off or on and stops or starts the panic-button
 * service to match, but only when a panic button is configured. getFuncBtnBluetooth picks the
 * service: 1 means ButtonService, 2 means ValrtService, and any other value leaves both alone.
 * Intermediate states such as turning on or turning off are ignored.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;

public class BluetoothStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // The -1 default matches neither STATE_OFF nor STATE_ON, so an intent without the
            // state extra does nothing.
            if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                if(BtButtonSharedPreferenceRepository.isPanicButtonConfigured()){
                    if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) {
                        // stopService on a service that is not running has no effect, so repeated
                        // off events cause no error.
                        context.stopService(new Intent(context, ButtonService.class));
                    } else if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 2) {
                        context.stopService(new Intent(context, ValrtService.class));
                    }
                }
            }else if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                if(BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                    // From Android O a background app must use startForegroundService, and the
                    // started service then has to call startForeground promptly or the system
                    // stops it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) {
                            context.startForegroundService(new Intent(context, ButtonService.class));
                        } else if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 2) {
                            context.startForegroundService(new Intent(context, ValrtService.class));
                        }
                    } else {
                        if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) {
                            context.startService(new Intent(context, ButtonService.class));
                        } else if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 2) {
                            context.startService(new Intent(context, ValrtService.class));
                        }
                    }
                }
            }
        }
    }
}
