/*
 * Checks whether a location provider is on and opens the system location settings. init on the
 * singleton stores the application in a static field, and the static check reads that field, so
 * init must run first.
 */
package com.taltalia.qvlib.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Location-service checks needed before reading the Wi-Fi name.
 */
public class QvWifiUtil {
    private static Application application;

    private QvWifiUtil() {
    }

    private static class SingletonHolder {
        private static final QvWifiUtil instance = new QvWifiUtil();
    }

    public static QvWifiUtil getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Application app) {
        application = app;
    }

    /**
     * True if the GPS or network location provider is on.
     */
    public static boolean CheckLocationService() {
        // Before init there is no context, so the check reports the service as off.
        if (application == null) {
            return false;
        }
        LocationManager lm = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void DisplayLocationSettingsRequest(Activity activity) {
        // Starts the system location settings screen. No result comes back, so the provider state
        // has to be checked again afterwards.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
