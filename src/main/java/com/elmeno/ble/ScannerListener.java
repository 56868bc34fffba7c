package com.elmeno.ble;

/**
 * Receives scanner events of the legacy facades (ElmenoScanner, BluetoothScanner).
 */
public interface ScannerListener {

    /**
     * @param action event name, one of the facade's action constants (SCAN_DATA, VERSION,
     *               BatteryLevel, DEVICE_CONNECT_STATE, ...)
     * @param data   event data, "" when there is none
     */
    void onScannerAction(String action, String data);
}
