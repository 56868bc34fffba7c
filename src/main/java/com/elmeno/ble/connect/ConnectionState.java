package com.elmeno.ble.connect;

/**
 * Inner state of a connection. NlsBleDevice parcels the ordinal, so keep the order.
 */
public enum ConnectionState {
    IDLE,
    CONNECTING,
    CONNECTED,
    SERVICE_DISCOVERED,
    DISCONNECTED
}
