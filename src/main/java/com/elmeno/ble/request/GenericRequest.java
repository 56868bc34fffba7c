package com.elmeno.ble.request;

import java.util.Queue;
import java.util.UUID;

/**
 * A write (value split into MTU-sized packets) or a read of one characteristic.
 */
public class GenericRequest implements Request {
    public static final int TYPE_WRITE = 1;
    public static final int TYPE_READ = 2;

    public final int type;
    private final UUID service;
    private final UUID characteristic;
    public final byte[] value;
    public final int writeType;
    public final boolean writeDelay;
    public final WriteCharacteristicCallback callback;
    /**
     * Packets not written yet. Setting it to null drops them; the request then ends after the
     * packet in flight.
     */
    public volatile Queue<byte[]> remainQueue;

    public GenericRequest(int type, UUID service, UUID characteristic, byte[] value, int writeType,
                          boolean writeDelay, WriteCharacteristicCallback callback) {
        this.type = type;
        this.service = service;
        this.characteristic = characteristic;
        this.value = value;
        this.writeType = writeType;
        this.writeDelay = writeDelay;
        this.callback = callback;
    }

    @Override
    public UUID getService() {
        return service;
    }

    @Override
    public UUID getCharacteristic() {
        return characteristic;
    }
}
