package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for BLE buttons (V.ALRT mode). The one tapped becomes the configured button: its address
 * is stored as the button uuid, ValrtService starts and the action is picked next.
 */
public class ValrtScanActivity extends RenvaTroActivity {

    /**
     * Computed once when the class loads, like ConfigurationActivity's: "yyyyMMddHHmmss".
     */
    static String date = ToolBox.getLogDateString();

    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> devicesAdapter;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (!devices.contains(device)) {
                devices.add(device);
                devicesAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valrt_scan);
        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        TextView textState = (TextView) findViewById(R.id.textValrtScan);
        ListView listDevices = (ListView) findViewById(R.id.listValrtDevices);
        devicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listDevices.setAdapter(devicesAdapter);
        listDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pair(devices.get(position));
            }
        });
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        scanner = bluetoothAdapter != null && bluetoothAdapter.isEnabled() ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            textState.setText(R.string.bt_valrt_no_bluetooth);
            return;
        }
        new ReadWriteLog().writeOnLog("V scan", date.substring(0, 8), date.substring(8, 14), "", "", "");
        scanner.startScan(scanCallback);
    }

    private void pair(BluetoothDevice device) {
        stopScan();
        new ReadWriteLog().writeOnLog("V pair " + device.getAddress(), date.substring(0, 8), date.substring(8, 14), "", "", "");
        BtButtonSharedPreferenceRepository.setBtButtonActionUuid(device.getAddress());
        BtButtonSharedPreferenceRepository.setBtButtonName(device.getName() != null ? device.getName() : device.getAddress());
        BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
        startService(new Intent(this, ValrtService.class));
        startActivity(new Intent(this, SelectActionBtActivity.class));
        finish();
    }

    private void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScan();
    }
}
