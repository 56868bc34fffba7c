package com.elmeno.ble.util;

/**
 * String helpers.
 */
public class NStringUtil {

    private NStringUtil() {
    }

    /**
     * Bytes as upper-case hex pairs separated by a space, for logs, e.g. "7E 01 30".
     *
     * @return the hex text, "" for null
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * @return the text after the first occurrence of {@code marker}, or {@code s} unchanged when
     * the marker is absent
     */
    public static String removeUpToAndIncluding(String s, String marker) {
        if (s == null || marker == null) {
            return s;
        }
        int index = s.indexOf(marker);
        return index < 0 ? s : s.substring(index + marker.length());
    }
}
