package com.elmeno.ble.observer;

import com.elmeno.ble.NlsBleDevice;

/**
 * Root of every SDK observer. Observable and the bond controller hold observers by this type.
 */
public interface EventObserver {

    void onBondStateChanged(NlsBleDevice device, int oldState, int newState);
}
