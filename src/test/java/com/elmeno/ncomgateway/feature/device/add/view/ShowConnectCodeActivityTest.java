/*
 * Drives linking a scanner from the Devices tab. The title bar's right text opens
 * ShowConnectCodeActivity for a result, and the ScannerStandIn reads the connect code that the log
 * shows was generated. The test waits for the screen to finish with RESULT_OK, for the device to
 * be saved with its serial number, and for the list to show one connected row named after the
 * scanner. Setup grants the permissions, marks BLE as present, powers the radio and scanner, and
 * starts MainTabActivity as the launcher; teardown removes every saved device.
 */
package com.elmeno.ncomgateway.feature.device.add.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elmeno.ble.NlsBleManager;
import com.elmeno.ncomgateway.R;
import com.elmeno.ncomgateway.app.ExportApp;
import com.elmeno.ncomgateway.core.model.entity.Device;
import com.elmeno.ncomgateway.feature.device.manage.view.fragment.DeviceManageFragment;
import com.elmeno.ncomgateway.feature.main.view.MainTabActivity;
import com.elmeno.standin.ScannerStandIn;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job: add a scanner from the Devices tab (scan to connect), and the device limit. */
@RunWith(RobolectricTestRunner.class)
public class ShowConnectCodeActivityTest {
    /**
     * The phone and scanner addresses must differ, since each names a separate radio in the test.
     */
    private static final String PHONE_MAC = "11:22:33:44:55:66";
    private static final String SCANNER_MAC = "C4:7F:0E:12:34:56";

    private ScannerStandIn scanner;
    private ActivityController<MainTabActivity> main;

    @Before
    public void setUp() {
        // The log is cleared so that shownConnectCode, which takes the first match, can only find
        // a code made in this test.
        ShadowLog.clear();
        // The permissions are granted up front so the app's permission checks pass without any
        // prompt being answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
        // With this flag set, a check for FEATURE_BLUETOOTH_LE reports it present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The radio and scanner are switched on before MainTabActivity is built, so they are
        // already on when the activity starts.
        ScannerStandIn.phoneRadioOn(PHONE_MAC);
        scanner = new ScannerStandIn(SCANNER_MAC, "NLS-BS80", "SN2026121701");
        scanner.powerOn();
        main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    @After
    public void tearDown() {
        scanner.powerOff();
        // The activity is destroyed before the SDK singleton is released.
        main.destroy();
        NlsBleManager.getInstance().release();
        // the database outlives the test's Application
        ExportApp app = ExportApp.Companion.getInstance();
        // Every stored address is collected, not only SCANNER_MAC, so any row saved during the
        // test is removed.
        List<String> saved = new ArrayList<>();
        for (Device device : app.deviceRepository.getDeviceList()) {
            saved.add(device.getAddress());
        }
        app.deviceDao.deleteDevices(saved);
    }

    private DeviceManageFragment devices() {
        // Looks through the activity's attached fragments for the Devices tab and fails the test
        // if it is not there.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceManageFragment) {
                return (DeviceManageFragment) f;
            }
        }
        throw new AssertionError("no Devices tab");
    }

    /** The connect code's text as the SDK made it for the image on screen. */
    private static String shownConnectCode() {
        // Captures the text after "connectCode cmd: " up to the first whitespace; it must start
        // with @.
        Pattern code = Pattern.compile("connectCode cmd: (@\\S+)");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = code.matcher(item.msg);
            if (m.find()) {
                return m.group(1);
            }
        }
        throw new AssertionError("no connect code generated");
    }

    @Test
    public void linkDeviceScansBondsConnectsAndSaves() {
        View root = devices().requireView();
        // The tap starts ShowConnectCodeActivity for a result, which Robolectric records instead
        // of launching.
        root.findViewById(R.id.core_tv_right_text).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(ShowConnectCodeActivity.class.getName(), started.intent.getComponent().getClassName());

        // Since the recorded intent is not launched, the test builds the screen from it.
        ActivityController<ShowConnectCodeActivity> add = Robolectric.buildActivity(ShowConnectCodeActivity.class, started.intent).setup();
        // The code image being set marks that the screen has made its code, and only after that is
        // the log read.
        assertTrue(ScannerStandIn.waitUntil(() ->
                ((ImageView) add.get().findViewById(R.id.iv_bar_code)).getDrawable() != null, 10000));
        // The scanner is given the same text the on-screen code holds, and must accept it.
        assertTrue(scanner.readConnectCode(shownConnectCode()));

        // Bonding, connecting and the screen finishing itself are given up to 20 s together.
        assertTrue(ScannerStandIn.waitUntil(() -> add.get().isFinishing(), 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(add.get()).getResultCode());
        // Saving with the serial number is waited for on its own, since it can land after the
        // screen finishes.
        assertTrue(ScannerStandIn.waitUntil(() -> {
            Device saved = ExportApp.Companion.getInstance().deviceRepository.getDevice(SCANNER_MAC);
            return saved != null && "SN2026121701".equals(saved.getSerialNumber());
        }, 10000));
        // The result is passed to MainTabActivity by hand, because Robolectric does not deliver it
        // from the finished screen.
        shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_OK, null);

        RecyclerView list = root.findViewById(R.id.rv_list);
        // The connected label comes from the string resources, so the check does not hard-code its
        // text; one row means the scanner was added once.
        assertTrue(ScannerStandIn.waitUntil(() -> list.getChildCount() == 1
                && getString(R.string.publico_connected).equals(text(list.getChildAt(0), R.id.dm_tv_connect_state)), 10000));
        assertEquals("NLS-BS80", text(list.getChildAt(0), R.id.tv_device_name));
        // The add screen is taken down here; MainTabActivity is destroyed in tearDown.
        add.pause().stop().destroy();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
