package com.elmeno.ble.update.onsemi;

import android.content.Context;

/**
 * Holds the context the onsemi update runs in and the peripheral selected for the update.
 */
public class OnsemiFotaPeripheralManagerImpl {
    private final Context context;
    private volatile OnsemiFotaPeripheralImpl selected;

    public OnsemiFotaPeripheralManagerImpl(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public OnsemiFotaPeripheralImpl getSelected() {
        return selected;
    }

    public void setSelected(OnsemiFotaPeripheralImpl selected) {
        this.selected = selected;
    }
}
