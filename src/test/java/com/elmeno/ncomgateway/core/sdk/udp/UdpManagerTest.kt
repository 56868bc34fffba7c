/*
 * Checks that UdpManager sends a string as one datagram to the configured host and port, and that
 * the datagram leaves from the local port UdpManager reports.
 */
package com.elmeno.ncomgateway.core.sdk.udp

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class UdpManagerTest {

    @Test
    fun sendReachesServerFromLocalPort() {
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { server ->
            server.soTimeout = 5000
            UdpManager.setUdpConfig("127.0.0.1", server.localPort)
            UdpManager.sendBytesDataAsync("6901234567892")

            // 64 bytes holds the 13-character barcode; a longer datagram would be cut off at 64.
            val packet = DatagramPacket(ByteArray(64), 64)
            server.receive(packet)
            assertEquals("6901234567892", String(packet.data, 0, packet.length))
            // The source port matches getLocalPort, the same port NlsIpCommandHelperTest sends
            // commands to, so a peer replying to the sender reaches it.
            assertEquals(UdpManager.getLocalPort(), packet.port)
            UdpManager.release()
        }
    }
}
