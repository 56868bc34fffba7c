/*
 * Covers the send-command and device-config screens opened from the Devices tab, with each test
 * starting from one ScannerStandIn already linked through the connect-code flow. linkScanner opens
 * the link screen, waits for one more connect code in the log, hands it to the scanner, passes the
 * result back to MainTabActivity, and waits for the new connected row. operate opens the first
 * row's popup and clicks the item with a given label, returning the intent it starts. The tests
 * cover plain, hex and framed commands, replies per scanner, and the symbology ID setting across a
 * restart.
 */
package com.elmeno.ncomgateway.feature.device.manage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.connect.ConnectionState;
import com.elmeno.ncomgateway.R;
import com.elmeno.ncomgateway.feature.device.add.view.ShowConnectCodeActivity;
import com.elmeno.ncomgateway.feature.device.manage.view.fragment.DeviceManageFragment;
import com.elmeno.ncomgateway.feature.device.manage.viewmodel.DeviceConfigViewModel;
import com.elmeno.ncomgateway.feature.main.view.MainTabActivity;
import com.elmeno.standin.ScannerStandIn;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;
import com.elmeno.ncomgateway.app.ExportApp;
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager;
import com.elmeno.ncomgateway.core.model.entity.Device;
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

/** Jobs: send command (one and several scanners) and device config, opened from the Devices tab. */
@RunWith(RobolectricTestRunner.class)
public class SendCmdAndDeviceConfigActivityTest {
    private static final String PHONE_MAC = "11:22:33:44:55:66";

    private ScannerStandIn first;
    private ScannerStandIn second;
    private ActivityController<MainTabActivity> main;
    /**
     * root is the Devices tab's view and devices its list; both are found once in setUp and used
     * by every helper.
     */
    private View root;
    private RecyclerView devices;

