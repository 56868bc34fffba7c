package com.elmeno.ble.util;

import android.app.Application;

/**
 * Gives the SDK the application object when no context was passed in.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @return the application, as registered with or found by the utilcode library
     */
    public static Application getApp() {
        return com.blankj.utilcode.util.Utils.getApp();
    }
}
