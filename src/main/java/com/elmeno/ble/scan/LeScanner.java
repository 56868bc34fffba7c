/*
 * Implements AbstractScanner's platform hooks with BluetoothLeScanner. One ScanCallback instance
 * serves both start and stop, because stopScan identifies the scan by that callback object. Each
 * result, single or batched, goes to onDeviceFound with its raw record bytes.
 */
package com.elmeno.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.NlsBleStatus;

import java.util.List;

/**
 * Scanner over BluetoothLeScanner.
 */
public class LeScanner extends AbstractScanner {

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record passes null bytes rather than an empty array.
            onDeviceFound(result.getDevice(), result.getScanRecord() == null ? null : result.getScanRecord().getBytes(),
                    result.getRssi(), result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // Batched results reuse the single-result path with callback type 0, which that
                // path ignores.
                onScanResult(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The platform error code appears only in the message; listeners receive the generic
            // scan-failed code.
            notifyError(NlsBleStatus.ERR_SCAN_FAILED, "scan failed, error " + errorCode);
        }
    };

    public LeScanner(NlsBleManager manager, BluetoothAdapter bluetoothAdapter) {
        super(manager, bluetoothAdapter);
    }

    @Override
    protected boolean performStartScan() {
        // getBluetoothLeScanner returns null while Bluetooth is off; startScan then reports
        // ERR_SCAN_FAILED.
        BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (leScanner == null) {
            return false;
        }
        leScanner.startScan(scanCallback);
        return true;
    }

    @Override
    protected void performStopScan() {
        BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (leScanner != null) {
            leScanner.stopScan(scanCallback);
        }
    }
}
