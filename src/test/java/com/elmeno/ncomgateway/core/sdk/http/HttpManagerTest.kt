/*
 * Checks that HttpManager sends one scan result as an HTTP request whose fields arrive as a GET
 * query or a POST form body. A local HttpServer records the method, the raw data and the requested
 * authority of each request into queues. The helper sets the method, sends, and pumps the main
 * looper until the server has a request. Settings name a host on port 8080 with the path scan/?,
 * and each method runs inside LoopbackProxy.through with the server's port.
 */
package com.elmeno.ncomgateway.core.sdk.http

import android.os.Looper
import com.elmeno.ble.NlsBleDevice
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.scanner.entity.NlsScanResult
import com.elmeno.standin.LoopbackProxy
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {

    /**
     * Splits an encoded query or form into decoded name-value pairs; limit 2 keeps any later "="
     * inside the value, and a pair with no "=" throws when destructured.
     */
    private fun fields(encoded: String): Map<String, String> = encoded.split("&").associate {
        val (k, v) = it.split("=", limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    /**
     * Idles the main looper between checks so work HttpManager posts there can run, and gives up
     * after 5 s; poll()!! then fails the test if no request came.
     */
    private fun request(method: String, requests: LinkedBlockingQueue<Pair<String, String>>): Pair<String, String> {
        SettingsPreferenceManager.httpOutputRequestMethod = method
        // The barcode 6901234567892 with length 13 and type EAN13, from device AA:BB:CC:DD:EE:01
        // with serial SN001, which the field checks below expect back.
        HttpManager.sendScanData(NlsScanResult("6901234567892", 13, "EAN13"), NlsBleDevice("AA:BB:CC:DD:EE:01"), "SN001")
        val end = System.currentTimeMillis() + 5000
        while (requests.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return requests.poll()!!
    }

    @Test
    fun scanDataGoesOutAsQueryOrForm() {
        val requests = LinkedBlockingQueue<Pair<String, String>>()
        val targets = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // A GET carries its data in the raw query and a POST in the body; both are kept encoded
        // for fields() to parse.
        server.createContext("/scan") { exchange ->
            val data = if (exchange.requestMethod == "GET") exchange.requestURI.rawQuery
            else exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            requests.add(exchange.requestMethod to data)
            // The authority shows which host the client asked for, which is checked against the
            // configured name.
            targets.add(exchange.requestURI.authority)
            // Each request gets a 200 with a JSON body holding an empty id and cmd.
            val reply = "{\"id\":\"\",\"cmd\":\"\"}".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        try {
            SettingsPreferenceManager.ipOutputProtocol = "http"
            // the host is reached through the test's server as its proxy; the TCP/UDP port stays out
            SettingsPreferenceManager.ipOutputHostname = "scan-sink.test"
            SettingsPreferenceManager.ipOutputPort = "8080"
            // This path makes the request URI start with /scan, the context the server handles.
            SettingsPreferenceManager.httpOutputRequestPathParam = "scan/?"

            // Both methods share the server and queues; each round polls its own request, so
            // nothing left over reaches the next round.
            for (method in listOf("GET", "POST")) LoopbackProxy.through(server.address.port) {
                val (sent, data) = request(method, requests)
                assertEquals(method, sent)
                assertEquals("scan-sink.test", targets.poll())
                val fields = fields(data)
                assertEquals("6901234567892", fields["SCAN_BARCODE"])
                assertEquals("AA:BB:CC:DD:EE:01", fields["DEVICE_ADDRESS"])
                assertEquals("SN001", fields["SERIAL_NUMBER"])
                assertEquals("EAN13", fields["SCAN_BARCODE_TYPE_NAME"])
                // Only presence is checked for the device name, since the device was built from an
                // address alone.
                assertNotNull(fields["DEVICE_NAME"])
            }
        } finally {
            // stop(0) shuts the server without waiting, and the finally block runs it even after a
            // failed assertion.
            server.stop(0)
        }
    }
}
