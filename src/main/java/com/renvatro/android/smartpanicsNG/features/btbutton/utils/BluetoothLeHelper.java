/*
 * Process-wide registry of GATT connections, keyed by the device address. connect reuses a known
 * connection or opens a new one, and disconnect removes, disconnects and closes it. All three
 * methods are synchronized on the same instance or class, so calls from services and receivers
 * don't race on the map.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * GATT connections to BLE buttons, by address.
 */
public class BluetoothLeHelper {

    /**
     * Created lazily by getInstance and never reset.
     */
    private static BluetoothLeHelper instance;

    private final Context context;
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();

    private BluetoothLeHelper(Context context) {
        this.context = context;
    }

    public static synchronized BluetoothLeHelper getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, so the singleton doesn't keep the first caller's
            // activity or service alive.
            instance = new BluetoothLeHelper(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void connect(String address) {
        // At most one GATT object is kept per address, so repeated connect calls don't pile up
        // connections.
        BluetoothGatt gatt = gatts.get(address);
        if (gatt != null) {
            // Reconnects an object that already exists instead of opening a second one.
            gatt.connect();
        } else {
            // autoConnect false asks for a direct connection attempt. The callback overrides
            // nothing, so connection events are not acted upon here.
            gatts.put(address, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    .connectGatt(context, false, new BluetoothGattCallback() {
                    }));
        }
    }

    public synchronized void disconnect(String address) {
        // Removing first means a later connect for this address opens a fresh connection; an
        // unknown address does nothing.
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt != null) {
            gatt.disconnect();
            // close releases the GATT client; the object can't be used again, which is why it was
            // removed from the map.
            gatt.close();
        }
    }
}
