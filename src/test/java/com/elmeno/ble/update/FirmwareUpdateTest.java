/*
 * Runs NlsBleManager.startUpdate with .bin, .efp, .fota and .zip files, and with a bin-plus-zip
 * pair, against a bonded ScannerStandIn in single-connect mode. setUp inits the manager, registers
 * an observer that records update states and progress, connects, and waits for service discovery.
 * Each test writes random bytes to a temporary file. It then checks the image the scanner
 * installed, or that DfuService was started for the bootloader address. Success is judged by
 * UPDATE_STATE_SUCCEED counts, a final progress of 100, or a matching start intent.
 */
package com.elmeno.ble.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.elmeno.ble.DfuService;
import com.elmeno.ble.NlsBleDefaultEventObserver;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.NlsReportHelper;
import com.elmeno.ble.common.NlsBleConfig;
import com.elmeno.ble.connect.ConnectionState;
import com.elmeno.scanner.entity.NlsFirmwareUpdateInfo;
import com.elmeno.standin.ScannerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * NlsBleManager.startUpdate with each kind of firmware file, against the scanner stand-in (single
 * connect mode, which the update strategies use).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirmwareUpdateTest {
    private static final String PHONE_MAC = "11:22:33:44:55:66";
    private static final String SCANNER_MAC = "C4:7F:0E:12:34:56";
    /**
     * Address that DFU start intents must target; it differs from SCANNER_MAC only in its last
     * byte.
     */
    private static final String DFU_MAC = "C4:7F:0E:12:34:57";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final NlsBleManager manager = NlsBleManager.getInstance();
    /**
     * SDK callbacks fill these lists while the tests poll them, hence CopyOnWriteArrayList.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private ScannerStandIn scanner;

    @Before
    public void setUp() {
        ScannerStandIn.phoneRadioOn(PHONE_MAC);
        scanner = new ScannerStandIn(SCANNER_MAC, "NLS-BS30", "SN2026121702");
        scanner.powerOn();
        // Bonded before init, so connect can go straight to GATT.
        scanner.pairedBefore();
        manager.init(RuntimeEnvironment.getApplication(), new NlsBleConfig.Builder().setSupportMultiConnect(false).build(), null);
        manager.registerBleEventObserver(new NlsBleDefaultEventObserver() {
            @Override
            public void onUpdateStateChanged(NlsFirmwareUpdateInfo info) {
                states.add(info.getUpdateState());
            }

            @Override
            public void onUpdateProgressChanged(NlsFirmwareUpdateInfo info) {
                progress.add(info.getProgress());
            }
        });
        // Single-connect mode, so the address-free getConnection() below returns this connection.
        manager.connect(SCANNER_MAC);
        assertTrue(ScannerStandIn.waitUntil(() -> manager.getConnection().getInnerConnectionState() == ConnectionState.SERVICE_DISCOVERED, 10000));
    }

    @After
    public void tearDown() {
        manager.release();
        scanner.powerOff();
    }

    /**
     * Random is seeded with the size, so a given size, say 3000, gives the same bytes on every
     * run; the content only has to round-trip.
     */
    private File firmware(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = folder.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Drains started-service intents until a DfuService start for the address appears; drained
     * intents are gone, so later calls see only newer starts.
     */
    private boolean dfuServiceStartedFor(String address) {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (DfuService.class.getName().equals(intent.getComponent().getClassName())
                    && address.equals(intent.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void binFileIsInstalledOnScanner() throws Exception {
        File bin = firmware("BS30_V1.1.0.bin", 3000);

        manager.startUpdate(bin.getPath());

        assertTrue(ScannerStandIn.waitUntil(() -> states.contains(NlsBleManager.UPDATE_STATE_SUCCEED), 60000));
        // The installed CPU image must match the file byte for byte.
        assertArrayEquals(Files.readAllBytes(bin.toPath()), scanner.getInstalledCpuImage());
        // The first recorded state must be STARTING, and the last progress value must be 100.
        assertEquals(Integer.valueOf(NlsBleManager.UPDATE_STATE_STARTING), states.get(0));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    @Test
    public void efpFileOfScannersProductIsInstalled() throws Exception {
        File efp = firmware("BS30-1200.efp", 2000);
        NlsReportHelper.getInstance().init(RuntimeEnvironment.getApplication()); // the host's start does this

        manager.startUpdate(efp.getPath());

        // once after the CPU image, once after the Bluetooth part (no BLE image in the file)
        assertTrue(ScannerStandIn.waitUntil(() -> Collections.frequency(states, NlsBleManager.UPDATE_STATE_SUCCEED) == 2, 60000));
        // Here the whole .efp file ends up as the CPU image.
        assertArrayEquals(Files.readAllBytes(efp.toPath()), scanner.getInstalledCpuImage());
    }

    @Test
    public void fotaFileIsSentToBootloader() throws Exception {
        File fota = firmware("ble.fota", 400);

        manager.startUpdate(fota.getPath());

        assertTrue(ScannerStandIn.waitUntil(() -> states.contains(NlsBleManager.UPDATE_STATE_SUCCEED), 60000));
        // A .fota file lands in the BLE image, not the CPU one.
        assertArrayEquals(Files.readAllBytes(fota.toPath()), scanner.getInstalledBleImage());
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    @Test
    public void composeUpdatesCpuThenStartsNordicDfu() throws Exception {
        File bin = firmware("BS30_V1.2.0.bin", 1500);
        File zip = firmware("ble.zip", 500);

        // Bin path first, zip second; once the DFU start is seen, the CPU image must already be
        // installed.
        manager.startUpdate(bin.getPath(), zip.getPath());

        assertTrue(ScannerStandIn.waitUntil(() -> dfuServiceStartedFor(DFU_MAC), 60000));
        assertArrayEquals(Files.readAllBytes(bin.toPath()), scanner.getInstalledCpuImage());
    }

    @Test
    public void zipFileStartsNordicDfuOnBootloader() throws Exception {
        File zip = firmware("ble.zip", 500);

        manager.startUpdate(zip.getPath());

        assertTrue(ScannerStandIn.waitUntil(() -> dfuServiceStartedFor(DFU_MAC), 30000));
        // ENTER_OTA and SCAN_DEVICE must both be recorded by the time the DFU start intent is
        // seen.
        assertTrue(states.contains(NlsBleManager.UPDATE_STATE_ENTER_OTA));
        assertTrue(states.contains(NlsBleManager.UPDATE_STATE_SCAN_DEVICE));
    }
}
