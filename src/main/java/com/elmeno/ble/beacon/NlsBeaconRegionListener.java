/*
 * Callbacks for entering, leaving and staying in monitored beacon regions.
 */
package com.elmeno.ble.beacon;

public interface NlsBeaconRegionListener {
    void onEnterBeaconRegion(NlsBeaconRegion region);

    void onExitBeaconRegion(NlsBeaconRegion region);

    void onStaySingleBeaconRegion(NlsBeaconDevice device);
}
