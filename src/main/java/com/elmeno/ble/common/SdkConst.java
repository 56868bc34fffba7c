/*
 * Holds the SDK's numeric version code and its version name, which getSdkVersionName returns.
 */
package com.elmeno.ble.common;

/**
 * SDK version.
 */
public class SdkConst {

    public static final int SDK_VERSION_CODE = 10;
    public static final String SDK_VERSION_NAME = "1.1.0";

    private SdkConst() {
    }

    public static String getSdkVersionName() {
        return SDK_VERSION_NAME;
    }
}
