/*
 * Starts MainTabActivity with a ScannerStandIn already saved in the device repository, waits until
 * its BLE connection reaches SERVICE_DISCOVERED, then scans barcodes and checks where each one
 * goes. The tests cover broadcasts chosen by output mode, TCP, UDP and HTTP peers on loopback,
 * command broadcasts answered by result broadcasts, and JSON commands that arrive over TCP or as
 * an HTTP reply and make the scanner vibrate. Output settings are written through
 * SettingsPreferenceManager, either before start() or between two scans, and the next scan follows
 * them. setUp saves the scanner and releases the SDK so that start() connects again; tearDown ends
 * the activity, releases the SDK and powers the scanner off.
 */
package com.elmeno.ncomgateway.feature.main.view

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.connect.ConnectionState
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.app.ExportApp
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.core.model.entity.Device
import com.elmeno.ncomgateway.core.sdk.tcp.TcpManager
import com.elmeno.ncomgateway.core.sdk.udp.UdpManager
import com.elmeno.standin.LoopbackProxy
import com.elmeno.standin.ScannerStandIn
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.DataInputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

/**
 * Scan output, external commands and remote IP commands from the start (ExportApp, MainTabActivity),
 * with the scanner stand-in saved in the app and the output settings written as the Settings tab does.
 */
@RunWith(RobolectricTestRunner::class)
class ScanOutputTest {
    /**
     * This is a getter, so every access asks Robolectric for the current Application rather than
     * keeping one from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val loopback = InetAddress.getLoopbackAddress()
    private lateinit var scanner: ScannerStandIn
    /**
     * This is nullable because tearDown also runs when a test fails before start() has built the
     * activity.
     */
    private var controller: ActivityController<MainTabActivity>? = null

    @Before
    fun setUp() {
        ScannerStandIn.phoneRadioOn(PHONE_MAC)
        scanner = ScannerStandIn(SCANNER_MAC, "NLS-BS80", SERIAL)
        scanner.powerOn()
        scanner.pairedBefore()
        ExportApp.getInstance().deviceRepository.addDevice(
            Device(0, SCANNER_MAC, "NLS-BS80", null, 0, BluetoothDevice.BOND_BONDED, SERIAL, -1))
        // ExportApp started the SDK before the scanner was saved: the launcher starts it again
        NlsBleManager.getInstance().release()
        // Every test starts from these values: mode 3, which scanGoesOutByOutputMode shows to be
        // the fallback broadcast mode, TCP with an empty hostname, and the data format off. A test
        // changes only what it needs.
        SettingsPreferenceManager.outputMode = 3
        SettingsPreferenceManager.ipOutputProtocol = "TCP"
        SettingsPreferenceManager.ipOutputHostname = ""
        SettingsPreferenceManager.isIpDataFormatOpen = false
    }

    @After
    fun tearDown() {
        // The ?. chain skips the teardown when start() was never reached.
        controller?.pause()?.stop()?.destroy()
        NlsBleManager.getInstance().release()
        scanner.powerOff()
    }

