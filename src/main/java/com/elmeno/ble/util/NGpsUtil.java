package com.elmeno.ble.util;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Location (GPS) switch helpers: BLE scanning finds nothing while location is off.
 */
public class NGpsUtil {

    private NGpsUtil() {
    }

    /**
     * @return true when GPS or network location is on
     */
    public static boolean isOpen(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * For phones without a location settings page: turns location on directly when it is off.
     * This needs the system permission WRITE_SECURE_SETTINGS; without it the failure is logged.
     */
    @SuppressWarnings("deprecation")
    public static void checkAndOpenGpsForForbidGpsSettings(Context context) {
        if (context == null || isOpen(context)) {
            return;
        }
        try {
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            NLogUtil.i("open gps, now open: " + isOpen(context));
        } catch (Exception e) {
            NLogUtil.e("open gps failed: " + e.getMessage());
        }
    }
}
