/*
 * Formats bytes as upper-case hex, either as one unbroken string or as a multi-line log dump. Both
 * use the HEX_DIGITS lookup, writing the high nibble and then the low nibble of each byte. Each
 * dump line starts with an 8-digit offset from toHexString(int) and ends with the printable
 * characters added by appendAscii.
 */
package com.elmeno.ble;

/**
 * Hex formatting of byte buffers.
 */
public class HexDump {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private HexDump() {
    }

    /**
     * Multi-line dump for logs: per 16 bytes the offset, the bytes in hex and their ASCII.
     */
    public static String dumpHexString(byte[] array) {
        if (array == null) {
            return "null";
        }
        return dumpHexString(array, 0, array.length);
    }

    public static String dumpHexString(byte[] array, int offset, int length) {
        StringBuilder result = new StringBuilder();
        byte[] line = new byte[16];
        int lineIndex = 0;

        result.append("\n0x").append(toHexString(offset));
        for (int i = offset; i < offset + length; i++) {
            // A full line is flushed only when a further byte arrives, so the last line is closed
            // after the loop.
            if (lineIndex == 16) {
                appendAscii(result, line, 16);
                result.append("\n0x").append(toHexString(i));
                lineIndex = 0;
            }
            byte b = array[i];
            // A byte shifted with >>> is first promoted to a sign-extended int, so the mask keeps
            // only the high nibble; for example, 0xA5 gives 'A' and then '5'.
            result.append(' ').append(HEX_DIGITS[(b >>> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
            line[lineIndex++] = b;
        }
        // A short last line gets three spaces per missing byte so its ASCII column lines up. An
        // empty range gives only the offset, full padding and no characters.
        if (lineIndex != 16) {
            for (int i = lineIndex; i < 16; i++) {
                result.append("   ");
            }
        }
        appendAscii(result, line, lineIndex);
        return result.toString();
    }

    private static void appendAscii(StringBuilder result, byte[] line, int count) {
        result.append("  ");
        for (int i = 0; i < count; i++) {
            char c = (char) line[i];
            // Only characters strictly between space and '~' are shown. Space, '~' and negative
            // bytes, which the char cast turns into large values, all print as '.'.
            result.append(c > ' ' && c < '~' ? c : '.');
        }
    }

    /**
     * @return the bytes as upper-case hex without separators
     */
    public static String toHexString(byte[] array) {
        return toHexString(array, 0, array.length);
    }

    public static String toHexString(byte[] array, int offset, int length) {
        // The buffer holds exactly two characters per byte, and a range past the end of the array
        // throws.
        char[] buf = new char[length * 2];
        int bufIndex = 0;
        for (int i = offset; i < offset + length; i++) {
            byte b = array[i];
            buf[bufIndex++] = HEX_DIGITS[(b >>> 4) & 0x0F];
            buf[bufIndex++] = HEX_DIGITS[b & 0x0F];
        }
        return new String(buf);
    }

    /**
     * @return the int as 8 upper-case hex digits
     */
    public static String toHexString(int i) {
        return String.format("%08X", i);
    }
}
