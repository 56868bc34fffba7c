/*
 * Interface for the bonding component: init ties it to an NlsBleManager and release ends its use.
 * It creates bonds by device and removes them by address, filters devices through accept, and
 * reports to event observers and to an all-bonds-switched listener.
 */
package com.elmeno.ble.bond;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleEventObserver;
import com.elmeno.ble.NlsBleManager;

/**
 * Bonding of scanners: create and remove bonds, report bond changes.
 */
public interface IBondController {

    IBondController init(NlsBleManager manager);

    void release();

    void addBleEventObserver(NlsBleEventObserver observer);

    void removeBleEventObserver(NlsBleEventObserver observer);

    void createBond(NlsBleDevice device);

    boolean removeBond(String address);

    boolean accept(NlsBleDevice device);

    void setOnAllBondSucceedListener(BondController.OnAllBondSwitchSucceedListener listener);
}
