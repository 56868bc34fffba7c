/*
 * Robolectric tests that open the main tab activity, switch to its Settings tab and check what the
 * preferences there do: launching a chosen app after pairing, device limits, one-click unbinding,
 * password protection, backup and recovery, and the About screen. Before each test, setUp resets
 * preferences, deletes every saved device and turns password protection off. Each test then calls
 * openSettingsTab, clicks or chooses preferences by key, and checks the result through
 * SettingsPreferenceManager, SpUtil, the device repository, the latest toast or the next started
 * activity. After each test, close takes the activity down to destroy and releases the BLE manager
 * singleton.
 */
package com.elmeno.ncomgateway.feature.setting.settings;

import static com.elmeno.ncomgateway.feature.setting.settings.SettingsOutputTest.idle;
import static com.elmeno.ncomgateway.feature.setting.settings.SettingsOutputTest.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.elmeno.base.publico.util.SpUtil;
import com.elmeno.ncomgateway.R;
import com.elmeno.ncomgateway.app.ExportApp;
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager;
import com.elmeno.ncomgateway.core.data.repository.DeviceRepository;
import com.elmeno.ncomgateway.core.model.entity.Device;
import com.elmeno.ncomgateway.feature.device.manage.view.fragment.DeviceManageFragment;
import com.elmeno.ncomgateway.feature.main.view.MainTabActivity;
import com.elmeno.ble.NlsBleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Jobs 2 to 5 on the Settings tab: pairing behaviour, password protection, backup and recovery, About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * Package name of the launchable app that installLaunchableApp registers; the pairing test
     * looks for a started intent with this package.
     */
    private static final String OTHER_APP = "org.example.picking";

    /**
     * Set only by openSettingsTab, so it stays null in a test that fails before the tab opens;
     * close checks for that.
     */
    private ActivityController<MainTabActivity> controller;
    private MainTabActivity activity;
    private SettingsFragment settings;
    /**
     * The application's shared repository; setUp empties it, so the device counts asserted below
     * start from zero.
     */
    private final DeviceRepository devices = ((ExportApp) ExportApp.getInstance()).getDeviceRepository();

    @Before
    public void setUp() throws Exception {
        SettingsOutputTest.freshPreferences();
        // Deletes each saved device by its address, so devices added by earlier tests do not count
        // against limits or unbinding.
        for (Device device : devices.getDeviceList()) devices.deleteDevice(device.getAddress());
        // Protection is turned off and its number cleared, otherwise opening the tab would show
        // the password gate that passwordSetGatesSettingsThenModifyAndCancel expects only after
        // setting a password.
        SpUtil.getInstance().setPasswordProtect(false);
        SpUtil.getInstance().setPasswordProtectNumber(null);
    }

    @After
    public void close() {
        // Runs the rest of the lifecycle so the activity is destroyed before the BLE manager is
        // released below.
        if (controller != null) controller.pause().stop().destroy();
        NlsBleManager.getInstance().release();
    }

    private void openSettingsTab() {
        // setup() runs create, start and resume, and the ACTION_MAIN intent makes it start as the
        // launcher would.
        controller = Robolectric.buildActivity(MainTabActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        // Switches tabs by clicking the tab label; idle runs the queued main-looper work so the
        // fragment is attached before it is looked up.
        activity.findViewById(R.id.main_tv_settings).performClick();
        idle();
        settings = fragment(SettingsFragment.class);
    }

    /**
     * Returns the first attached fragment of the given type, and throws an AssertionError naming
     * the type instead of returning null, so a missing tab fails clearly.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void click(String key) {
        Preference preference = settings.findPreference(key);
        preference.performClick();
        idle();
    }

    /**
     * Mirrors a user pick: the change listener runs first, and the value is stored only if it
     * accepted. The return value is false when, for example, lowering the device limit is refused.
     */
    private boolean choose(String key, String value) {
        ListPreference preference = settings.findPreference(key);
        boolean accepted = preference.callChangeListener(value);
        if (accepted) preference.setValue(value);
        idle();
        return accepted;
    }

    private void addDevice(String address) {
        // Each device gets the given address and a serial of "SN-" plus that address; the other
        // fields are fixed.
        devices.addDevice(new Device(0, address, "NLS-BS80", null, 0, 0, "SN-" + address, 100));
    }

    private static void clickYes(Dialog dialog) {
        dialog.findViewById(R.id.yes).performClick();
        idle();
    }

    /**
     * Checks that the started intent targets the expected class before building that activity from
     * it, so a wrong screen fails on the class name rather than on a cast.
     */
    private <T extends Activity> T open(Intent started, Class<T> type) {
        assertNotNull(started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void installLaunchableApp() {
        // Registers the package with an activity that has an ACTION_MAIN and CATEGORY_LAUNCHER
        // filter, so a query for launchable apps can find it. The test later expects "Picking" as
        // its summary.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = OTHER_APP;
        info.applicationInfo.name = "Picking";
        pm.installPackage(info);
        ComponentName main = new ComponentName(OTHER_APP, OTHER_APP + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void afterPairingTheChosenAppIsLaunched() throws Exception {
        // the user allowed what the app asks for at its first start (no permission dialog pending)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_ADVERTISE", "android.permission.POST_NOTIFICATIONS");
        // Installed before the tab opens, because the app list is read when the tab shows.
        installLaunchableApp();
        openSettingsTab();
        // Auto-hide is turned on first. The launch-app preference stays hidden until
        // launch-after-pairing is also on.
        click("key_auto_hide_after_pairing");
        assertTrue(SettingsPreferenceManager.INSTANCE.isAutoHideAfterPairing());
        assertFalse(settings.findPreference("key_launch_app").isVisible());
        click("key_launch_app_after_pairing");
        assertTrue(SettingsPreferenceManager.INSTANCE.isLaunchAppAfterPairing());
        assertTrue(settings.findPreference("key_launch_app").isVisible());

        // the app list is read in the background when the tab shows
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            // Each pass waits 100 ms, runs the looper and clicks again, for at most 50 passes
            // (about 5 s), until the app list dialog appears.
            Thread.sleep(100);
            idle();
            click("key_launch_app");
        }
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mylistview);
        // Item 0 is expected to be the installed app; picking it sets the preference summary to
        // its name.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("Picking", settings.findPreference("key_launch_app").getSummary().toString());

        // pairing ends with RESULT_OK from the connect-code screen: the picked app starts
        DeviceManageFragment devicesTab = fragment(DeviceManageFragment.class);
        // The right-hand text on the Devices tab starts the connect-code screen for a result.
        devicesTab.requireView().findViewById(R.id.core_tv_right_text).performClick();
        Intent pairing = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Delivers RESULT_OK as if pairing had finished, which should start the chosen app.
        shadowOf(activity).receiveResult(pairing, Activity.RESULT_OK, null);
        idle();
        Intent launched;
        do {
            // Skips started intents for other packages until one for OTHER_APP appears. The result
            // is null if the queue runs out first.
            launched = shadowOf(activity).getNextStartedActivity();
        } while (launched != null && !OTHER_APP.equals(launched.getPackage()));
        assertNotNull(launched);
    }

    @Test
    public void deviceLimitFollowsTheExceedHandling() {
        addDevice("C4:7F:0E:00:00:01");
        addDevice("C4:7F:0E:00:00:02");
        addDevice("C4:7F:0E:00:00:03");
        openSettingsTab();

        // With handle 2 and three saved devices, lowering the limit to 1 is refused with the fail
        // toast and all 3 devices stay. With handle 1 it is accepted and the list is cut to one
        // device, which is the last added address ending in 03.
        assertTrue(choose("key_exceed_device_limit_handle", "2"));
        assertEquals(2, SettingsPreferenceManager.INSTANCE.getExceedDeviceLimitHandle());
        assertFalse(choose("key_add_device_limit", "1"));
        assertEquals(activity.getString(R.string.set_set_device_limit_fail), lastToast());
        assertEquals(3, devices.getDeviceList().size());

        assertTrue(choose("key_exceed_device_limit_handle", "1"));
        assertTrue(choose("key_add_device_limit", "1"));
        assertEquals(1, SettingsPreferenceManager.INSTANCE.getAddDeviceLimit());
        assertEquals("C4:7F:0E:00:00:03", devices.getDeviceList().get(0).getAddress());
        assertEquals(1, devices.getDeviceList().size());
    }

    @Test
    public void oneClickUnbindingNeedsDevicesAndConfirmation() {
        openSettingsTab();
        // With no saved devices, unbinding shows only a toast and no dialog.
        click("key_one_click_unbinding");
        assertEquals(activity.getString(R.string.set_no_device), lastToast());

        addDevice("C4:7F:0E:00:00:04");
        addDevice("C4:7F:0E:00:00:05");
        click("key_one_click_unbinding");
        // Two devices are saved, so a confirm dialog appears; pressing yes deletes both.
        clickYes(ShadowDialog.getLatestDialog());
        assertTrue(devices.getDeviceList().isEmpty());
    }

    @Test
    public void passwordSetGatesSettingsThenModifyAndCancel() throws Exception {
        openSettingsTab();
        click("key_pwd_protect");
        PwdProtectActivity protect = open(shadowOf(activity).getNextStartedActivity(), PwdProtectActivity.class);
        // Checking the box opens the screen where a password is set.
        protect.findViewById(R.id.cb_config_pwd_protect).performClick();
        PwdProtectSettingActivity set = open(shadowOf(protect).getNextStartedActivity(), PwdProtectSettingActivity.class);
        ((EditText) set.findViewById(R.id.et_config_pwd)).setText("1234");
        ((EditText) set.findViewById(R.id.et_config_pwd_confirm)).setText("1235");
        // The two fields differ (1234 and 1235), so the confirm is refused and protection stays
        // off.
        set.findViewById(R.id.config_bt_confirm).performClick();
        assertEquals(activity.getString(R.string.different_password), lastToast());
        assertFalse(SpUtil.getInstance().getPasswordProtect());
        ((EditText) set.findViewById(R.id.et_config_pwd_confirm)).setText("1234");
        // Waits out the click filter, otherwise this second click on the same button would be
        // dropped.
        pastClickFilter();
        set.findViewById(R.id.config_bt_confirm).performClick();
        assertTrue(set.isFinishing());
        assertTrue(SpUtil.getInstance().getPasswordProtect());

        // a new Settings tab asks for the password; a wrong one is refused
        controller.pause().stop().destroy();
        // Protection is now on, so a new Settings tab shows the password dialog.
        openSettingsTab();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        ((EditText) gate.findViewById(R.id.my_dialog_edit)).setText("9999");
        clickYes(gate);
        assertEquals(activity.getString(R.string.PASS_ERROR), lastToast());
        assertTrue(gate.isShowing());
        ((EditText) gate.findViewById(R.id.my_dialog_edit)).setText("1234");
        clickYes(gate);
        assertFalse(gate.isShowing());

        // modify: the old password must match, then the new one replaces it
        shadowOf(protect).getNextStartedActivity();
        // Modify opens its own screen, where the old password must match the stored 1234.
        protect.findViewById(R.id.tv_config_modify_pwd_protect).performClick();
        PwdProtectModifyActivity modify = open(shadowOf(protect).getNextStartedActivity(), PwdProtectModifyActivity.class);
        ((EditText) modify.findViewById(R.id.et_config_protect_pwd_old)).setText("1234");
        ((EditText) modify.findViewById(R.id.et_config_protect_pwd_new)).setText("5678");
        ((EditText) modify.findViewById(R.id.et_config_protect_pwd_confirm)).setText("5678");
        modify.findViewById(R.id.config_bt_confirm).performClick();
        // The stored number is now 5678.
        assertEquals("5678", SpUtil.getInstance().getPasswordProtectNumber());

        // cancel: the (new) password is asked for, then protection is off
        protect.findViewById(R.id.cb_config_pwd_protect).performClick();
        // Unchecking the box while protection is on opens the cancel screen.
        PwdProtectCancelActivity cancel = open(shadowOf(protect).getNextStartedActivity(), PwdProtectCancelActivity.class);
        ((EditText) cancel.findViewById(R.id.et_config_protect_pwd)).setText("1234");
        // The old password 1234 no longer matches, so a PASS_ERROR toast is shown.
        cancel.findViewById(R.id.config_bt_confirm).performClick();
        assertEquals(activity.getString(R.string.PASS_ERROR), lastToast());
        ((EditText) cancel.findViewById(R.id.et_config_protect_pwd)).setText("5678");
        pastClickFilter();
        cancel.findViewById(R.id.config_bt_confirm).performClick();
        assertFalse(SpUtil.getInstance().getPasswordProtect());
        // TextUtils.isEmpty accepts both null and "", so either form of a cleared number passes.
        assertTrue(android.text.TextUtils.isEmpty(SpUtil.getInstance().getPasswordProtectNumber()));
    }

    @Test
    public void backupThenRecoveryRestoresTheSettingsTab() throws Exception {
        // The backup writes to external storage, which needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openSettingsTab();
        // A limit of 5 is saved so that the backup contents can be told apart from the later value
        // of 3.
        assertTrue(choose("key_add_device_limit", "5"));
        click("key_backup_recovery");
        // Kept so the main activity can later get this screen's result back.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        BackupRecoveryActivity backup = open(screen, BackupRecoveryActivity.class);
        backup.findViewById(R.id.btnBackup).performClick();
        // The file may appear some time after the click, so the test waits up to 5000 ms for a
        // non-empty backup.
        assertTrue(com.elmeno.standin.ScannerStandIn.waitUntil(() -> backupFile() != null && backupFile().length() > 0, 5000));
        android.net.Uri written = android.net.Uri.fromFile(backupFile());
        try (java.util.Scanner in = new java.util.Scanner(backupFile(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole file as one token; the backup
            // stores the limit as a key and number pair.
            assertTrue(in.useDelimiter("\\A").next().contains("\"key_add_device_limit\":5"));
        }

        // Changed to 3 after the backup, so that the restore can be seen.
        assertTrue(choose("key_add_device_limit", "3"));
        backup.findViewById(R.id.btnRecovery).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the confirm dialog, recovery asks for a file through the document picker.
        Intent pick = shadowOf(backup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Returns the URI of the file written above as the picked document.
        shadowOf(backup).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(written));
        // The backup screen sets RESULT_OK once the restore is done; the test waits up to 5000 ms
        // for that.
        assertTrue(com.elmeno.standin.ScannerStandIn.waitUntil(
                () -> shadowOf(backup).getResultCode() == Activity.RESULT_OK, 5000));
        assertEquals(5, SettingsPreferenceManager.INSTANCE.getAddDeviceLimit());

        // Passing the backup screen's result to the main activity refreshes the tab, so the list
        // preference shows "5" and not the "3" set before.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
        idle();
        assertEquals("5", ((ListPreference) settings.findPreference("key_add_device_limit")).getValue());
    }

    /** The backup file the app wrote under Documents/Nhub/backup, or null. */
    private static java.io.File backupFile() {
        // The test looks under the external storage root for files whose names start with the
        // backup prefix.
        java.io.File root = android.os.Environment.getExternalStorageDirectory();
        java.io.File[] found = new java.io.File(root, "Documents/Nhub/backup").listFiles(
                (dir, name) -> name.startsWith("app_settings_backup_"));
        // listFiles gives null when the folder does not exist, and that case gives null here just
        // as an empty folder does. Otherwise the first match is returned.
        return found == null || found.length == 0 ? null : found[0];
    }

    @Test
    public void aboutShowsVersionBuildDateAndIp() {
        openSettingsTab();
        // About opens as a plain started activity, not for a result.
        click("key_about");
        com.elmeno.ncomgateway.feature.setting.about.AboutActivity about = open(
                shadowOf(activity).getNextStartedActivity(), com.elmeno.ncomgateway.feature.setting.about.AboutActivity.class);
        String version = ((android.widget.TextView) about.findViewById(R.id.tv_config_app_version)).getText().toString();
        // The version text must be followed by a newline and a build date in parentheses. The
        // message shows the actual text if the check fails.
        assertTrue(version, version.matches(".+\\n\\(2025-02-\\d\\d\\)"));
        String ip = ((android.widget.TextView) about.findViewById(R.id.tv_device_ip_address)).getText().toString();
        // Only the "IP: " prefix is checked, since the address depends on the environment.
        assertTrue(ip, ip.startsWith("IP: "));
    }

    /** The confirm buttons drop a second click within 800 ms of wall time. */
    private static void pastClickFilter() throws InterruptedException {
        // Sleeps in real time, because the button's filter uses wall time, which the looper does
        // not advance. 850 ms gives a 50 ms margin.
        Thread.sleep(850);
    }
}
