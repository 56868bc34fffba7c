/*
 * Immutable holder of one iBeacon's uuid, major, minor and measured power, together with the
 * scanned device they were read from. getIdentifier builds the lookup key from the first three
 * fields.
 */
package com.elmeno.ble.beacon;

import com.elmeno.ble.NlsBleDevice;

/**
 * An iBeacon read from a scanned device's advertisement. Its identifier is "uuid_major_minor", the
 * key form NlsBeaconRegion uses.
 */
public class NlsBeaconDevice {
    private final NlsBleDevice device;
    private final String uuid;
    private final int major;
    private final int minor;
    private final int measuredPower;

    public NlsBeaconDevice(NlsBleDevice device, String uuid, int major, int minor, int measuredPower) {
        this.device = device;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
    }

    public String getIdentifier() {
        // Major 1 and minor 2 give "<uuid>_1_2". The uuid is used as given, without upper-casing,
        // so it equals a region's identifier only when it is already in upper case.
        return uuid + "_" + major + "_" + minor;
    }

    public NlsBleDevice getDevice() {
        return device;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    @Override
    public String toString() {
        return "NlsBeaconDevice{" +
                "device=" + device +
                ", uuid='" + uuid + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                ", measuredPower=" + measuredPower +
                '}';
    }
}
