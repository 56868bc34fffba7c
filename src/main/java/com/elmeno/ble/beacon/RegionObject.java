/*
 * Mutable record pairing a monitored region with its numeric id, which is used as the message code
 * of the region's exit timer, and with a flag telling whether an enter has been recorded and not
 * yet ended by an exit.
 */
package com.elmeno.ble.beacon;

public class RegionObject {
    // region
    private NlsBeaconRegion beaconRegion;
    private int regionId;
    // region --> status
    private boolean hasEntered;

    public RegionObject(NlsBeaconRegion beaconRegion, int regionId) {
        this.beaconRegion = beaconRegion;
        this.regionId = regionId;
    }

    public NlsBeaconRegion getBeaconRegion() {
        return beaconRegion;
    }

    public void setBeaconRegion(NlsBeaconRegion beaconRegion) {
        this.beaconRegion = beaconRegion;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public boolean isHasEntered() {
        return hasEntered;
    }

    public void setHasEntered(boolean hasEntered) {
        this.hasEntered = hasEntered;
    }
}
