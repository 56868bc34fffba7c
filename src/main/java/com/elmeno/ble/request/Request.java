package com.elmeno.ble.request;

import java.util.UUID;

/**
 * One GATT operation queued on a connection.
 */
public interface Request {

    UUID getService();

    UUID getCharacteristic();
}
