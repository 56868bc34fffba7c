package com.elmeno.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.elmeno.ble.NlsBleManager;

/**
 * Scanner over BluetoothAdapter.startLeScan.
 */
public class LegacyScanner extends AbstractScanner {

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onDeviceFound(device, scanRecord, rssi, null);
        }
    };

    public LegacyScanner(NlsBleManager manager, BluetoothAdapter bluetoothAdapter) {
        super(manager, bluetoothAdapter);
    }

    @Override
    protected boolean performStartScan() {
        return bluetoothAdapter.startLeScan(leScanCallback);
    }

    @Override
    protected void performStopScan() {
        bluetoothAdapter.stopLeScan(leScanCallback);
    }
}
