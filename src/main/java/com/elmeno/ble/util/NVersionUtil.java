package com.elmeno.ble.util;

import android.os.Build;

/**
 * Android version checks.
 */
public class NVersionUtil {

    private NVersionUtil() {
    }

    /**
     * @return true on Android 6.0 (API 23) and later
     */
    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
