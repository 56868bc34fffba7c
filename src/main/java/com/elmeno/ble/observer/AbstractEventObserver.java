package com.elmeno.ble.observer;

import com.elmeno.ble.NlsBleDevice;

import java.util.UUID;

/**
 * Empty bodies for the events NlsBleEventObserver and NlsBleDefaultEventObserver leave out.
 */
public abstract class AbstractEventObserver implements EventObserver {

    public void onCharacteristicChanged(NlsBleDevice device, UUID service, UUID characteristic, byte[] value) {
    }

    public void onConnectFailed(NlsBleDevice device, int errCode) {
    }
}
