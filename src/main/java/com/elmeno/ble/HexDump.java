package com.elmeno.ble;

/**
 * Hex text of byte arrays for logs and hex-string commands.
 */
public class HexDump {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex with no separators, e.g. {0x7E, 0x01} gives "7E01".
     */
    public static String toHexString(byte[] array) {
        return toHexString(array, 0, array.length);
    }

    public static String toHexString(byte[] array, int offset, int length) {
        char[] buf = new char[length * 2];
        for (int i = 0; i < length; i++) {
            byte b = array[offset + i];
            buf[i * 2] = HEX_DIGITS[(b >>> 4) & 0x0F];
            buf[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(buf);
    }

    /**
     * Lines of 16 bytes: the offset, the bytes in hex, then the printable characters.
     */
    public static String dumpHexString(byte[] array) {
        StringBuilder result = new StringBuilder();
        for (int line = 0; line < array.length; line += 16) {
            int end = Math.min(line + 16, array.length);
            result.append(String.format("\n0x%08X ", line));
            StringBuilder text = new StringBuilder();
            for (int i = line; i < end; i++) {
                result.append(HEX_DIGITS[(array[i] >>> 4) & 0x0F]).append(HEX_DIGITS[array[i] & 0x0F]).append(' ');
                text.append(array[i] >= 0x20 && array[i] < 0x7F ? (char) array[i] : '.');
            }
            for (int i = end; i < line + 16; i++) {
                result.append("   ");
            }
            result.append(text);
        }
        return result.toString();
    }
}
