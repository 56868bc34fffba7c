package com.elmeno.ble;

import android.content.Context;

import com.elmeno.scanner.protocol.NlsCmdProtocol;

/**
 * Helpers of the legacy (v1) facades: the build's manufacturer, the legacy SDK version, config-file
 * commands and byte/char conversions.
 */
public class StrUtil {
    /** "elmeno" for this build; "sf" selects the host-SDK branches of the legacy classes. */
    public static String MANUFACTURER = "elmeno";

    private static final String SDK_VERSION = "1.0.0";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * The commands of a device config file (name + value, without "@"), joined by ";;".
     */
    public static String getCommand(String filePath) {
        return String.join(";;", NlsCmdProtocol.parseCommandsFromConfigXml(filePath));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static char byteAsciiToChar(int ascii) {
        return (char) ascii;
    }
}
