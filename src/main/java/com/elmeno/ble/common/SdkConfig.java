package com.elmeno.ble.common;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

/**
 * SDK-wide switches and timings.
 */
public class SdkConfig {

    /**
     * When a link drops with a connection timeout (-2008), try one reconnect and report the drop
     * only if the link is still down after {@link #DISCONNECT_DELAY_REPORT_TIMEOUT}.
     */
    public static boolean DISCONNECT_DELAY_REPORT_ENABLE = true;
    /**
     * Delay of that report, in ms; longer than the 1000 ms before the reconnect.
     */
    public static long DISCONNECT_DELAY_REPORT_TIMEOUT = 3000L;

    /**
     * Query the scanner's firmware log periodically after connecting.
     */
    public static boolean TIMING_QUERY_FIRMWARE_LOG_ENABLE = false;
    /**
     * Period of that query, in ms.
     */
    public static long TIMING_QUERY_FIRMWARE_LOG_PERIOD = 30000L;

    /**
     * Retries after a failed bond.
     */
    public static int RETRY_BOND_COUNT_LIMIT = 3;

    /**
     * Start the keep-alive foreground service at SDK init.
     */
    public static boolean needCreateAliveService = false;

    private static long writeWaitNotifyTimeout = 3000L;

    private SdkConfig() {
    }

    /**
     * @return how long a written command waits for the device's reply, in ms
     */
    public static long getWriteWaitNotifyTimeout() {
        return writeWaitNotifyTimeout;
    }

    /**
     * The scanners report the major class PERIPHERAL or UNCATEGORIZED.
     *
     * @return true for a device of one of these classes
     */
    @SuppressWarnings("MissingPermission")
    public static boolean isSupportBtMajorDeviceType(BluetoothDevice device) {
        if (device == null || device.getBluetoothClass() == null) {
            return false;
        }
        int major = device.getBluetoothClass().getMajorDeviceClass();
        return major == BluetoothClass.Device.Major.PERIPHERAL
                || major == BluetoothClass.Device.Major.UNCATEGORIZED;
    }
}
