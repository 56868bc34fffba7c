/*
 * Converts between byte arrays and upper-case hex text.
 */
package com.taltalia.qvlib.util;

/**
 * Byte array and hex string conversion, two hex chars per byte.
 */
public class QvDataUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops sign extension. Byte 0xA5 is -91, and (-91 >> 4) &
            // 0x0F is 10, which gives "A5".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] hextoBytes(String hex) {
        // An odd-length string loses its last digit, and non-hex characters make parseInt throw.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