    @Before
    public void setUp() {
        ShadowLog.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ScannerStandIn.phoneRadioOn(PHONE_MAC);
        first = new ScannerStandIn("C4:7F:0E:12:34:56", "NLS-BS80", "SN-FIRST");
        first.powerOn();
        main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // If no DeviceManageFragment is attached, root stays null and the findViewById that
        // follows throws.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceManageFragment) {
                root = f.requireView();
            }
        }
        devices = root.findViewById(R.id.rv_list);
        // Every test starts with the first scanner linked and shown as connected in row 0.
        linkScanner(first, 1);
    }

    @After
    public void tearDown() {
        first.powerOff();
        if (second != null) {
            second.powerOff();
        }
        main.destroy();
        NlsBleManager.getInstance().release();
        // the database outlives the test's Application
        ExportApp app = ExportApp.Companion.getInstance();
        List<String> saved = new ArrayList<>();
        for (Device device : app.deviceRepository.getDeviceList()) {
            saved.add(device.getAddress());
        }
        app.deviceDao.deleteDevices(saved);
    }

    /** Title bar "link device"; the scanner reads the code on screen; back on the list. */
    private void linkScanner(ScannerStandIn scanner, int listSize) {
        // When a second scanner is linked, setUp has already tapped the same title button, so the
        // wait keeps this tap from being dropped.
        pause();
        root.findViewById(R.id.core_tv_right_text).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        ActivityController<ShowConnectCodeActivity> add =
                Robolectric.buildActivity(ShowConnectCodeActivity.class, started.intent).setup();
        // listSize is also the expected number of connect codes in the log, one per link since the
        // log is cleared in setUp; for the second scanner the wait is for a second code, which
        // lastConnectCode then holds.
        assertTrue(ScannerStandIn.waitUntil(() -> connectCodes() == listSize, 10000));
        // lastConnectCode was set by connectCodes during the wait above.
        assertTrue(scanner.readConnectCode(lastConnectCode));
        assertTrue(ScannerStandIn.waitUntil(() -> add.get().isFinishing(), 20000));
        // The add screen's own result code is passed on, whatever it is.
        shadowOf(main.get()).receiveResult(started.intent, shadowOf(add.get()).getResultCode(), null);
        add.pause().stop().destroy();
        // The new scanner is expected at position listSize - 1, and the wait gives it up to 30 s
        // to show connected.
        assertTrue(ScannerStandIn.waitUntil(() -> devices.getChildCount() == listSize
                && connected(listSize - 1), 30000));
    }

    /**
     * Written by connectCodes on each match, so after a pass over the log it holds the newest
     * code.
     */
    private String lastConnectCode;

    /**
     * Counts every connect-code line in the log; later lines overwrite lastConnectCode, so it ends
     * on the newest one.
     */
    private int connectCodes() {
        Pattern code = Pattern.compile("connectCode cmd: (@\\S+)");
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = code.matcher(item.msg);
            if (m.find()) {
                lastConnectCode = m.group(1);
                count++;
            }
        }
        return count;
    }

    /**
     * A row that is not laid out yet is null and counts as not connected instead of failing.
     */
    private boolean connected(int position) {
        View row = devices.getChildAt(position);
        return row != null && text(row, R.id.dm_tv_connect_state).equals(string(R.string.publico_connected));
    }

    /** The first row's "more" icon, then the popup item with this text; the screen it opens. */
    private Intent operate(int operationText) {
        // Always row 0, the scanner linked in setUp.
        devices.getChildAt(0).findViewById(R.id.dm_iv_more).performClick();
        // The latest popup is the one the icon just opened; idling lets its list bind rows before
        // they are searched.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        idle();
        RecyclerView operations = popup.getContentView().findViewById(R.id.dm_rv_list);
        for (int i = 0; i < operations.getChildCount(); i++) {
            if (contains(operations.getChildAt(i), string(operationText))) {
                operations.getChildAt(i).performClick();
                // The started screen is recorded rather than launched, so its intent is returned
                // for the test to build.
                return shadowOf(main.get()).getNextStartedActivity();
            }
        }
        // Fails with the label when no popup item shows it.
        throw new AssertionError("no operation " + string(operationText));
    }

    /**
     * Searches depth-first for a TextView whose text equals the label exactly; contentEquals
     * compares with any CharSequence, including styled text.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted UI updates apply before views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so pending list updates are bound, then joins each laid-out reply row's text
     * with a newline after each.
     */
    private static String replies(SendCmdActivity screen) {
        idle();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            all.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_item)).getText()).append('\n');
        }
        return all.toString();
    }

    private static void send(SendCmdActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_cmd)).setText(text);
        // Waits so this Send tap is not merged with the one before it.
        pause();
        screen.findViewById(R.id.bt_send).performClick();
    }

    /** Taps on one button less than 500 ms apart count once. */
    private static void pause() {
        try {
            // 600 ms is just above the 500 ms window.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void sendCmdToOneScannerPlainAndHexWithAndWithoutDataPackage() {
        SendCmdActivity screen = Robolectric.buildActivity(SendCmdActivity.class, operate(R.string.dm_send_cmd)).setup().get();
        CompoundButton dataPackage = screen.findViewById(R.id.sw_data_package);
        CompoundButton hex = screen.findViewById(R.id.sw_hex_send);
        // The switches are brought to a known state, data package on and hex off, whatever the
        // screen opens with.
        if (!dataPackage.isChecked()) {
            dataPackage.performClick();
        }
        if (hex.isChecked()) {
            hex.performClick();
        }

        // With data package on and hex off, the plain text goes out as a command; the scanner's
        // setting turning 1 and a reply naming it show both directions.
        send(screen, "PACKAG1");
        assertTrue(ScannerStandIn.waitUntil(() -> first.getDataPackage() == 1 && replies(screen).contains("PACKAG1"), 10000));

        // Hex is now on and data package off, so the text is taken as raw hex bytes.
        hex.performClick();
        dataPackage.performClick();
        // "ZZ" is not hex, and the check below expects no reply from this send; the wait with a
        // condition that never holds just lets 1 s pass.
        send(screen, "7E01ZZ");
        ScannerStandIn.waitUntil(() -> false, 1000);
        // one reply so far (the battery timer's answers are listed too)
        assertEquals(1, replies(screen).replaceAll("[^\n]*WLSQPW[^\n]*\n", "").split("\n").length);

        // the whole NLS frame of "@PACKAG0", in hex
        send(screen, "7E0130303030405041434B4147303B03");
        // Sent as hex with data package off, the full frame is passed on as given, and the scanner
        // applies it, so its setting goes to 0.
        assertTrue(ScannerStandIn.waitUntil(() -> first.getDataPackage() == 0 && replies(screen).contains("PACKAG0"), 10000));
    }

    @Test
    public void sendCmdToSeveralScannersListsEachOnesReplies() {
        // A second scanner with its own name and serial, so the replies of each can be told apart.
        second = new ScannerStandIn("C4:7F:0E:AB:CD:EF", "NLS-BS80-B", "SN-SECOND");
        second.powerOn();
        // listSize 2 means waiting for a second connect code and a second connected row.
        linkScanner(second, 2);

        // The long press, the title's right button and the multi-send button lead to a
        // SendCmdActivity for both scanners, as the spinner's two items show.
        devices.getChildAt(0).performLongClick();
        root.findViewById(R.id.core_iv_right_btn).performClick();
        root.findViewById(R.id.btn_multi_send_cmd).performClick();
        SendCmdActivity screen = Robolectric.buildActivity(SendCmdActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        if (!((CompoundButton) screen.findViewById(R.id.sw_data_package)).isChecked()) {
            screen.findViewById(R.id.sw_data_package).performClick();
        }
        if (((CompoundButton) screen.findViewById(R.id.sw_hex_send)).isChecked()) {
            screen.findViewById(R.id.sw_hex_send).performClick();
        }

        // QRYPSN goes to both scanners, and each reply list is expected to hold its own scanner's
        // serial.
        send(screen, "QRYPSN");
        MaterialSpinner spinner = screen.findViewById(R.id.spinner_device);
        assertEquals(2, spinner.getItems().size());
        assertTrue(spinner.getItems().contains("NLS-BS80") && spinner.getItems().contains("NLS-BS80-B"));
        // The spinner's order is not fixed, so the scanner shown first decides which serial must
        // be listed and which must not.
        boolean firstShown = "NLS-BS80".equals(spinner.getItems().get(0));
        String shown = firstShown ? "SN-FIRST" : "SN-SECOND";
        String other = firstShown ? "SN-SECOND" : "SN-FIRST";
        assertTrue(ScannerStandIn.waitUntil(() -> replies(screen).contains(shown), 10000));
        // The other serial must be absent, because the list shows one scanner's replies at a time.
        assertFalse(replies(screen).contains(other));

        spinner.expand();
        ListView choices = spinner.getListView();
        // The assertion below expects position 0 of the expanded list to select spinner index 1,
        // the scanner not yet shown.
        choices.performItemClick(choices.getChildAt(0), 0, choices.getItemIdAtPosition(0));
        assertEquals(1, spinner.getSelectedIndex());
        assertTrue(replies(screen).contains(other));
        assertFalse(replies(screen).contains(shown));
    }

    /** The broadcast output's intents so far. */
    private static List<Intent> outputs() {
        // Keeps only broadcasts with the configured output action; the list only grows during a
        // test, so a size taken earlier marks where new intents start.
        List<Intent> out = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SettingsPreferenceManager.INSTANCE.getBroadcastOutputAction().equals(intent.getAction())) {
                out.add(intent);
            }
        }
        return out;
    }

    /** The scanner scans; the broadcast output's intent for it. */
    private Intent scanOut(String barcode) {
        // With 2 outputs before, for example, the new scan's intent is the one at index 2.
        int before = outputs().size();
        // The scan is retried until the scanner accepts it, with the same first argument for every
        // scan here.
        assertTrue(ScannerStandIn.waitUntil(() -> first.scan(33, barcode), 5000));
        assertTrue(ScannerStandIn.waitUntil(() -> outputs().size() > before, 10000));
        Intent out = outputs().get(before);
        // Every output intent must carry the whole barcode in the configured result extra.
        assertEquals(barcode, out.getStringExtra(SettingsPreferenceManager.INSTANCE.getBroadcastOutputExtraResult()));
        return out;
    }

    @Test
    public void deviceConfigTogglesSymbologyIdAndScansGoOutWhole() {
        // The output mode is fixed before the screen opens, so it holds for every scan in this
        // test.
        SettingsPreferenceManager.INSTANCE.setOutputMode(3);
        DeviceConfigActivity screen = Robolectric.buildActivity(DeviceConfigActivity.class, operate(R.string.dm_device_config)).setup().get();
        CheckBox symbologyId = screen.findViewById(R.id.cb_enable_symbology_id);
        // The box is expected to come up checked once the screen has the scanner's setting, within
        // 10 s.
        assertTrue(ScannerStandIn.waitUntil(() -> symbologyId.isChecked(), 10000));

        // the click flips the box at once; the state the screen keeps follows the scanner's answer
        DeviceConfigViewModel state = new ViewModelProvider(screen).get(DeviceConfigViewModel.class);
        // Turning it off waits for all three: the scanner's setting at 0, the view model's state
        // unchecked, and the box unchecked.
        symbologyId.performClick();
        assertTrue(ScannerStandIn.waitUntil(() -> first.getDataPackage() == 0
                && !state.getCheckBoxState().getValue().isChecked() && !symbologyId.isChecked(), 10000));
        // the scanner sends the bare barcode: it goes out whole, with no type
        assertEquals(0, scanOut("LOT-99102").getIntExtra("SCAN_BARCODE_TYPE", 0));
        // Turning it on waits for the scanner's setting at 2 and both states checked; the scan
        // then carries a type name.
        symbologyId.performClick();
        assertTrue(ScannerStandIn.waitUntil(() -> first.getDataPackage() == 2
                && state.getCheckBoxState().getValue().isChecked() && symbologyId.isChecked(), 10000));
        assertEquals("QR Code", scanOut("LOT-99102").getStringExtra("SCAN_BARCODE_TYPE_NAME"));

        // left off, the scanner is asked again when the next run links it
        symbologyId.performClick();
        assertTrue(ScannerStandIn.waitUntil(() -> first.getDataPackage() == 0 && !symbologyId.isChecked(), 10000));
        // Destroying MainTabActivity and releasing the SDK, then building a new MainTabActivity,
        // goes through the start the app makes on a new run.
        main.pause().stop().destroy();
        NlsBleManager.getInstance().release();
        main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Waits for the saved scanner's connection to reach service discovery under the new SDK
        // instance.
        assertTrue(ScannerStandIn.waitUntil(() -> NlsBleManager.getInstance().getConnection(first.getDevice().getAddress())
                .getInnerConnectionState() == ConnectionState.SERVICE_DISCOVERED, 10000));
        pause();
        // With symbology ID still off after the restart, the scan again goes out with no type.
        assertEquals(0, scanOut("LOT-99102").getIntExtra("SCAN_BARCODE_TYPE", 0));
    }
}
