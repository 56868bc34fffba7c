package com.elmeno.ble.entity;

import java.util.Arrays;

/**
 * A message from the connected device, passed to the running task's listener.
 */
public class BleMessage {

    /**
     * A notification: the payload is the value of the changed characteristic.
     */
    public static final int TYPE_CHARACTERISTIC_CHANGED = 4;

    private final int type;
    private final byte[] payload;

    public BleMessage(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "BleMessage{type=" + type + ", payload=" + Arrays.toString(payload) + '}';
    }
}
