package com.elmeno.ncomgateway.feature.test.test

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.connect.ConnectionState
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.app.ExportApp
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.core.model.entity.Device
import com.elmeno.ncomgateway.feature.main.view.MainTabActivity
import com.elmeno.standin.ScannerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The Test tab shows what arrives on the output broadcast; Clear and the auto-clear empty it. */
@RunWith(RobolectricTestRunner::class)
class ScanTestFragmentTest {
    private lateinit var scanner: ScannerStandIn
    private lateinit var controller: ActivityController<MainTabActivity>
    private lateinit var text: EditText

    @Before
    fun setUp() {
        ScannerStandIn.phoneRadioOn("11:22:33:44:55:66")
        scanner = ScannerStandIn(SCANNER_MAC, "NLS-BS80", "SN2026121701")
        scanner.powerOn()
        scanner.pairedBefore()
        ExportApp.getInstance().deviceRepository.addDevice(
            Device(0, SCANNER_MAC, "NLS-BS80", null, 0, BluetoothDevice.BOND_BONDED, "SN2026121701", -1))
        // ExportApp started the SDK before the scanner was saved: the launcher starts it again
        NlsBleManager.getInstance().release()
        SettingsPreferenceManager.outputMode = 3
        SettingsPreferenceManager.ipOutputHostname = ""

        controller = Robolectric.buildActivity(MainTabActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        controller.get().findViewById<View>(R.id.main_tv_test)!!.performClick()
        assertTrue(ScannerStandIn.waitUntil({
            NlsBleManager.getInstance().getConnection(SCANNER_MAC)?.innerConnectionState == ConnectionState.SERVICE_DISCOVERED
        }, 10000))
        text = controller.get().findViewById(R.id.et_scanner_text)!!
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        NlsBleManager.getInstance().release()
        scanner.powerOff()
    }

    @Test
    fun scanShowsWithNameAndTypeAndClearEmptiesIt() {
        assertTrue(ScannerStandIn.waitUntil({ scanner.scan(33, "HELLO-42") }, 5000))
        val alias = scanner.device.alias ?: ""
        assertTrue(ScannerStandIn.waitUntil({ text.text.toString() == "HELLO-42 ($alias;33;QR Code)\n" }, 10000))

        controller.get().findViewById<View>(R.id.bt_clear)!!.performClick()
        assertEquals("", text.text.toString())

        // on the Devices tab while another screen covers the app, then back on this tab: a scan
        // still shows once
        controller.get().findViewById<View>(R.id.main_tv_device)!!.performClick()
        controller.pause().resume()
        controller.get().findViewById<View>(R.id.main_tv_test)!!.performClick()
        assertTrue(ScannerStandIn.waitUntil({ scanner.scan(33, "HELLO-43") }, 5000))
        assertTrue(ScannerStandIn.waitUntil({ text.text.isNotEmpty() }, 10000))
        ScannerStandIn.waitUntil({ false }, 1000)
        assertEquals("HELLO-43 ($alias;33;QR Code)\n", text.text.toString())
    }

    /** A line is added as a received scan is, below `lines` lines, the view scrolled to the newest. */
    private fun arrive(lines: Int, line: String) {
        text.setText("line\n".repeat(lines))
        text.setSelection(text.length())
        shadowOf(Looper.getMainLooper()).idle()
        text.append(line)
    }

    @Test
    fun textClearsItselfOnceScrolledFourHeightsDown() {
        val looper = shadowOf(Looper.getMainLooper())
        val linesPerHeight = text.measuredHeight / text.lineHeight
        arrive(4 * linesPerHeight, "A\n")
        looper.idle()
        assertTrue(text.text.endsWith("line\nA\n"))

        arrive(6 * linesPerHeight, "B\n")
        for (i in 0 until 50) {
            if (text.text.isEmpty()) break
            looper.runOneTask()
        }
        assertEquals("", text.text.toString())
        // as the next frame does on a device: the emptied view scrolls back to the top
        text.scrollTo(0, 0)
    }

    private companion object {
        const val SCANNER_MAC = "C4:7F:0E:12:34:56"
    }
}
