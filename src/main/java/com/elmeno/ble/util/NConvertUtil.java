package com.elmeno.ble.util;

import java.nio.charset.Charset;

/**
 * Conversions between bytes, hex strings and text. Text uses the platform charset (UTF-8 on
 * Android), as the callers' {@code new String(bytes)} does.
 */
public class NConvertUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private NConvertUtil() {
    }

    /**
     * @return upper-case hex without separators, "" for null or empty input
     */
    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        char[] ret = new char[bytes.length << 1];
        for (int i = 0, j = 0; i < bytes.length; i++) {
            ret[j++] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            ret[j++] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(ret);
    }

    /**
     * Parses hex digits into bytes; an odd length is read with a leading "0". Characters that are
     * not hex digits count as 0.
     *
     * @return the bytes, empty for null or empty input
     */
    public static byte[] hexString2Bytes(String hexString) {
        if (hexString == null || hexString.length() == 0) {
            return new byte[0];
        }
        String hex = hexString.length() % 2 != 0 ? "0" + hexString : hexString;
        byte[] ret = new byte[hex.length() >> 1];
        for (int i = 0; i < ret.length; i++) {
            int high = Character.digit(hex.charAt(i << 1), 16);
            int low = Character.digit(hex.charAt((i << 1) + 1), 16);
            ret[i] = (byte) ((Math.max(high, 0) << 4) | Math.max(low, 0));
        }
        return ret;
    }

    /**
     * Text to upper-case hex, e.g. "@WLSQCS" gives "40574C53514353".
     */
    public static String realString2HexString(String realString) {
        if (realString == null) {
            return "";
        }
        return bytes2HexString(realString.getBytes(Charset.defaultCharset()));
    }

    /**
     * Hex to text, e.g. "0D0A" gives "\r\n".
     */
    public static String hexString2RealString(String hexString) {
        return new String(hexString2Bytes(hexString), Charset.defaultCharset());
    }

    /**
     * Unsigned 16-bit value of two bytes, big-endian: {@code high} is the more significant byte.
     *
     * @param low  less significant byte
     * @param high more significant byte
     */
    public static int bytes2UInt16(byte low, byte high) {
        return (low & 0xff) + ((high & 0xff) << 8);
    }
}
