package com.elmeno.ble.callback;

import com.elmeno.ble.NlsBleDevice;

/**
 * Scan events.
 */
public interface NlsScanListener {

    void onScanStart();

    /**
     * @param device    the device found
     * @param isExisted true when the device was already reported by this scan
     */
    void onScanResult(NlsBleDevice device, boolean isExisted);

    void onScanStop();

    void onScanError(int errorCode, String errorMsg);
}
