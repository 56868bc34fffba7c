package com.elmeno.scanner.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

/**
 * General command processing  
 */
public class GeneralProtocolHelper {

    /**
     * Get actual data
     *
     * @param dataPack data packet
     * @return actual data
     */
    public static String parseRealValue(byte[] dataPack) {
        // Bytes are decoded with the platform default charset. Returns null whenever the CRC check
        // fails.
        byte[] realBytes = parseRealByteData(dataPack);
        if (realBytes == null) {
            return null;
        }
        return new String(realBytes);
    }

    /**
     * Get actual data (byte array)
     *
     * @param dataPack data packet
     * @return actual data
     */
    public static byte[] parseRealByteData(byte[] dataPack) {
        // The CRC check also guarantees realLen + 4 fits in the array, which keeps the indexing
        // below in range.
        boolean check = checkCrc32(dataPack);
        if (!check) {
            //crc verification fails
            return null;
        }
        // Bytes 2 and 3 hold the payload length big-endian, and the payload starts at byte 4.
        // Example: 0x01, 0x2C gives 256 + 44 = 300.
        int realLen = ((dataPack[2] & 0xFF) << 8) + (dataPack[3] & 0xFF);
        int pos = 4;

        //If the last byte bit exists and is not empty, it will not be intercepted.
        int lastIndex = pos + realLen - 1;
        // A single trailing 0x00 is dropped only when the payload is longer than one byte, so a
        // one-byte 0x00 payload is kept.
        if (realLen > 1 && (dataPack[lastIndex] & 0xFF) == 0) {//0x00
            realLen -= 1;//Remove the empty contents of the last byte
        }
        return extractBytes(dataPack, pos, realLen);
    }

    private static boolean checkCrc32(byte[] dataPack) {
        // At least five bytes are required before the length field and checksum are read.
        if (dataPack == null || dataPack.length <= 4) {
            return false;
        }
        int realLen = ((dataPack[2] & 0xFF) << 8) + (dataPack[3] & 0xFF);
        if (realLen + 4 > dataPack.length) {
            return false;
        }
        CRC32 checkSum = new CRC32();
        // The CRC covers the first realLen + 4 bytes, i.e. header, length field and payload. The
        // stored value is always read from the array's final four bytes.
        checkSum.update(dataPack, 0, realLen + 4);
        long value = checkSum.getValue();
        long checksum = getChecksum(dataPack);
        return (checksum == value) ? true : false;
    }

    /**
     * Masking with 0xFFFFFFFFL turns the signed int into the unsigned range CRC32.getValue()
     * returns, so the two compare equal.
     */
    private static long getChecksum(byte[] dataPack) {
        // CRC32 is stored big-endian in the last 4 bytes
        return ByteBuffer.wrap(dataPack, dataPack.length - 4, 4).order(ByteOrder.BIG_ENDIAN).getInt() & (0xFFFFFFFFL);
    }
    
    private static byte[] extractBytes(byte[] data, int start, int length) {
        byte[] newData = new byte[length];
        System.arraycopy(data, start, newData, 0, newData.length);
        return newData;
    }
}
