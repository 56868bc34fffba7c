/*
 * Checks the TCP output path against a loopback ServerSocket. TcpManager connects, a message sent
 * with the packet-header setting on reaches the server with a four-byte length in front, and bytes
 * the server writes back reach a registered observer. State is read from the TcpManager object, so
 * the test unregisters its observer and releases the manager before the sockets close.
 */
package com.elmeno.ncomgateway.core.sdk.tcp

import android.os.Looper
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.core.sdk.tcp.entity.MsgDataBean
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class TcpManagerTest {

    /**
     * Polls for up to 5 s, idling the main looper between checks so callbacks posted there run,
     * then asserts once more so a timeout fails here.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    @Test
    fun framedOutputReachesServerAndRepliesReachObservers() {
        // Port 0 picks a free port, and a backlog of 1 is enough for the single client.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            server.soTimeout = 5000
            val replies = LinkedBlockingQueue<String>()
            val observer = object : SocketActionAdapter() {
                override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData?) {
                    replies.add(String(data!!.bodyBytes))
                }
            }
            // The observer is registered before connecting so that no reply can arrive before it
            // is listening.
            TcpManager.registerObserver(observer)
            TcpManager.createTcpConnection("127.0.0.1", server.localPort)
            TcpManager.connect()
            server.accept().use { client ->
                waitFor { TcpManager.getConnectState() == TcpManager.CONNECTION_STATE_CONNECTED }

                // The header setting is switched on before the send, so this message goes out
                // framed.
                SettingsPreferenceManager.isIpDataFormatUsePacketHeader = true
                TcpManager.mManager!!.send(MsgDataBean("abc"))
                val framed = ByteArray(7)
                DataInputStream(client.getInputStream()).readFully(framed)
                // "abc" is 3 bytes, so the frame is the big-endian length 0, 0, 0, 3 followed by
                // a, b and c, 7 bytes in all; readFully blocks until all 7 have arrived.
                assertArrayEquals(byteArrayOf(0, 0, 0, 3, 'a'.code.toByte(), 'b'.code.toByte(), 'c'.code.toByte()), framed)

                // The reply is written with no header, and the observer's body is expected to be
                // the whole JSON text.
                client.getOutputStream().write("{\"id\":\"\",\"cmd\":\"beep\"}".toByteArray())
                waitFor { replies.isNotEmpty() }
                assertEquals("{\"id\":\"\",\"cmd\":\"beep\"}", replies.poll())

                TcpManager.unregisterObserver(observer)
                // After release the reported state must be DISCONNECTED, checked while the
                // accepted client is still open.
                TcpManager.release()
                assertEquals(TcpManager.CONNECTION_STATE_DISCONNECTED, TcpManager.getConnectState())
            }
        }
    }
}
