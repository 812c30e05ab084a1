package com.renvatro.android.smartpanicsNG.features.btbutton.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonService;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * GATT connections to BLE buttons by address. Every notifying characteristic is subscribed, and
 * each notification counts as a press, handled like ButtonService handles a Flic hold.
 */
public class BluetoothLeHelper {

    /** Standard Client Characteristic Configuration descriptor. */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BluetoothLeHelper instance;

    private final Context context;
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    private final List<BluetoothGattDescriptor> pendingDescriptors = new ArrayList<>();

    private BluetoothLeHelper(Context context) {
        this.context = context;
    }

    public static synchronized BluetoothLeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothLeHelper(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void connect(String address) {
        BluetoothGatt gatt = gatts.get(address);
        if (gatt != null) {
            gatt.connect();
        } else {
            gatts.put(address, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(context, false, gattCallback));
        }
    }

    public synchronized void disconnect(String address) {
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && descriptor != null) {
                        gatt.setCharacteristicNotification(characteristic, true);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        pendingDescriptors.add(descriptor);
                    }
                }
            }
            writeNextDescriptor(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            writeNextDescriptor(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onButtonPressed();
        }
    };

    /** GATT runs one write at a time, so the subscriptions are written one after another. */
    private void writeNextDescriptor(BluetoothGatt gatt) {
        if (!pendingDescriptors.isEmpty()) {
            gatt.writeDescriptor(pendingDescriptors.remove(0));
        }
    }

    private void onButtonPressed() {
        if (ButtonService.TEST_MODE) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("PANIC_BUTTON_CLIKED"));
        } else if (!ButtonService.ALARM_RUNNING && BtButtonSharedPreferenceRepository.isPanicButtonConfigured()
                && !BtButtonSharedPreferenceRepository.getBtButtonAction().equals("")) {
            // Cleared by ValrtService when MapAlarmsActivity sends VALRT_ALARM_FINISHED.
            ButtonService.ALARM_RUNNING = true;
            Intent intent = new Intent(context, SplashActivity.class);
            intent.putExtra("EXTRA_FROM_BUTTON", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
