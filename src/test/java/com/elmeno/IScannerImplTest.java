/*
 * Drives IScannerImpl and IDeviceImpl as a host would, against a ScannerStandIn under Robolectric.
 * The scanner reads a connect code built from the phone MAC, and the bonded broadcast then names
 * the scanner. The device side connects through the bound BluetoothLeService, and a battery query
 * broadcast returns the scanner's level. setUp turns on the phone radio, powers the scanner and
 * registers the service binder. tearDown releases the device and scanner objects first, then
 * powers the scanner off.
 */
package com.elmeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.elmeno.ble.BluetoothLeService;
import com.elmeno.ble.ElmenoBLE;
import com.elmeno.standin.ScannerStandIn;
import com.sf.wear.device.IDevice;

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
import java.util.concurrent.atomic.AtomicReference;

/** The host SDK's scanner and device interfaces, called as the host does, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IScannerImplTest {
    /**
     * Address given to the ScannerStandIn; the bonded broadcast's MAC extra must equal it.
     */
    private static final String SCANNER_MAC = "C4:7F:0E:12:34:56";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so each test gets fresh impl objects.
     */
    private final IScannerImpl iScanner = new IScannerImpl();
    private final IDeviceImpl iDevice = new IDeviceImpl();
    private ScannerStandIn scanner;

    @Before
    public void setUp() {
        ScannerStandIn.phoneRadioOn("11:22:33:44:55:66");
        scanner = new ScannerStandIn(SCANNER_MAC, "NLS-BS80", "SN2026121704");
        scanner.powerOn();
        // what the system hands a client binding BluetoothLeService
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Registers the real service's binder, so bindService calls for this component receive it
        // and IDeviceImpl can reach BluetoothLeService.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
    }

    @After
    public void tearDown() {
        // The host-side objects are released while the scanner is still powered.
        iDevice.release();
        iScanner.destroy();
        scanner.powerOff();
    }

    /**
     * Returns the newest broadcast with the given action, or null if none was sent; later matches
     * overwrite earlier ones as the whole list is scanned.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void scannerFoundByCodeIsConnectedAndQueried() throws Exception {
        iScanner.init(app, null);
        final AtomicReference<Bitmap> code = new AtomicReference<>();
        // Asks for a 300 by 300 image; the assert right after reads the result, so the callback
        // must run before generateQrCodeBitmap returns.
        iScanner.generateQrCodeBitmap(300, 300, code::set);
        assertNotNull(code.get());
        assertEquals(300, code.get().getWidth());
        // the text of the code image (no DataMatrix reader on the class path)
        Field ble = IScannerImpl.class.getDeclaredField("mElmenoBLE");
        ble.setAccessible(true);
        Field shown = ElmenoBLE.class.getDeclaredField("mac");
        shown.setAccessible(true);
        String phoneMac = (String) shown.get(ble.get(iScanner));
        // The code text is a fixed prefix, the phone MAC without colons, then a suffix after "|";
        // readConnectCode must return true.
        assertTrue(scanner.readConnectCode("@SETUPE1;WLSSBI" + phoneMac.replace(":", "") + "|a1B2"));
        // the scanner is found, then paired after the pauses ElmenoBLE takes in real time
        assertTrue(ScannerStandIn.waitUntil(() -> lastBroadcast(ElmenoBLE.deviceBonded) != null, 60000));
        assertEquals(SCANNER_MAC, lastBroadcast(ElmenoBLE.deviceBonded).getStringExtra(ElmenoBLE.MAC));

        iDevice.init(app);
        final AtomicReference<BluetoothDevice> connecting = new AtomicReference<>();
        // Only onConnect is recorded, and the assert after connect reads it, so this callback must
        // fire before connect returns.
        iDevice.connect(scanner.getDevice(), new IDevice.ConnectListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onConnect(BluetoothDevice device) {
                connecting.set(device);
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onDisconnect(BluetoothDevice device) {
            }
        }, "host", false);
        assertEquals(scanner.getDevice(), connecting.get());
        // The test waits for the services-discovered broadcast before it checks isConnected.
        assertTrue(ScannerStandIn.waitUntil(() -> lastBroadcast(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED) != null, 10000));
        assertTrue(iDevice.isConnected());

        // The level is set before the query, so the reply carries 42; it comes back as the string
        // "42" in EXTRA_DATA.
        scanner.setBattery(42);
        // The battery query is started by a broadcast action, not by a direct call.
        app.sendBroadcast(new Intent("sf.action.BLUETOOTH_QUERY_BATTERY"));
        assertTrue(ScannerStandIn.waitUntil(() -> lastBroadcast(BluetoothLeService.BATTERY_LEVEL_DATA) != null, 5000));
        assertEquals("42", lastBroadcast(BluetoothLeService.BATTERY_LEVEL_DATA).getStringExtra(BluetoothLeService.EXTRA_DATA));
    }
}
