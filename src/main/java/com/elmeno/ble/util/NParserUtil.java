/*
 * Turns Bluetooth devices, bond states, HID profile connection states and firmware update state
 * codes into fixed strings for log lines. Every method is static and keeps no state. Each switch
 * falls back to "UNKNOWN" for a value it does not list, so an unexpected code still logs instead
 * of throwing.
 */
package com.elmeno.ble.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

/**
 * Readable names of Bluetooth objects and states, for logs.
 */
public class NParserUtil {

    private NParserUtil() {
    }

    /**
     * @return "name[address]", "null" for no device
     */
    @SuppressWarnings("MissingPermission")
    public static String bluetoothDeviceToString(BluetoothDevice device) {
        // A null device gives the literal text "null" instead of throwing, so callers can log
        // whatever reference they hold.
        if (device == null) {
            return "null";
        }
        String name;
        // Reading the name can throw SecurityException when the Bluetooth connect permission is
        // not granted. The name then becomes null and the address is still printed.
        try {
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        // String concatenation prints a null name as "null", so a device whose name cannot be read
        // logs as "null[" followed by its address and "]".
        return name + "[" + device.getAddress() + "]";
    }

    /**
     * @param bondState BluetoothDevice.BOND_*
     */
    public static String bondStateToString(int bondState) {
        switch (bondState) {
            case BluetoothDevice.BOND_NONE:
                return "BOND_NONE";
            case BluetoothDevice.BOND_BONDING:
                return "BOND_BONDING";
            case BluetoothDevice.BOND_BONDED:
                return "BOND_BONDED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * @param state BluetoothProfile.STATE_* of the HID (input device) profile
     */
    public static String hidConnectStateToString(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "STATE_CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "STATE_DISCONNECTING";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * @param updateState firmware update state as sent by the update strategies
     */
    public static String updateStateToString(int updateState) {
        // Codes 0 through 11 each map to one name, so 4 gives "UPDATE_STARTED". Both 12 and -1
        // fall to the default "UNKNOWN".
        switch (updateState) {
            case 0:
                return "IDLE";
            case 1:
                return "DEVICE_CONNECTING";
            case 2:
                return "DEVICE_CONNECTED";
            case 3:
                return "UPDATE_STARTING";
            case 4:
                return "UPDATE_STARTED";
            case 5:
                return "DEVICE_DISCONNECTING";
            case 6:
                return "UPDATE_COMPLETED";
            case 7:
                return "UPDATE_ABORTED";
            case 8:
                return "UPDATE_FAILED";
            case 9:
                return "ENTER_OTA_MODE";
            case 10:
                return "SCAN_OTA_DEVICE";
            case 11:
                return "UPDATE_RETRY";
            default:
                return "UNKNOWN";
        }
    }
}
