package com.elmeno.ble.bond;

import android.bluetooth.BluetoothDevice;

/**
 * A device's ACL link as recorded by BondController: state and the time it came up.
 */
public class DeviceAclInfo {
    private final BluetoothDevice device;
    private final int connectState;
    private final long timeMillis;

    public DeviceAclInfo(BluetoothDevice device, int connectState, long timeMillis) {
        this.device = device;
        this.connectState = connectState;
        this.timeMillis = timeMillis;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
