/*
 * Runs the remote-command path against a ScannerStandIn. The manager connects to the scanner by
 * its address, and a loopback UDP socket then sends a JSON command whose id is that address to
 * UdpManager's listening port. The test waits for the scanner's data-package setting to reach 0.
 * Teardown releases UdpManager, then the manager, then powers the scanner off.
 */
package com.elmeno.ncomgateway.core.newland.helper

import android.app.Application
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.common.NlsBleConfig
import com.elmeno.ble.connect.ConnectionState
import com.elmeno.ncomgateway.core.sdk.udp.UdpManager
import com.elmeno.standin.ScannerStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * A remote command {id, cmd} arriving over UDP goes to the scanner whose address is the id.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NlsIpCommandHelperTest {
    private val manager = NlsBleManager.getInstance()
    private lateinit var scanner: ScannerStandIn

    @Before
    fun setUp() {
        // The phone's radio is switched on before the scanner powers on and before the manager is
        // initialised.
        ScannerStandIn.phoneRadioOn("11:22:33:44:55:66")
        scanner = ScannerStandIn(SCANNER_MAC, "NLS-BS80", "SN2026121701")
        scanner.powerOn()
    }

    @After
    fun tearDown() {
        UdpManager.release()
        manager.release()
        scanner.powerOff()
    }

    @Test
    fun udpCommandReachesTheAddressedScanner() {
        val app = RuntimeEnvironment.getApplication()
        scanner.pairedBefore()
        // Multi-connect is turned on and the scanner's address is handed to init, after which the
        // test waits up to 10 s for service discovery on that connection.
        manager.init(app, NlsBleConfig.Builder().setSupportMultiConnect(true).build(), listOf(SCANNER_MAC))
        assertTrue(ScannerStandIn.waitUntil({
            manager.getConnection(SCANNER_MAC)?.innerConnectionState == ConnectionState.SERVICE_DISCOVERED
        }, 10000))
        // The setting has to start non-zero, or the final wait for 0 would pass with no command
        // having arrived.
        assertTrue(scanner.dataPackage != 0)

        UdpManager.init(app)
        // Port 0 lets the system pick a free port; use closes the socket even when an assertion
        // fails.
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { remote ->
            UdpManager.setUdpConfig("127.0.0.1", remote.localPort)
            // The listener has to be running before the datagram is sent, because UDP drops a
            // packet that has no receiver.
            UdpManager.startListenLocalPort()
            val command = "{\"id\":\"$SCANNER_MAC\",\"cmd\":\"PACKAG0\"}".toByteArray()
            remote.send(DatagramPacket(command, command.size, InetAddress.getLoopbackAddress(), UdpManager.getLocalPort()))

            // Passing shows the command went to the scanner named by the id and was applied there.
            assertTrue(ScannerStandIn.waitUntil({ scanner.dataPackage == 0 }, 10000))
        }
    }

    private companion object {
        const val SCANNER_MAC = "C4:7F:0E:12:34:56"
    }
}
