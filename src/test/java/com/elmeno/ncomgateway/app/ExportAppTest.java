package com.elmeno.ncomgateway.app;

import static org.junit.Assert.assertTrue;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.connect.Connection;
import com.elmeno.ble.connect.ConnectionState;
import com.elmeno.ncomgateway.core.model.entity.DeviceKt;
import com.elmeno.standin.ScannerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The app's start with a scanner saved by an earlier run: ExportApp hands the saved addresses to the SDK.
 * Robolectric has already created ExportApp (empty database) before the test body, so the test saves the
 * device as the app does after pairing, releases the SDK as a new process has none, and runs the start's
 * SDK step again (CoreApp.onCreate and MainTabActivity both call initSdk).
 */
@RunWith(RobolectricTestRunner.class)
public class ExportAppTest {
    private static final String SCANNER_MAC = "C4:7F:0E:12:34:57";

    private ScannerStandIn scanner;

    @After
    public void tearDown() {
        // The app's database outlives this test's Application in the JVM.
        ExportApp.Companion.getInstance().getDeviceDao().deleteDevices(Collections.singletonList(SCANNER_MAC));
        NlsBleManager.getInstance().release();
        if (scanner != null) {
            scanner.powerOff();
        }
    }

    @Test
    public void bootHandsSavedScannerToSdkAndReconnects() {
        ScannerStandIn.phoneRadioOn("11:22:33:44:55:67");
        scanner = new ScannerStandIn(SCANNER_MAC, "NLS-BS80", "SN2026121702");
        scanner.pairedBefore();
        scanner.powerOn();
        ExportApp app = ExportApp.Companion.getInstance();
        app.getDeviceRepository().addDevice(DeviceKt.asDevice(new NlsBleDevice(SCANNER_MAC)));

        NlsBleManager.getInstance().release();
        app.initSdk();

        NlsBleManager manager = NlsBleManager.getInstance();
        assertTrue(manager.getConnections().containsKey(SCANNER_MAC));
        assertTrue(ScannerStandIn.waitUntil(() -> {
            Connection c = manager.getConnection(SCANNER_MAC);
            return c != null && c.getInnerConnectionState() == ConnectionState.SERVICE_DISCOVERED;
        }, 10000));
    }
}
