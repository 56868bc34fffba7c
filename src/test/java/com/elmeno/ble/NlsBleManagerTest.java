/*
 * Exercises NlsBleManager in multi-connect mode against a ScannerStandIn under Robolectric. It
 * covers reconnecting from saved addresses, drawing the connect code, scan-to-connect with
 * bonding, and re-bonding on a second scan. It also covers battery, command, firmware and config
 * queries, beep and vibrate, barcode delivery, disconnect and device removal. connectByScan is the
 * shared path most tests start from. A Recorder observer copies each callback into lists that the
 * tests poll with ScannerStandIn.waitUntil. The manager is a singleton, so tearDown releases it
 * before powering the scanner off, letting the next test init again.
 */
package com.elmeno.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.elmeno.ble.common.NlsBleConfig;
import com.elmeno.ble.connect.Connection;
import com.elmeno.ble.connect.ConnectionState;
import com.elmeno.scanner.entity.NlsDeviceConfigInfo;
import com.elmeno.scanner.entity.NlsFirmwareVersionInfo;
import com.elmeno.scanner.entity.NlsScanResult;
import com.elmeno.standin.ScannerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's jobs as the app uses them (multi-connect, bond before GATT), against the scanner
 * stand-in. A plain Application hosts the SDK, as the app's own start is not part of these jobs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NlsBleManagerTest {
    private static final String PHONE_MAC = "11:22:33:44:55:66";
    private static final String SCANNER_MAC = "C4:7F:0E:12:34:56";

    /**
     * The singleton is shared across tests; release in tearDown resets it for the next test's
     * init.
     */
    private final NlsBleManager manager = NlsBleManager.getInstance();
    /**
     * A new Recorder comes with each test instance, so every list starts empty.
     */
    private final Recorder recorder = new Recorder();
    private ScannerStandIn scanner;

    @Before
    public void setUp() {
        ScannerStandIn.phoneRadioOn(PHONE_MAC);
        scanner = new ScannerStandIn(SCANNER_MAC, "NLS-BS80", "SN2026121701");
        scanner.powerOn();
    }

    @After
    public void tearDown() {
        manager.release();
        scanner.powerOff();
    }

    /**
     * Builds a multi-connect config, inits with the given saved addresses (empty or null here) and
     * registers the recorder after init.
     */
    private void init(List<String> savedAddresses) {
        NlsBleConfig config = new NlsBleConfig.Builder().setSupportMultiConnect(true).build();
        manager.init(RuntimeEnvironment.getApplication(), config, savedAddresses);
        manager.registerBleEventObserver(recorder);
    }

    /**
     * Ready means a connection exists and has reached SERVICE_DISCOVERED; a null connection gives
     * false, so polling can start before connecting.
     */
    private boolean isReady(String address) {
        Connection connection = manager.getConnection(address);
        return connection != null && connection.getInnerConnectionState() == ConnectionState.SERVICE_DISCOVERED;
    }

    /**
     * True if any recorded change for SCANNER_MAC has the given state; past states stay in the
     * list, so passing states also match.
     */
    private boolean sawConnectionState(int state) {
        for (NlsBleDevice device : recorder.connectionChanges) {
            if (SCANNER_MAC.equals(device.getAddress()) && device.getConnectionState() == state) {
                return true;
            }
        }
        return false;
    }

    /** What ShowConnectCodeActivity does: show the code, scan; the scanner reads the code. */
    private Connection connectByScan() {
        // With an empty list there is no saved scanner to reconnect, so the connection has to come
        // from the scan.
        init(Collections.<String>emptyList());
        final AtomicReference<Bitmap> code = new AtomicReference<>();
        manager.generateConnectCodeBitmap(code::set);
        // The bitmap callback may arrive later, so its arrival is polled for up to 10 s.
        assertTrue(ScannerStandIn.waitUntil(() -> code.get() != null, 10000));
        // The fine scan starts after the code is drawn and before the scanner reads the code.
        manager.startFineScanToConnect();
        // The code text is a fixed prefix, the phone MAC without colons, then "|" and a suffix;
        // the rescan test uses a different suffix.
        assertTrue(scanner.readConnectCode("@WLSSBI" + PHONE_MAC.replace(":", "") + "|a1B2"));
        assertTrue(ScannerStandIn.waitUntil(() -> isReady(SCANNER_MAC), 15000));
        return manager.getConnection(SCANNER_MAC);
    }

    @Test
    public void initReconnectsSavedScanner() {
        // The scanner is marked as bonded already, so init can reconnect from the saved address
        // without the scan flow.
        scanner.pairedBefore();
        init(Collections.singletonList(SCANNER_MAC));
        assertTrue(ScannerStandIn.waitUntil(() -> isReady(SCANNER_MAC), 10000));
        // The connection-state callback is polled separately, since it may arrive after the inner
        // state is reached.
        assertTrue(ScannerStandIn.waitUntil(() -> sawConnectionState(NlsBleManager.CONNECTION_STATE_CONNECTED), 1000));
        assertTrue(manager.getConnections().containsKey(SCANNER_MAC));
    }

    @Test
    public void connectCodeBitmapIsDrawn() {
        init(null);
        final AtomicReference<Bitmap> code = new AtomicReference<>();
        manager.generateConnectCodeBitmap(code::set);

        assertTrue(ScannerStandIn.waitUntil(() -> code.get() != null, 10000));
        assertTrue(code.get().getWidth() > 0 && code.get().getHeight() > 0);
    }

    @Test
    public void scanToConnectFindsBondsAndConnects() {
        Connection connection = connectByScan();

        assertNotNull(connection);
        // Bonding is checked both on the scanner's device and in the recorded bond events.
        assertEquals(BluetoothDevice.BOND_BONDED, scanner.getDevice().getBondState());
        assertTrue(recorder.bondStates.contains(BluetoothDevice.BOND_BONDED));
        assertTrue(ScannerStandIn.waitUntil(() -> sawConnectionState(NlsBleManager.CONNECTION_STATE_CONNECTED), 1000));
        assertEquals(SCANNER_MAC, connection.getDevice().getAddress());
    }

    @Test
    public void rescanOfBondedScannerBondsAgainAndReconnects() {
        connectByScan();
        // Cleared so the asserts below see only bond events from the second scan.
        recorder.bondStates.clear();

        manager.startFineScanToConnect();
        assertTrue(scanner.readConnectCode("@WLSSBI" + PHONE_MAC.replace(":", "") + "|c3D4"));

        assertTrue(ScannerStandIn.waitUntil(() -> recorder.bondStates.contains(BluetoothDevice.BOND_BONDED), 15000));
        // BOND_NONE shows that the old bond was dropped before the new bond; it is checked once
        // BOND_BONDED has arrived.
        assertTrue(recorder.bondStates.contains(BluetoothDevice.BOND_NONE));
        assertTrue(ScannerStandIn.waitUntil(() -> isReady(SCANNER_MAC), 15000));
    }

    @Test
    public void batteryLevelReachesObservers() {
        Connection connection = connectByScan();

        scanner.setBattery(64);
        // The level is set before the query, so the reply carries 64; the result goes to the
        // observer, not to a callback.
        connection.queryBatteryLevel();

        assertTrue(ScannerStandIn.waitUntil(() -> !recorder.batteryLevels.isEmpty(), 10000));
        assertEquals(Integer.valueOf(64), recorder.batteryLevels.get(0).getResult());
    }

    @Test
    public void commandsRoundTrip() {
        Connection connection = connectByScan();

        final AtomicReference<NlsResult<String>> serial = new AtomicReference<>();
        // The serial query uses its own callback rather than the observer; the result must equal
        // the serial given to the ScannerStandIn constructor.
        connection.queryProductSerialNumber((cmd, result) -> serial.set(result));
        assertTrue(ScannerStandIn.waitUntil(() -> serial.get() != null, 10000));
        assertEquals("SN2026121701", serial.get().getResult());

        // A raw command string; its result reaches onNlsCmdReceived, and the scanner's data
        // package setting must then be 0.
        connection.sendNlsCmd("PACKAG0");
        // Waiting for a size of exactly 1 also requires that no second command result came in.
        assertTrue(ScannerStandIn.waitUntil(() -> recorder.cmdResults.size() == 1, 10000));
        assertTrue(recorder.cmdResults.get(0).retSucceed());
        assertEquals(0, scanner.getDataPackage());

        connection.queryFirmwareVersion();
        assertTrue(ScannerStandIn.waitUntil(() -> !recorder.firmwareVersions.isEmpty(), 10000));
        // Compared with the scanner's own CPU firmware string rather than with a literal.
        assertEquals(scanner.getCpuFirmware(), recorder.firmwareVersions.get(0).getResult().getCpuFirmwareVersion());

        connection.queryDeviceConfig();
        assertTrue(ScannerStandIn.waitUntil(() -> !recorder.configs.isEmpty(), 10000));
        // The config XML must show PACKAG at 0, so this query has to follow the sendNlsCmd above.
        assertTrue(recorder.configs.get(0).getResult().getConfigXml().contains("CommandName=\"PACKAG\" Value=\"0\""));
    }

    @Test
    public void beepAndVibrateReachScanner() {
        Connection connection = connectByScan();

        // 2700, 200L and 20 come back in that order as the beep text, and 300L as the vibrate
        // duration.
        connection.beepAndVibrate(2700, 200L, 20, 300L);

        // two commands, sent from the pool in either order
        assertTrue(ScannerStandIn.waitUntil(() -> scanner.getVibrateCount() == 1 && !scanner.getLastBeep().isEmpty(), 10000));
        assertEquals("2700,200,20", scanner.getLastBeep());
        assertEquals(300L, scanner.getLastVibrateMillis());
    }

    @Test
    public void barcodeReachesObservers() {
        connectByScan();

        // scan must return true, and type code 33 must reach the observer named "QR Code".
        assertTrue(scanner.scan(33, "HELLO-42"));

        assertTrue(ScannerStandIn.waitUntil(() -> !recorder.scans.isEmpty(), 10000));
        NlsScanResult result = recorder.scans.get(0);
        assertEquals("HELLO-42", result.getBarcode());
        assertEquals("QR Code", result.getBarcodeTypeName());
    }

    @Test
    public void scannerDisconnectReachesObservers() {
        connectByScan();

        // Dropping the link from the scanner side must reach observers as a DISCONNECTED change.
        scanner.powerOff();

        assertTrue(ScannerStandIn.waitUntil(() -> sawConnectionState(NlsBleManager.CONNECTION_STATE_DISCONNECTED), 10000));
    }

    @Test
    public void removeDeviceUnbonds() {
        connectByScan();

        // Removal must unbond and drop the manager's entry; getConnection is null right away, but
        // the bond state and its callback are polled.
        manager.removeDevice(SCANNER_MAC);

        assertTrue(ScannerStandIn.waitUntil(() -> scanner.getDevice().getBondState() == BluetoothDevice.BOND_NONE, 10000));
        assertNull(manager.getConnection(SCANNER_MAC));
        assertTrue(ScannerStandIn.waitUntil(() -> recorder.bondStates.contains(BluetoothDevice.BOND_NONE), 10000));
    }

    /**
     * Appends each callback to a CopyOnWriteArrayList, so the lists can grow from callback threads
     * while the test thread reads them.
     */
    private static final class Recorder extends NlsBleDefaultEventObserver {
        final List<NlsBleDevice> connectionChanges = new CopyOnWriteArrayList<>();
        final List<Integer> bondStates = new CopyOnWriteArrayList<>();
        final List<NlsResult<Integer>> batteryLevels = new CopyOnWriteArrayList<>();
        final List<NlsResult<Object>> cmdResults = new CopyOnWriteArrayList<>();
        final List<NlsScanResult> scans = new CopyOnWriteArrayList<>();
        final List<NlsResult<NlsFirmwareVersionInfo>> firmwareVersions = new CopyOnWriteArrayList<>();
        final List<NlsResult<NlsDeviceConfigInfo>> configs = new CopyOnWriteArrayList<>();

        @Override
        public void onFirmwareVersionReceived(NlsResult<NlsFirmwareVersionInfo> result) {
            firmwareVersions.add(result);
        }

        @Override
        public void onDeviceConfigReceived(NlsResult<NlsDeviceConfigInfo> result) {
            configs.add(result);
        }

        @Override
        public void onConnectionStateChanged(NlsBleDevice device) {
            connectionChanges.add(device);
        }

        @Override
        public void onBondStateChanged(NlsBleDevice device, int oldState, int newState) {
            // Only newState is kept; oldState is dropped.
            bondStates.add(newState);
        }

        @Override
        public void onBatteryLevelRead(NlsBleDevice device, NlsResult<Integer> result) {
            batteryLevels.add(result);
        }

        @Override
        public void onNlsCmdReceived(String cmd, NlsResult<Object> result) {
            cmdResults.add(result);
        }

        @Override
        public void onScanDataReceived(NlsBleDevice device, NlsScanResult result) {
            scans.add(result);
        }
    }
}
