package com.elmeno.ble.entity;

import java.util.Arrays;
import java.util.UUID;

/**
 * A message from the connected device, passed to the running task's listener.
 */
public class BleMessage {

    public static final int TYPE_CHARACTERISTIC_READ = 3;
    /**
     * A notification: the payload is the value of the changed characteristic.
     */
    public static final int TYPE_CHARACTERISTIC_CHANGED = 4;

    private final int type;
    private final UUID characteristicUuid;
    private final byte[] payload;

    public BleMessage(int type, UUID characteristicUuid, byte[] payload) {
        this.type = type;
        this.characteristicUuid = characteristicUuid;
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "BleMessage{type=" + type + ", uuid=" + characteristicUuid + ", payload=" + Arrays.toString(payload) + '}';
    }
}
