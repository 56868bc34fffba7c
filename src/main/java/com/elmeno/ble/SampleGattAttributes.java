package com.elmeno.ble;

/**
 * GATT attributes of the Android BLE sample the legacy service started from.
 */
public class SampleGattAttributes {

    public static String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
}
