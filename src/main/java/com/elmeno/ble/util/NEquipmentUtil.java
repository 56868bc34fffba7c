package com.elmeno.ble.util;

import android.os.Build;

import java.util.Locale;

/**
 * Phone information, written to the log with the SDK details.
 */
public class NEquipmentUtil {

    private NEquipmentUtil() {
    }

    /**
     * @return phone brand
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * @return phone model
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * @return current system language, e.g. "zh"
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return Android release, e.g. "14"
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return API level as text
     */
    public static String getSystemVersionCode() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * @return device (industrial design) name
     */
    public static String getSystemDevice() {
        return Build.DEVICE;
    }

    /**
     * @return board name
     */
    public static String getDeviceBoand() {
        return Build.BOARD;
    }

    /**
     * @return manufacturer name
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }
}
