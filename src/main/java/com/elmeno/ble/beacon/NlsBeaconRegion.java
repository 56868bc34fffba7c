package com.elmeno.ble.beacon;

import java.util.Locale;

/**
 * A region of iBeacons to monitor: one uuid, and a major and minor where -1 stands for any value.
 * Its identifier "uuid_major_minor" (uuid in upper case, as BeaconHelper reads it) is the key
 * NlsBeaconManager matches beacons against.
 */
public class NlsBeaconRegion {
    public static final int ANY = -1;

    private final String uuid;
    private final int major;
    private final int minor;

    public NlsBeaconRegion(String uuid, int major, int minor) {
        this.uuid = uuid == null ? null : uuid.toUpperCase(Locale.ROOT);
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return uuid + "_" + major + "_" + minor;
    }

    @Override
    public String toString() {
        return "NlsBeaconRegion{" + getIdentifier() + '}';
    }
}
