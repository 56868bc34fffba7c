package com.elmeno.ble.request;

/**
 * Outcome of a write request: every packet written, or the failure (an NlsBleStatus code).
 */
public interface WriteCharacteristicCallback {

    void onCharacteristicWrite(Request request, byte[] value);

    void onRequestFailed(Request request, int failType, Object extra);
}
