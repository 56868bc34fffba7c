package com.elmeno.ble;

import android.app.Activity;
import android.content.Intent;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service the BLE firmware updates run in (started by DfuServiceInitiator).
 */
public class DfuService extends DfuBaseService {

    /**
     * A tap on a DFU notification opens the host app's launcher screen; null when it has none.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
