/*
 * Pins the hex helpers that packets are built and read with. Bytes print as uppercase two-digit
 * hex, lowercase hex text parses back to bytes, and null gives an empty result. Two bytes read as
 * an unsigned little-endian 16-bit value.
 */
package com.elmeno.ble.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Hex helpers the packets are built and read with.
 */
public class NConvertUtilTest {

    @Test
    public void hexConversions() {
        assertEquals("7E01FF00", NConvertUtil.bytes2HexString(new byte[]{0x7E, 0x01, (byte) 0xFF, 0x00}));
        assertEquals("", NConvertUtil.bytes2HexString(null));
        assertArrayEquals(new byte[]{0x7E, 0x01, (byte) 0xFF}, NConvertUtil.hexString2Bytes("7e01ff"));
        // an odd length gets a leading 0
        assertArrayEquals(new byte[]{0x01, 0x23}, NConvertUtil.hexString2Bytes("123"));
        assertArrayEquals(new byte[0], NConvertUtil.hexString2Bytes(null));
        // Each character becomes its byte in hex, and the reverse call gives the same text back.
        assertEquals("405152595053", NConvertUtil.realString2HexString("@QRYPS"));
        assertEquals("@QRYPS", NConvertUtil.hexString2RealString("405152595053"));
        // little-endian pair
        assertEquals(0x1234, NConvertUtil.bytes2UInt16((byte) 0x34, (byte) 0x12));
        // 0xFE low and 0xFF high give 65534, so the value is unsigned and is not sign-extended to
        // -2.
        assertEquals(0xFFFE, NConvertUtil.bytes2UInt16((byte) 0xFE, (byte) 0xFF));
    }
}