    private fun start(): MainTabActivity {
        // The intent is a plain ACTION_MAIN without extras, so the activity opens on its default
        // tab.
        controller = Robolectric.buildActivity(MainTabActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        // Waits up to 10 s for the saved scanner's connection to report SERVICE_DISCOVERED. Each
        // scan, command and vibration check below starts from this state.
        assertTrue(ScannerStandIn.waitUntil({
            NlsBleManager.getInstance().getConnection(SCANNER_MAC)?.innerConnectionState == ConnectionState.SERVICE_DISCOVERED
        }, 10000))
        return controller!!.get()
    }

    /**
     * Retries scanner.scan(33, barcode) until it returns true or 5 s pass. Type 33 comes back in
     * the broadcast as SCAN_BARCODE_TYPE 33 with the name QR Code.
     */
    private fun scan(barcode: String) = assertTrue(ScannerStandIn.waitUntil({ scanner.scan(33, barcode) }, 5000))

    /**
     * Reads every broadcast sent so far and keeps those with the given action. Nothing clears the
     * list, so counts only grow within a test.
     */
    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    /**
     * Waits for at least count broadcasts with the action and then returns all of them, earlier
     * ones included, in the order they were sent.
     */
    private fun awaitBroadcast(action: String, count: Int): List<Intent> {
        assertTrue(ScannerStandIn.waitUntil({ broadcasts(action).size >= count }, 10000))
        return broadcasts(action)
    }

    /** Runs a blocking read off the main thread while the main looper goes on. */
    private fun <T> await(read: () -> T): T {
        // Each call gets its own single-thread executor. If the read does not finish within 10 s
        // the assertion fails, so future.get() is reached only once the result is ready.
        val future = Executors.newSingleThreadExecutor().submit(Callable(read))
        assertTrue(ScannerStandIn.waitUntil({ future.isDone }, 10000))
        return future.get()
    }

    /**
     * The condition is never true, so this simply waits out the given number of milliseconds.
     */
    private fun pause(millis: Long) = ScannerStandIn.waitUntil({ false }, millis)

    /**
     * Falls back to an empty string when the device has no alias, so the expected text never
     * contains null.
     */
    private val alias get() = scanner.device.alias ?: ""

    @Test
    fun scanGoesOutByOutputMode() {
        // Robolectric grants the app whatever its manifest asks for: an install that is no platform app lacks this one
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        // Indices of every requested permission except WRITE_SECURE_SETTINGS. Both the flags array
        // and the names array are filtered by these same indices, so they stay aligned entry for
        // entry.
        val keep = info.requestedPermissions!!.indices.filter { info.requestedPermissions!![it] != Manifest.permission.WRITE_SECURE_SETTINGS }
        info.requestedPermissionsFlags = keep.map { info.requestedPermissionsFlags!![it] }.toIntArray()
        info.requestedPermissions = keep.map { info.requestedPermissions!![it] }.toTypedArray()
        // Mode 2 is stored before start(), so the start-up check sees it while the permission is
        // missing.
        SettingsPreferenceManager.outputMode = 2
        start()
        // emulate key needs the platform permission: without it the start falls back to broadcast
        assertEquals(3, SettingsPreferenceManager.outputMode)

        // The app is running now, and each scan follows the mode stored at that moment: 1 sends
        // ACTION_FILL, 2 sends ACTION_EMULATE, and 3 sends the configured broadcast action.
        SettingsPreferenceManager.outputMode = 1
        scan("FILL-1")
        // This is the first scan in mode 1, so exactly one FILL broadcast exists and index 0 is
        // this one.
        assertEquals("FILL-1", awaitBroadcast("elmeno.action.senddata.ACTION_FILL", 1)[0].getStringExtra("SEND_DATA"))

        SettingsPreferenceManager.outputMode = 2
        scan("KEY-2")
        // Mode 2 works now even though start-up fell back from it; the permission check ran only
        // at start.
        assertEquals("KEY-2", awaitBroadcast("elmeno.action.senddata.ACTION_EMULATE", 1)[0].getStringExtra("SEND_DATA"))

        // Only the action, the result extra and the serial extra are renamed. DEVICE_NAME,
        // DEVICE_ADDRESS, SCAN_BARCODE_TYPE and SCAN_BARCODE_TYPE_NAME keep fixed keys, as the
        // assertions below show.
        SettingsPreferenceManager.broadcastOutputAction = "com.example.SCAN"
        SettingsPreferenceManager.broadcastOutputExtraResult = "CODE"
        SettingsPreferenceManager.broadcastOutputExtraSerialNumber = "SN"
        SettingsPreferenceManager.outputMode = 3
        scan("BROADCAST-3")
        val out = awaitBroadcast("com.example.SCAN", 1)[0]
        assertEquals("BROADCAST-3", out.getStringExtra("CODE"))
        assertEquals(alias, out.getStringExtra("DEVICE_NAME"))
        assertEquals(SCANNER_MAC, out.getStringExtra("DEVICE_ADDRESS"))
        assertEquals(SERIAL, out.getStringExtra("SN"))
        assertEquals(33, out.getIntExtra("SCAN_BARCODE_TYPE", 0))
        assertEquals("QR Code", out.getStringExtra("SCAN_BARCODE_TYPE_NAME"))
        // The FILL count is still 1, so the scans in modes 2 and 3 did not also send a fill
        // broadcast.
        assertEquals(1, broadcasts("elmeno.action.senddata.ACTION_FILL").size)
        // Writes these three broadcast names back, because later tests in the same JVM read the
        // same preferences.
        SettingsPreferenceManager.broadcastOutputAction = "com.elmeno.action.SCANNER_RESULT"
        SettingsPreferenceManager.broadcastOutputExtraResult = "SCAN_BARCODE1"
        SettingsPreferenceManager.broadcastOutputExtraSerialNumber = "SERIAL_NUMBER"
    }

    @Test
    fun ipOutputReachesLoopbackPeersRawOrFormatted() {
        // Each request is queued as a pair of method and data: the raw query string for GET, the
        // UTF-8 body for POST.
        val http = LinkedBlockingQueue<Pair<String, String>>()
        val httpServer = HttpServer.create(InetSocketAddress(loopback, 0), 0)
        httpServer.createContext("/scan") { exchange ->
            val data = if (exchange.requestMethod == "GET") exchange.requestURI.rawQuery
            else exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            http.add(exchange.requestMethod to data)
            // The length of 2 matches the two bytes of the {} body written next.
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("{}".toByteArray()) }
        }
        httpServer.start()
        try {
            // Port 0 on loopback lets the system pick a free port, which is then written into
            // ipOutputPort.
            ServerSocket(0, 1, loopback).use { server ->
                DatagramSocket(0, loopback).use { peer ->
                    SettingsPreferenceManager.outputMode = 5
                    SettingsPreferenceManager.ipOutputHostname = "127.0.0.1"
                    SettingsPreferenceManager.ipOutputPort = server.localPort.toString()
                    SettingsPreferenceManager.isIpDataFormatOpen = true
                    SettingsPreferenceManager.isIpDataFormatUsePacketHeader = true
                    SettingsPreferenceManager.dataFormatPrefix = "<"
                    SettingsPreferenceManager.dataFormatSuffix = ">"
                    SettingsPreferenceManager.dataFormatBarcodeField = "code"
                    SettingsPreferenceManager.dataFormatFieldAssignor = ":"
                    SettingsPreferenceManager.dataFormatFieldSeparator = ";"
                    start()

                    // TCP: connected at start, key/value text behind a length header
                    server.soTimeout = 5000
                    // accept() waits at most soTimeout, 5 s, for the app's connection.
                    server.accept().use { client ->
                        assertTrue(ScannerStandIn.waitUntil({ TcpManager.isConnect() }, 5000))
                        scan("TCP-1")
                        // With the header on, the body is preceded by a 4-byte big-endian length,
                        // which readInt reads; readFully then takes exactly that many bytes.
                        val body = await {
                            val input = DataInputStream(client.getInputStream())
                            ByteArray(input.readInt()).also { input.readFully(it) }
                        }
                        // The text is the prefix <, then the barcode under the configured name
                        // code, then device name, serial, address, type and type name, each
                        // written as name:value and followed by ;. The last field has no ; before
                        // the suffix >.
                        assertEquals("<code:TCP-1;DEVICE_NAME:$alias;SERIAL_NUMBER:$SERIAL;DEVICE_ADDRESS:$SCANNER_MAC;" +
                                "SCAN_BARCODE_TYPE:33;SCAN_BARCODE_TYPE_NAME:QR Code>", String(body))

                        // format and header off: the bare barcode
                        SettingsPreferenceManager.isIpDataFormatOpen = false
                        SettingsPreferenceManager.isIpDataFormatUsePacketHeader = false
                        scan("TCP-2")
                        // Without the header no length is sent, so the test reads exactly 5 bytes,
                        // the length of TCP-2.
                        val raw = await { ByteArray(5).also { DataInputStream(client.getInputStream()).readFully(it) } }
                        assertEquals("TCP-2", String(raw))
                    }

                    // UDP, chosen as the Settings tab does: the bare barcode
                    SettingsPreferenceManager.isIpDataFormatOpen = false
                    SettingsPreferenceManager.ipOutputProtocol = "UDP"
                    SettingsPreferenceManager.ipOutputPort = peer.localPort.toString()
                    // Applies the new protocol and the peer's port to UdpManager before the next
                    // scan.
                    UdpManager.updateUdpConfigAndStartListenPort()
                    scan("UDP-2")
                    // A 64-byte buffer holds UDP-2 with room to spare; packet.length then gives
                    // the received size.
                    val packet = DatagramPacket(ByteArray(64), 64)
                    peer.soTimeout = 5000
                    // receive() gives up after the peer's 5 s soTimeout, and await fails first if
                    // 10 s pass.
                    await { peer.receive(packet) }
                    assertEquals("UDP-2", String(packet.data, 0, packet.length))

                    // HTTP: the fields by name, as query (GET) or form (POST)
                    SettingsPreferenceManager.ipOutputProtocol = "http"
                    // Requests to this hostname are made inside LoopbackProxy.through with the
                    // local server's port, and the server's queue is where the test then looks for
                    // them.
                    SettingsPreferenceManager.ipOutputHostname = "scan-sink.test"
                    SettingsPreferenceManager.httpOutputRequestPathParam = "scan"
                    // Runs GET, then POST. Each scan is expected to queue exactly one request, and
                    // poll removes it, so the next round starts with an empty queue.
                    for (method in listOf("GET", "POST")) LoopbackProxy.through(httpServer.address.port) {
                        SettingsPreferenceManager.httpOutputRequestMethod = method
                        scan("HTTP-$method")
                        assertTrue(ScannerStandIn.waitUntil({ http.isNotEmpty() }, 10000))
                        val (sent, data) = http.poll()!!
                        assertEquals(method, sent)
                        // Splits on & and = and URL-decodes each value, so a GET query and a POST
                        // form parse the same way. The barcode arrives under code even though
                        // isIpDataFormatOpen is false, while the ; and : set earlier do not apply
                        // to HTTP.
                        val fields = data.split("&").associate {
                            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
                        }
                        assertEquals("HTTP-$method", fields["code"])
                        assertEquals(SERIAL, fields["SERIAL_NUMBER"])
                        assertEquals(SCANNER_MAC, fields["DEVICE_ADDRESS"])
                    }
                }
            }
        } finally {
            // stop(0) closes the server at once. The format fields are written back to an empty
            // prefix and suffix, SCAN_BARCODE, = and &, for later tests.
            httpServer.stop(0)
            SettingsPreferenceManager.dataFormatPrefix = ""
            SettingsPreferenceManager.dataFormatSuffix = ""
            SettingsPreferenceManager.dataFormatBarcodeField = "SCAN_BARCODE"
            SettingsPreferenceManager.dataFormatFieldAssignor = "="
            SettingsPreferenceManager.dataFormatFieldSeparator = "&"
        }
    }

