/*
 * Checks that GeneralProtocolHelper returns a packet's payload only when the declared length fits
 * and the trailing CRC matches.
 */
package com.elmeno.scanner.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Data packets: 02, type, payload length (big-endian), payload, CRC32 of all before it.
 */
public class GeneralProtocolHelperTest {

    /**
     * Builds 4 header bytes, then the payload, then 4 CRC bytes. For example, "HELLO" gives 13
     * bytes.
     */
    private static byte[] packet(byte[] payload) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + payload.length + 4);
        buffer.put((byte) 0x02).put((byte) 0x00).putShort((short) payload.length).put(payload);
        CRC32 crc = new CRC32();
        // The CRC covers the header and payload only. putInt then stores it big-endian in the last
        // 4 bytes.
        crc.update(buffer.array(), 0, 4 + payload.length);
        buffer.putInt((int) crc.getValue());
        return buffer.array();
    }

    @Test
    public void payloadIsReturnedOnlyWhenCrcMatches() {
        assertEquals("HELLO", GeneralProtocolHelper.parseRealValue(packet("HELLO".getBytes(StandardCharsets.US_ASCII))));
        // one trailing 00 is dropped from a longer payload
        assertEquals("AB", GeneralProtocolHelper.parseRealValue(packet(new byte[]{'A', 'B', 0})));
        // A payload of only 00 keeps its byte.
        assertEquals(1, GeneralProtocolHelper.parseRealByteData(packet(new byte[]{0})).length);

        byte[] broken = packet("HELLO".getBytes(StandardCharsets.US_ASCII));
        // Flips one bit of the second payload byte, so the CRC no longer matches.
        broken[5] ^= 0x01;
        assertNull(GeneralProtocolHelper.parseRealValue(broken));
        // The declared length is 9, but only 1 byte follows the header.
        assertNull(GeneralProtocolHelper.parseRealValue(new byte[]{0x02, 0x00, 0x00, 0x09, 'A'}));
        assertNull(GeneralProtocolHelper.parseRealValue(new byte[]{0x02, 0x00, 0x00}));
    }
}
