package com.elmeno.ble;

/**
 * GATT attribute UUIDs of the standard Bluetooth profiles the legacy service knows.
 */
public class SampleGattAttributes {
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
}
