/*
 * Checks that NlsBeaconManager reports a beacon advertised by a ScannerStandIn, with UUID, major,
 * minor, measured power and address unchanged. The advertisement is set before the scanner powers
 * on. tearDown stops the beacon scan, releases the BLE manager singleton and powers the scanner
 * off.
 */
package com.elmeno.ble.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elmeno.ble.NlsBleManager;
import com.elmeno.standin.ScannerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NlsBeaconManagerTest {
    private static final String SCANNER_MAC = "C4:7F:0E:12:34:56";

    private final NlsBeaconManager beacons = NlsBeaconManager.getInstance();
    private ScannerStandIn scanner;

    @After
    public void tearDown() {
        beacons.stopScan();
        NlsBleManager.getInstance().release();
        scanner.powerOff();
    }

    @Test
    public void beaconAdvertisedByScannerIsReported() {
        ScannerStandIn.phoneRadioOn("11:22:33:44:55:66");
        scanner = new ScannerStandIn(SCANNER_MAC, "NLS-BS80", "SN2026121705");
        UUID uuid = UUID.fromString("fda50693-a4e2-4fb1-afcf-c6eb07647825");
        // Major 10, minor 7 and measured power -59, each read back below.
        scanner.advertiseBeacon(uuid, 10, 7, -59);
        scanner.powerOn();
        final List<NlsBeaconDevice> found = new CopyOnWriteArrayList<>();

        beacons.init(RuntimeEnvironment.getApplication());
        beacons.addBeaconScanListener(found::add);
        beacons.startScan();

        assertTrue(ScannerStandIn.waitUntil(() -> !found.isEmpty(), 5000));
        NlsBeaconDevice beacon = found.get(0);
        // The reported UUID is lower-cased before the compare, since UUID.toString yields
        // lowercase.
        assertEquals(uuid.toString(), beacon.getUuid().toLowerCase());
        assertEquals(10, beacon.getMajor());
        assertEquals(7, beacon.getMinor());
        assertEquals(-59, beacon.getMeasuredPower());
        // The beacon's device address must be the scanner's own MAC.
        assertEquals(SCANNER_MAC, beacon.getDevice().getAddress());
    }
}
