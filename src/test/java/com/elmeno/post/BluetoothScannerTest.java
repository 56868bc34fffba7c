/*
 * Runs BluetoothScanner against a ScannerStandIn under Robolectric, with a bound
 * BluetoothLeService between them. setUp turns on the phone's radio and the scanner, registers the
 * service's binder for binding, and starts the facade. The facade's listener stores each event as
 * an "action=value" string. Each test then makes a call and polls that list, or the scanner's
 * recorded state, with waitUntil. waitUntil advances the main looper, which drives the scanner's
 * advertising and the binding callbacks.
 */
package com.elmeno.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.elmeno.ble.BluetoothLeService;
import com.elmeno.standin.ScannerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The older facade over BluetoothLeService, against the scanner stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothScannerTest {
    private static final String SCANNER_MAC = "C4:7F:0E:12:34:56";

    /**
     * Events are added from the radio thread and other threads while the test thread reads the
     * list, so it is copy-on-write.
     */
    private final List<String> actions = new CopyOnWriteArrayList<>();
    private ScannerStandIn scanner;
    private BluetoothScanner bluetoothScanner;

    @Before
    public void setUp() {
        // Runs before the scanner is built, so the phone starts with an empty bonded set.
        ScannerStandIn.phoneRadioOn("11:22:33:44:55:66");
        scanner = new ScannerStandIn(SCANNER_MAC, "NLS-BS80", "SN2026121703");
        // The scanner's tick is only posted here; it runs when waitUntil idles the main looper.
        scanner.powerOn();
        Application app = RuntimeEnvironment.getApplication();
        // what the system hands a client binding BluetoothLeService
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // A bindService call for this component now gets the binder of the service created above.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
        bluetoothScanner = new BluetoothScanner(app, (action, value) -> actions.add(action + "=" + value));
        assertTrue(bluetoothScanner.startService());
        // The service reference arrives through a binding callback on the main looper, so it is
        // only seen after the looper is idled.
        assertTrue(ScannerStandIn.waitUntil(() -> bluetoothScanner.getBluetoothLeService() != null, 1000));
    }

    @After
    public void tearDown() {
        bluetoothScanner.disconnect();
        bluetoothScanner.destroy();
        scanner.powerOff();
    }

    @Test
    public void connectBleReachesScannerAndCommandsAnswer() {
        // The call returns at once. The link state arrives later as SERVICE_STATE=1.
        assertEquals(0, bluetoothScanner.connectBle(SCANNER_MAC));
        assertTrue(ScannerStandIn.waitUntil(() -> actions.contains(BluetoothScanner.SERVICE_STATE + "=1"), 10000));

        bluetoothScanner.beep(2700, 100, 20);
        // The scanner records BEEPON values as frequency, milliseconds, volume, so the three
        // arguments must arrive in this order.
        assertTrue(ScannerStandIn.waitUntil(() -> "2700,100,20".equals(scanner.getLastBeep()), 5000));

        // setBattery also updates the battery characteristic of the live link, so the next read
        // gets 57.
        scanner.setBattery(57);
        bluetoothScanner.getBatteryLevel();
        assertTrue(ScannerStandIn.waitUntil(() -> actions.contains(BluetoothScanner.BatteryLevel + "=57"), 5000));

        // a flat scanner reports 0 %: the update stops at the battery check and says why
        scanner.setBattery(0);
        // The upgrade runs on its own thread so this thread can keep idling the looper. As a
        // daemon thread it cannot keep the JVM alive.
        Thread upgrade = new Thread(() -> bluetoothScanner.startFirmwareUpgrade("/sdcard/scanner.bin"));
        upgrade.setDaemon(true);
        upgrade.start();
        // each step of waitUntil sleeps at least 1 ms of real time: this waits over 8 s
        assertTrue(ScannerStandIn.waitUntil(() -> !upgrade.isAlive(), 80000));
        assertTrue(ScannerStandIn.waitUntil(() -> actions.contains(BluetoothScanner.ACTION_UPDATE_ABORTED + "=The battery is too low."), 1000));

        // 7E 01 "0000" "@PACKAG0" ";" 03
        assertEquals("TRUE", bluetoothScanner.transCommand("7E0130303030405041434B4147303B03"));
        // After this frame the scanner's PACKAG is 0, so its scans carry the bare barcode with no
        // symbology id byte.
        assertTrue(ScannerStandIn.waitUntil(() -> scanner.getDataPackage() == 0, 5000));
    }

    @Test
    public void startScannerConnectFindsScannerThatReadsCode() throws Exception {
        assertNotNull(bluetoothScanner.startScannerConnect());
        // the text of the code image (no DataMatrix reader on the class path)
        Field shown = BluetoothScanner.class.getDeclaredField("mac");
        shown.setAccessible(true);
        // With the colons removed the address is the 12-character form that readConnectCode
        // accepts. The scanner then advertises it.
        assertTrue(scanner.readConnectCode("@SETUPE1;WLSSBI" + ((String) shown.get(bluetoothScanner)).replace(":", "") + "|a1B2"));

        // This wait is longer because the scan, bond and GATT steps all come before the link is
        // up.
        assertTrue(ScannerStandIn.waitUntil(() -> actions.contains(BluetoothScanner.SERVICE_STATE + "=1"), 15000));
    }
}
