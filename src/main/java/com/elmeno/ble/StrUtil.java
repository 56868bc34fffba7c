package com.elmeno.ble;

import android.content.Context;

import com.elmeno.scanner.protocol.NlsCmdProtocol;

/**
 * Helpers of the legacy SDK.
 */
public class StrUtil {

    /**
     * Product line of this build, "elmeno" or "sf"; some scanner replies are read differently.
     */
    public static final String MANUFACTURER = "elmeno";

    private static final String SDK_VERSION = "ElmenoBleSdk V1.0.0";

    private StrUtil() {
    }

    /**
     * @return version text of the legacy SDK
     */
    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Reads the commands of a config file (EzsySet XML with Command elements).
     *
     * @return entries "name+value" without "@", separated by ";;"; "" when there are none
     */
    public static String getCommand(String filePath) {
        StringBuilder sb = new StringBuilder();
        for (String command : NlsCmdProtocol.parseCommandsFromConfigXml(filePath)) {
            if (command.length() > 0) {
                sb.append(command).append(";;");
            }
        }
        return sb.toString();
    }

    /**
     * @return screen height in pixels
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return the byte as unsigned value 0..255
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * @return the character of an ASCII code
     */
    public static char byteAsciiToChar(int ascii) {
        return (char) ascii;
    }
}