    @Test
    fun externalCommandReachesScannerAndResultComesBack() {
        start()
        // Counts the RESULT broadcasts already consumed; send returns only the new ones and moves
        // this counter forward.
        var seen = 0
        fun send(address: String?, cmd: String?, results: Int): List<Intent> {
            // The command goes out as an app-wide broadcast. DEVICE_ADDRESS may be null, a single
            // address, or several joined by ; and a space.
            app.sendBroadcast(Intent("com.elmeno.nhub.action.SEND_CMD").putExtra("DEVICE_ADDRESS", address).putExtra("CMD", cmd))
            // The broadcast list keeps every earlier result, so the wait is for seen plus the new
            // count. For example, after 1 consumed and 2 expected, it waits for 3.
            val all = awaitBroadcast(RESULT, seen + results)
            return all.subList(seen, all.size).also { seen = all.size }
        }

        val one = send(SCANNER_MAC, "PACKAG0", 1).single()
        assertEquals(SCANNER_MAC, one.getStringExtra("DEVICE_ADDRESS"))
        assertEquals("PACKAG0", one.getStringExtra("CMD"))
        assertEquals(0, one.getIntExtra("STATUS", -1))
        // dataPackage goes 0, 1, 2 after PACKAG0, PACKAG1 and PACKAG2, so the digit in each
        // accepted command is what the scanner ends up holding.
        assertEquals(0, scanner.dataPackage)

        // Two addresses give two results, keyed by address. OTHER_MAC was never saved or powered
        // on and gets -4203, while SCANNER_MAC gets 0.
        val several = send("$SCANNER_MAC; $OTHER_MAC", "PACKAG1", 2).associateBy { it.getStringExtra("DEVICE_ADDRESS") }
        assertEquals(-4203, several[OTHER_MAC]!!.getIntExtra("STATUS", 0))
        assertEquals(0, several[SCANNER_MAC]!!.getIntExtra("STATUS", -1))
        assertEquals(1, scanner.dataPackage)

        // A null address still reaches the one connected scanner and produces a single result.
        assertEquals(0, send(null, "PACKAG2", 1).single().getIntExtra("STATUS", -1))
        assertEquals(2, scanner.dataPackage)

        // An empty command is answered with -5002, and dataPackage stays at 2.
        assertEquals(-5002, send(SCANNER_MAC, "", 1).single().getIntExtra("STATUS", 0))

        // the scanner refuses the value: no result text, still reported
        val refused = send(SCANNER_MAC, "PACKAG9", 1).single()
        // Status 0 and no RESULT extra, while dataPackage keeps the 2 set by PACKAG2.
        assertEquals(0, refused.getIntExtra("STATUS", -1))
        assertFalse(refused.hasExtra("RESULT"))
        assertEquals(2, scanner.dataPackage)
    }

