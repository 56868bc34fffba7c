package com.elmeno.ble.protocol;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * GATT UUIDs the scanners use: the Nordic UART service for commands and scan data, and the
 * standard battery service.
 */
public class UuidManager {

    /**
     * Nordic UART service.
     */
    public static final UUID SERVICE_UUID_NORDIC_UART = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * UART RX: the phone writes commands here.
     */
    public static final UUID CHARACTERISTIC_UUID_NORDIC_UART_RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * UART TX: the scanner notifies replies and scan data here.
     */
    public static final UUID CHARACTERISTIC_UUID_NORDIC_UART_TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    /**
     * Battery service (0x180F).
     */
    public static final UUID SERVICE_UUID_BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    /**
     * Battery level (0x2A19).
     */
    public static final UUID CHARACTERISTIC_UUID_BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * Client characteristic configuration descriptor (0x2902), switches notifications.
     */
    public static final UUID DESCRIPTOR_UUID_CLIENT_CHARACTERISTIC_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private UuidManager() {
    }

    public static UUID getUartServiceUuid() {
        return SERVICE_UUID_NORDIC_UART;
    }

    /**
     * @return the write characteristic
     */
    public static UUID getUartRxCharacteristicUuid() {
        return CHARACTERISTIC_UUID_NORDIC_UART_RX;
    }

    /**
     * @return the notify characteristic
     */
    public static UUID getUartTxCharacteristicUuid() {
        return CHARACTERISTIC_UUID_NORDIC_UART_TX;
    }

    /**
     * @return true when the characteristic is the UART TX (notify) characteristic
     */
    public static boolean isNordicUartTxCharacteristic(BluetoothGattCharacteristic characteristic) {
        return characteristic != null && getUartTxCharacteristicUuid().equals(characteristic.getUuid());
    }
}
