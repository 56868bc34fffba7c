/*
 * Robolectric tests for the Devices tab. Each test starts MainTabActivity with a powered-on
 * ScannerStandIn, takes the DeviceManageFragment's view and its list, and then acts through taps,
 * dialogs and broadcasts. Linking runs through ShowConnectCodeActivity: the connect code is read
 * from the log and passed to the scanner, and the add screen's result is fed back to the main
 * activity. Rows and popups are read only after the main looper is idled, and each wait polls
 * ScannerStandIn.waitUntil with a timeout. Saved devices and the two limit settings persist across
 * tests, so tearDown clears and resets them.
 */
package com.elmeno.ncomgateway.feature.device.manage.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elmeno.ble.NlsBleDefaultEventObserver;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.NlsResult;
import com.elmeno.ncomgateway.R;
import com.elmeno.ncomgateway.app.ExportApp;
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager;
import com.elmeno.ncomgateway.core.data.repository.DeviceRepository;
import com.elmeno.ncomgateway.core.model.entity.Device;
import com.elmeno.ncomgateway.feature.device.add.view.ShowConnectCodeActivity;
import com.elmeno.ncomgateway.feature.main.view.MainTabActivity;
import com.elmeno.standin.ScannerStandIn;

import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs of the Devices tab: the list, the row operations, find device, Bluetooth off and on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageFragmentTest {
    /**
     * PHONE_MAC is the address given to phoneRadioOn. SCANNER_MAC is the scanner's address, and
     * rows and repository lookups are checked against it.
     */
    private static final String PHONE_MAC = "11:22:33:44:55:66";
    private static final String SCANNER_MAC = "C4:7F:0E:12:34:56";

    /**
     * Created and powered on in setUp, and powered off in tearDown.
     */
    private ScannerStandIn scanner;
    private ActivityController<MainTabActivity> main;
    /**
     * The fragment's view. Every root.findViewById and the list lookup depend on setUp having
     * found it.
     */
    private View root;
    private RecyclerView list;

    @Before
    public void setUp() {
        // lastConnectCode keeps the newest match in the whole log. Without clearing, a code left
        // from an earlier test would satisfy the wait at once.
        ShadowLog.clear();
        // All of these permissions are granted before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The phone's radio is switched on before MainTabActivity is built.
        ScannerStandIn.phoneRadioOn(PHONE_MAC);
        scanner = new ScannerStandIn(SCANNER_MAC, "NLS-BS80", "SN2026121701");
        // The value 64 is what the list test later expects to see as "64%".
        scanner.setBattery(64);
        scanner.powerOn();
        // setup() drives the activity through create, start, resume and visible, so the fragment's
        // view exists when the loop below runs.
        main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // If no DeviceManageFragment is attached, root stays null and the next line throws.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceManageFragment) {
                root = f.requireView();
            }
        }
        list = root.findViewById(R.id.rv_list);
    }

    @After
    public void tearDown() {
        scanner.powerOff();
        main.destroy();
        // NlsBleManager is reached through getInstance, so it is released here, after the activity
        // is destroyed and before the next test.
        NlsBleManager.getInstance().release();
        // the database outlives the test's Application
        ExportApp app = ExportApp.Companion.getInstance();
        // Addresses are collected first and then deleted in one deleteDevices call.
        List<String> saved = new ArrayList<>();
        for (Device device : app.deviceRepository.getDeviceList()) {
            saved.add(device.getAddress());
        }
        app.deviceDao.deleteDevices(saved);
        // Restores limit 7 and handle 1. The list test expects "1/7", and
        // deviceLimitRefusesOrTrimsTheOldestWhenTheListIsFull changes both values.
        SettingsPreferenceManager.INSTANCE.setAddDeviceLimit(7);
        SettingsPreferenceManager.INSTANCE.setExceedDeviceLimitHandle(1);
    }

    // ------------------------------------------------------------------ the user's steps

    /** Title bar "link device", the connect code read by the scanner, back on the list. */
    private void linkScanner() {
        // Waiting first keeps this tap from being merged with an earlier tap on the same button.
        pause();
        root.findViewById(R.id.core_tv_right_text).performClick();
        rescanFromAddScreen();
    }

    private void rescanFromAddScreen() {
        // Takes the activity that the link tap started for a result, and fails unless it is
        // ShowConnectCodeActivity.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(ShowConnectCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<ShowConnectCodeActivity> add =
                Robolectric.buildActivity(ShowConnectCodeActivity.class, started.intent).setup();
        // The add screen logs its code asynchronously, so this waits up to 10 s for it to appear.
        assertTrue(ScannerStandIn.waitUntil(() -> lastConnectCode() != null, 10000));
        // readConnectCode reports whether the scanner accepted the code.
        assertTrue(scanner.readConnectCode(lastConnectCode()));
        // The add screen finishing after the scan means its result code is set and can be read.
        assertTrue(ScannerStandIn.waitUntil(() -> add.get().isFinishing(), 20000));
        // Delivers that result code, with null data, to the main activity's result handling, as
        // the system would on return.
        shadowOf(main.get()).receiveResult(started.intent, shadowOf(add.get()).getResultCode(), null);
        add.pause().stop().destroy();
        // rowState gives "" while row 0 is absent, so the wait keeps polling instead of failing on
        // a null row.
        assertTrue(ScannerStandIn.waitUntil(() -> rowState(0).equals(string(R.string.publico_connected)), 30000));
    }

    /** Taps on one button less than 500 ms apart count once. */
    private static void pause() {
        try {
            // 600 ms is more than the 500 ms merge window.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting it continue without the delay.
            throw new AssertionError(e);
        }
    }

    private static String lastConnectCode() {
        // Captures the token after "connectCode cmd: " that starts with @ and runs to whitespace;
        // a log message "connectCode cmd: @A1 ok" yields "@A1".
        Pattern code = Pattern.compile("connectCode cmd: (@\\S+)");
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = code.matcher(item.msg);
            if (m.find()) {
                last = m.group(1);
            }
        }
        return last;
    }

    private View row(int position) {
        // Idling first lets pending adapter updates bind and lay out rows. getChildAt indexes
        // attached children, which for these short lists are the rows in order.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private String rowState(int position) {
        View row = row(position);
        return row == null ? "" : text(row, R.id.dm_tv_connect_state);
    }

    /** The row's "more" icon, then the popup item with this text. */
    private void operate(int position, int operationText) {
        row(position).findViewById(R.id.dm_iv_more).performClick();
        // Clicking "more" opens a PopupWindow, and this takes the one most recently shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's operation list binds its items only after the looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView operations = popup.getContentView().findViewById(R.id.dm_rv_list);
        for (int i = 0; i < operations.getChildCount(); i++) {
            View item = operations.getChildAt(i);
            // contains searches the whole item tree, so the label may sit in any nested TextView.
            if (contains(item, string(operationText))) {
                item.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // No item carrying the label means the operation is not offered for that row.
        throw new AssertionError("no operation " + string(operationText));
    }

    private static boolean contains(View view, String text) {
        // contentEquals compares against the CharSequence without converting spans.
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

    private static String latestToast() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // A plain-text toast returns its text here. With no toast at all, this returns null.
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // A toast with a custom view is read from the view itself if it is a TextView, or else
        // from its android.R.id.message child.
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : text(toast.getView(), android.R.id.message);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The cast throws if the id is missing or the view is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static DeviceRepository repository() {
        return ExportApp.Companion.getInstance().deviceRepository;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void listShowsNameStateBatteryAndCountAndADisconnectAtOnce() {
        linkScanner();

        // the battery timer's read (5.5 s after connecting) keeps its value
        assertTrue(ScannerStandIn.waitUntil(() -> text(row(0), R.id.dm_tv_battery_level).equals("64%"), 60000));
        View row = row(0);
        assertEquals("NLS-BS80", text(row, R.id.tv_device_name));
        assertEquals(SCANNER_MAC, text(row, R.id.tv_device_address));
        TextView battery = row.findViewById(R.id.dm_tv_battery_level);
        // 64% is drawn with the 75-percent battery icon; the check is on the resource id the
        // drawable was created from.
        assertEquals(R.drawable.dm_ic_battery_percent_75,
                shadowOf(battery.getCompoundDrawables()[0]).getCreatedFromResId());
        // One saved device against the default limit of 7.
        assertEquals(string(R.string.dm_device_num) + "1/7", text(root, R.id.tv_device_num));
        assertEquals(string(R.string.dm_device_limit) + "7", text(root, R.id.tv_device_limit));

        // Powering the scanner off has to show in the row within 3 s, and the battery text is
        // cleared.
        scanner.powerOff();
        assertTrue(ScannerStandIn.waitUntil(() -> rowState(0).equals(string(R.string.publico_disconnected)), 3000));
        assertEquals("", text(row(0), R.id.dm_tv_battery_level));
    }

    @Test
    public void renameRefusesEmptyNameThenDeleteUnbinds() {
        linkScanner();

        operate(0, R.string.dm_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.my_dialog_edit);
        // A name of spaces counts as empty: a toast appears and the dialog stays open.
        name.setText("  ");
        rename.findViewById(R.id.yes).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(string(R.string.dm_input_device_name), latestToast());
        assertTrue(rename.isShowing());
        name.setText("Front desk");
        rename.findViewById(R.id.yes).performClick();
        assertTrue(ScannerStandIn.waitUntil(() -> text(row(0), R.id.tv_device_name).equals("Front desk"), 3000));
        // The alias is saved in the repository as well as shown in the row.
        assertEquals("Front desk", repository().getDevice(SCANNER_MAC).getAlias());

        operate(0, R.string.dm_delete_device);
        // Confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(ScannerStandIn.waitUntil(() -> list.getChildCount() == 0, 3000));
        assertNull(repository().getDevice(SCANNER_MAC));
        // Deleting also removes the phone's bond with the scanner, which is allowed up to 10 s.
        assertTrue(ScannerStandIn.waitUntil(() -> scanner.getDevice().getBondState() == BluetoothDevice.BOND_NONE, 10000));
    }

    @Test
    public void rescanToConnectWhenTheBondIsGone() {
        linkScanner();
        // the pairing is removed outside the app
        shadowOf(scanner.getDevice()).setBondState(BluetoothDevice.BOND_NONE);
        assertTrue(ScannerStandIn.waitUntil(() -> rowState(0).equals(string(R.string.no_bond)), 10000));

        // The no_bond row offers the rescan operation, which opens the same add screen used for
        // linking.
        operate(0, R.string.dm_re_scan_to_connect);
        rescanFromAddScreen();
        // Rescanning pairs the scanner again.
        assertEquals(BluetoothDevice.BOND_BONDED, scanner.getDevice().getBondState());
    }

    @Test
    public void longPressSelectAllCancelAndMultiDelete() {
        linkScanner();
        // A second saved device with no scanner behind it, so the list has two rows for selection.
        repository().addDevice(new Device(0, "C4:7F:0E:00:00:02", "NLS-BS80", "Dock", 0, BluetoothDevice.BOND_BONDED, "", -1));
        assertTrue(ScannerStandIn.waitUntil(() -> list.getChildCount() == 2, 3000));
        View cancel = root.findViewById(R.id.core_iv_left_btn);
        View selectAll = root.findViewById(R.id.core_iv_right_btn);
        View bottom = root.findViewById(R.id.cl_bottom_options);

        // A long press enters selection mode, shows the bottom options and checks only the pressed
        // row.
        row(1).performLongClick();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertTrue(((android.widget.CheckBox) row(1).findViewById(R.id.dm_checkbox)).isChecked());
        assertFalse(((android.widget.CheckBox) row(0).findViewById(R.id.dm_checkbox)).isChecked());
        selectAll.performClick();
        assertTrue(((android.widget.CheckBox) row(0).findViewById(R.id.dm_checkbox)).isChecked());
        // Cancel leaves selection mode, hides the bottom bar and brings back each row's "more"
        // icon.
        cancel.performClick();
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.dm_iv_more).getVisibility());

        // Selects row 0 by long press and adds row 1 by a plain tap, then deletes both through the
        // confirmed multi-delete.
        row(0).performLongClick();
        row(1).performClick();
        root.findViewById(R.id.btn_multi_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(ScannerStandIn.waitUntil(() -> list.getChildCount() == 0, 3000));
        assertTrue(repository().getDeviceList().isEmpty());
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void findDeviceBeepsAndVibratesUntilStop() {
        linkScanner();
        // CopyOnWriteArrayList lets the observer add answers while the test reads the size and
        // iterates the list.
        List<NlsResult<Object>> answers = new CopyOnWriteArrayList<>();
        NlsBleManager.getInstance().registerBleEventObserver(new NlsBleDefaultEventObserver() {
            @Override
            public void onNlsCmdReceived(String cmd, NlsResult<Object> result) {
                answers.add(result);
            }
        });

        operate(0, R.string.dm_find_device);
        // Each round gives a vibration and a command answer, so waiting for two of each sees the
        // repeat.
        assertTrue(ScannerStandIn.waitUntil(() -> scanner.getVibrateCount() >= 2 && answers.size() >= 2, 60000));
        assertEquals("5000,1000,20", scanner.getLastBeep());
        // Each answer must report success, and a failure message carries its code.
        for (NlsResult<Object> answer : answers) {
            assertTrue("answer code " + answer.getCode(), answer.retSucceed());
        }

        Dialog find = ShadowDialog.getLatestDialog();
        ((AlertDialog) find).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(ScannerStandIn.waitUntil(() -> !find.isShowing(), 3000));
        int rounds = scanner.getVibrateCount();
        // The always-false condition turns this into a plain 3 s wait.
        ScannerStandIn.waitUntil(() -> false, 3000);
        // One more round may already be under way when stop is pressed, so one extra vibration is
        // allowed.
        assertTrue(scanner.getVibrateCount() <= rounds + 1);
    }

    @Test
    public void bluetoothOffDropsAllAndOnReconnectsSavedScanners() {
        linkScanner();

        switchPhoneBluetooth(false);
        // The app shows these literal toast texts on the state broadcast.
        assertEquals("Bluetooth closed!", latestToast());
        assertTrue(ScannerStandIn.waitUntil(() -> rowState(0).equals(string(R.string.publico_disconnected)), 3000));

        switchPhoneBluetooth(true);
        assertEquals("Bluetooth open!", latestToast());
        // On Bluetooth on, the saved scanner is reconnected without user action, within 15 s.
        assertTrue(ScannerStandIn.waitUntil(() -> rowState(0).equals(string(R.string.publico_connected)), 15000));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void deviceLimitRefusesOrTrimsTheOldestWhenTheListIsFull() {
        // Limit 1 with handle 2: the single saved device fills the list, so linking is refused.
        SettingsPreferenceManager.INSTANCE.setAddDeviceLimit(1);
        SettingsPreferenceManager.INSTANCE.setExceedDeviceLimitHandle(2);
        repository().addDevice(new Device(0, "C4:7F:0E:00:00:01", "Old", null, 0, BluetoothDevice.BOND_BONDED, "", -1));
        assertTrue(ScannerStandIn.waitUntil(() -> list.getChildCount() == 1, 3000));
        View link = root.findViewById(R.id.core_tv_right_text);

        pause();
        link.performClick();
        // With handle 2, the link tap gives a toast and starts no activity.
        assertEquals(string(R.string.dm_device_exceed_limit_tip), latestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());

        // handle 1: the add screen opens; the new scanner stays, the oldest saved one goes
        SettingsPreferenceManager.INSTANCE.setExceedDeviceLimitHandle(1);
        // With handle 1 the add screen opens even though the list is full.
        linkScanner();
        assertTrue(ScannerStandIn.waitUntil(() -> list.getChildCount() == 1, 3000));
        assertEquals("NLS-BS80", text(row(0), R.id.tv_device_name));
        // The older saved device is removed, so the count stays at "1/1".
        assertNull(repository().getDevice("C4:7F:0E:00:00:01"));
        assertEquals(string(R.string.dm_device_num) + "1/1", text(root, R.id.tv_device_num));
    }

    @Test
    public void rowsShowAliasOrNameAndStateFromBondAndConnection() {
        // Three saved devices differing in alias, bond state and the last two numeric fields; the
        // rows below show the state each combination maps to.
        repository().addDevice(new Device(0, "C4:7F:0E:00:00:01", "NLS-BS80", "Dock", 2, BluetoothDevice.BOND_BONDED, "", 0));
        repository().addDevice(new Device(0, "C4:7F:0E:00:00:02", "NLS-BS81", "", 1, BluetoothDevice.BOND_BONDED, "", 55));
        repository().addDevice(new Device(0, "C4:7F:0E:00:00:03", "NLS-BS82", null, 2, BluetoothDevice.BOND_NONE, "", 40));
        assertTrue(ScannerStandIn.waitUntil(() -> list.getChildCount() == 3, 3000));

        // A non-null alias is shown instead of the name.
        assertEquals("Dock", text(row(0), R.id.tv_device_name));
        assertEquals(string(R.string.publico_connected), rowState(0));
        // A battery of 0 shows "0%" with the zero-battery icon.
        assertEquals("0%", text(row(0), R.id.dm_tv_battery_level));
        TextView battery = row(0).findViewById(R.id.dm_tv_battery_level);
        assertEquals(R.drawable.dm_ic_battery_zero, shadowOf(battery.getCompoundDrawables()[0]).getCreatedFromResId());

        // connected ones first
        assertEquals(string(R.string.no_bond), rowState(1));

        // An empty alias falls back to the device name, and a connecting row shows no battery
        // text.
        assertEquals("NLS-BS81", text(row(2), R.id.tv_device_name));
        assertEquals(string(R.string.publico_connecting), rowState(2));
        assertEquals("", text(row(2), R.id.dm_tv_battery_level));
    }

    /** What the system does when the user switches Bluetooth. */
    private static void switchPhoneBluetooth(boolean on) {
        // The adapter's state is changed first, so the app sees the new state when the broadcast
        // arrives.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        RuntimeEnvironment.getApplication().sendBroadcast(changed);
        // Idling runs the receivers and any toast they post before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
