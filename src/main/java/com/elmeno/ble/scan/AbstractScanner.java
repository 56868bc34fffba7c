/*
 * startScan clears the per-scan device map, records the mode, asks the subclass to start, notifies
 * onScanStart and arms a timer from the scan configuration. stopScan and onBluetoothOff cancel
 * that timer. Subclasses feed each advertisement into onDeviceFound, which keys devices by address
 * to report whether a result is a repeat. startScan and stopScan are synchronized, and the flags
 * are volatile because callbacks read them from other threads.
 */
package com.elmeno.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.NlsBleStatus;
import com.elmeno.ble.callback.NlsScanListener;
import com.elmeno.ble.util.NLogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scanning and scan-to-connect. In a plain scan every result goes to the listeners (with whether
 * the device was already seen in this scan). In a scan-to-connect scan only the target goes to
 * them, flagged with setScanConnectFindDevice(true): the device whose first manufacturer data,
 * read as text, starts with the match mac (the phone's mac in the connect code, without colons),
 * or with an appointed slave the device of that address. The scan then stops.
 */
public abstract class AbstractScanner {
    protected final NlsBleManager manager;
    protected final BluetoothAdapter bluetoothAdapter;
    private final List<NlsScanListener> scanListeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each address to the latest NlsBleDevice of the current scan; a repeat advertisement
     * replaces the entry, and the map is emptied on each startScan and on release.
     */
    private final Map<String, NlsBleDevice> scanDevices = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean scanning;
    private volatile boolean scanToConnect;
    private volatile boolean appointSlave;
    /**
     * An empty matchKey means no phone mac is set, and isTarget then never matches in match-mac
     * mode.
     */
    private volatile String matchKey = "";
    private volatile String appointSlaveMac = "";

    /**
     * Posted to the main handler for the configured period; it stops with listeners told, so a
     * timed-out scan looks like a normal stop.
     */
    private final Runnable scanPeriodEnd = new Runnable() {
        @Override
        public void run() {
            stopScan(false);
        }
    };

    public AbstractScanner(NlsBleManager manager, BluetoothAdapter bluetoothAdapter) {
        this.manager = manager;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    /** @return false when the platform refused to scan */
    protected abstract boolean performStartScan();

    protected abstract void performStopScan();

    public void addScanListener(NlsScanListener listener) {
        if (listener != null && !scanListeners.contains(listener)) {
            scanListeners.add(listener);
        }
    }

    public void removeScanListener(NlsScanListener listener) {
        scanListeners.remove(listener);
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isScanToConnect() {
        return scanToConnect;
    }

    public void disableScanToConnect() {
        scanToConnect = false;
    }

    public void setMatchMac(String phoneBtMac) {
        // Colons are removed so the key can be compared with advertisement text, e.g.
        // AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
        matchKey = phoneBtMac == null ? "" : phoneBtMac.replace(":", "");
    }

    public void setAppointSlaveMac(String mac) {
        appointSlaveMac = mac == null ? "" : mac;
    }

    public int getCurrentScanDeviceSize() {
        return scanDevices.size();
    }

    public void startScan(Context context, boolean scanToConnect) {
        startScan(context, scanToConnect, 0);
    }

    /**
     * @param appointSlaveScan 1 looks for the appointed slave mac, 0 for the match mac
     */
    public synchronized void startScan(Context context, boolean scanToConnect, int appointSlaveScan) {
        if (scanning) {
            // Stopping quietly first means listeners see no onScanStop between the old scan and
            // the new one.
            stopScan(true);
        }
        // Checked after the stop, so a restart on a disabled adapter still ends the old scan.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            notifyError(NlsBleStatus.ERR_BLUETOOTH_ADAPTER_DISABLED, "bluetooth adapter is disabled");
            return;
        }
        this.scanToConnect = scanToConnect;
        // Any value other than 1 selects match-mac mode.
        this.appointSlave = appointSlaveScan == 1;
        scanDevices.clear();
        if (!performStartScan()) {
            // scanning is still false here, so a later stopScan does nothing for this failed
            // attempt.
            this.scanToConnect = false;
            notifyError(NlsBleStatus.ERR_SCAN_FAILED, "start scan failed");
            return;
        }
        scanning = true;
        NLogUtil.i("scan started, scanToConnect: " + scanToConnect + ", appointSlave: " + appointSlave);
        for (NlsScanListener listener : scanListeners) {
            listener.onScanStart();
        }
        // A missing configuration or a period of 0 or less leaves the scan running until stopScan
        // or a scan-to-connect hit.
        long period = manager.getScanConfiguration() == null ? 0L : manager.getScanConfiguration().getScanPeriodMillis();
        if (period > 0) {
            handler.postDelayed(scanPeriodEnd, period);
        }
    }

    /**
     * @param quietly true stops without telling the listeners
     */
    public synchronized void stopScan(boolean quietly) {
        // The timer is removed before the scanning check, so a pending timer cannot fire after a
        // stop that finds no scan running.
        handler.removeCallbacks(scanPeriodEnd);
        if (!scanning) {
            return;
        }
        // Cleared before performStopScan, so results that arrive during the stop are dropped by
        // onDeviceFound.
        scanning = false;
        performStopScan();
        if (!quietly) {
            for (NlsScanListener listener : scanListeners) {
                listener.onScanStop();
            }
        }
    }

    public void onBluetoothOff() {
        // The platform has already ended the scan.
        scanToConnect = false;
        handler.removeCallbacks(scanPeriodEnd);
        if (scanning) {
            scanning = false;
            for (NlsScanListener listener : scanListeners) {
                listener.onScanStop();
            }
        }
    }

    public void release() {
        stopScan(true);
        scanToConnect = false;
        scanListeners.clear();
        scanDevices.clear();
    }

    protected void notifyError(int code, String message) {
        NLogUtil.e("scan error " + code + ": " + message);
        for (NlsScanListener listener : scanListeners) {
            listener.onScanError(code, message);
        }
    }

    /** Called by the subclasses for every advertisement received. */
    protected void onDeviceFound(BluetoothDevice bluetoothDevice, byte[] scanRecord, int rssi, ScanResult scanResult) {
        if (!scanning || bluetoothDevice == null) {
            return;
        }
        NlsBleDevice device = new NlsBleDevice(bluetoothDevice, scanRecord, rssi);
        device.setScanResult(scanResult);
        // put returns the previous entry, so a device advertising three times is reported as
        // false, true, true.
        boolean existed = scanDevices.put(device.getAddress(), device) != null;
        if (!scanToConnect) {
            for (NlsScanListener listener : scanListeners) {
                listener.onScanResult(device, existed);
            }
            return;
        }
        if (!isTarget(device)) {
            return;
        }
        NLogUtil.i("scan to connect found " + device);
        device.setScanConnectFindDevice(true);
        // Stopping first clears scanning, so later advertisements are dropped by the guard above
        // while listeners handle the hit.
        stopScan(false);
        // Listeners see isScanToConnect() still true for this result; the scan is then done.
        for (NlsScanListener listener : scanListeners) {
            listener.onScanResult(device, existed);
        }
        scanToConnect = false;
    }

    private boolean isTarget(NlsBleDevice device) {
        if (appointSlave) {
            // Case is ignored, so an appointed mac written in lower case still matches.
            return device.getAddress().equalsIgnoreCase(appointSlaveMac);
        }
        CustomScanRecord record = device.getScanRecord();
        SparseArray<byte[]> manufacturerData = record == null ? null : record.getManufacturerSpecificData();
        if (manufacturerData == null || manufacturerData.size() == 0 || matchKey.isEmpty()) {
            return false;
        }
        // valueAt(0) is the entry with the lowest company id, because SparseArray keeps its keys
        // sorted.
        byte[] data = manufacturerData.valueAt(0);
        // Decoded with the platform default charset.
        String text = data == null ? "" : new String(data);
        // A case-insensitive prefix test: key AABBCCDDEEFF matches text aabbccddeeff01, and text
        // shorter than the key never matches.
        return text.regionMatches(true, 0, matchKey, 0, matchKey.length());
    }
}
