/*
 * Receives each advertisement that was parsed as an iBeacon.
 */
package com.elmeno.ble.beacon;

public interface NlsBeaconScanListener {
    void onScanResult(NlsBeaconDevice device);
}