    @Test
    fun remoteCommandRunsOnceOnTheScannerItNames() {
        ServerSocket(0, 1, loopback).use { server ->
            SettingsPreferenceManager.outputMode = 5
            SettingsPreferenceManager.ipOutputHostname = "127.0.0.1"
            SettingsPreferenceManager.ipOutputPort = server.localPort.toString()
            val activity = start()
            // the Settings tab watches the TCP link too
            activity.findViewById<View>(R.id.main_tv_settings)!!.performClick()
            server.soTimeout = 5000
            server.accept().use { client ->
                assertTrue(ScannerStandIn.waitUntil({ TcpManager.isConnect() }, 5000))
                // Four messages are sent: text that is not JSON, a command for OTHER_MAC, an empty
                // command for this scanner, and VIBRAT300 for this scanner. Only the last one may
                // vibrate.
                for (message in listOf("not json", "{\"id\":\"$OTHER_MAC\",\"cmd\":\"VIBRAT100\"}",
                        "{\"id\":\"$SCANNER_MAC\",\"cmd\":\"\"}", "{\"id\":\"$SCANNER_MAC\",\"cmd\":\"VIBRAT300\"}")) {
                    client.getOutputStream().write(message.toByteArray())
                    pause(300)
                }
                assertTrue(ScannerStandIn.waitUntil({ scanner.vibrateCount >= 1 }, 5000))
                // Waits 500 ms more, so a second vibration from any earlier message would be
                // counted before exactly 1 is asserted.
                pause(500)
                assertEquals(1, scanner.vibrateCount)
                assertEquals(300L, scanner.lastVibrateMillis)

                // There is no id, yet the command still reaches the only connected scanner, as the
                // count of 2 and the 200 ms show.
                client.getOutputStream().write("{\"cmd\":\"VIBRAT200\"}".toByteArray())
                assertTrue(ScannerStandIn.waitUntil({ scanner.vibrateCount == 2 }, 5000))
                assertEquals(200L, scanner.lastVibrateMillis)
            }
        }

        // HTTP: the reply to a scan is a command
        val httpServer = HttpServer.create(InetSocketAddress(loopback, 0), 0)
        httpServer.createContext("/cmd") { exchange ->
            val reply = "{\"id\":\"$SCANNER_MAC\",\"cmd\":\"VIBRAT400\"}".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        httpServer.start()
        try {
            SettingsPreferenceManager.ipOutputProtocol = "http"
            SettingsPreferenceManager.ipOutputHostname = "scan-sink.test"
            SettingsPreferenceManager.httpOutputRequestPathParam = "cmd"
            LoopbackProxy.through(httpServer.address.port) {
                scan("HTTP")
                // vibrateCount carries on from the TCP part, so 3 means exactly one more
                // vibration, triggered by the HTTP reply to the scan.
                assertTrue(ScannerStandIn.waitUntil({ scanner.vibrateCount == 3 }, 10000))
            }
            assertEquals(400L, scanner.lastVibrateMillis)
        } finally {
            httpServer.stop(0)
        }
    }

    private companion object {
        /**
         * OTHER_MAC never gets a ScannerStandIn or a saved device, so it is an address with no
         * connection.
         */
        const val PHONE_MAC = "11:22:33:44:55:66"
        const val SCANNER_MAC = "C4:7F:0E:12:34:56"
        const val OTHER_MAC = "C4:7F:0E:65:43:21"
        const val SERIAL = "SN2026121701"
        /**
         * The action of the broadcasts that answer SEND_CMD, one per addressed device.
         */
        const val RESULT = "com.elmeno.nhub.action.RECEIVE_CMD_RESULT"
    }
}
