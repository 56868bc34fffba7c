/*
 * Opens MainTabActivity, switches to the Settings tab, and drives the output preferences and their
 * dialogs as a user would. Each test picks a mode, fills in the broadcast, IP, data-format,
 * platform or connect-code dialogs, and checks the toast for each invalid field. It then checks
 * the effect: a saved value, a row that shows or hides, a TCP link, a broadcast or UDP datagram
 * after a paired scanner scans, or values in the platform scan settings or the data hub. Each test
 * resets the preference fields by reflection before building its own activity, and close ends that
 * activity and releases the BLE manager. The helpers idle the main looper after each click, so
 * dialog and listener callbacks have run before the assertions.
 */
package com.elmeno.ncomgateway.feature.setting.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.elmeno.ble.NlsBleManager;
import com.elmeno.ncomgateway.R;
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager;
import com.elmeno.ncomgateway.core.manager.ProfileManager;
import com.elmeno.ncomgateway.core.sdk.tcp.TcpManager;
import com.elmeno.ncomgateway.core.sdk.udp.UdpManager;
import com.elmeno.ncomgateway.databinding.SetDialogFragmentBroadcastOutputSettingBinding;
import com.elmeno.ncomgateway.feature.main.view.MainTabActivity;
import com.elmeno.ncomgateway.feature.setting.broadcast.BroadcastOutputSettingDialogFragment;
import com.elmeno.standin.ScannerStandIn;
import com.elmeno.android.scan.ScanManager;
import com.elmeno.android.scan.ScanSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

/** Job 1: the output mode and its settings, from the Settings tab of the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsOutputTest {

    private static final String PHONE_MAC = "11:22:33:44:55:66";
    private static final String SCANNER_MAC = "C4:7F:0E:12:34:57";

    private ActivityController<MainTabActivity> controller;
    private MainTabActivity activity;
    /**
     * Assigned by openSettingsTabAgain from the fragment list after the Settings tab has been
     * clicked.
     */
    private SettingsFragment settings;

    /** The preference store is kept from the first Application of the JVM; each test has its own. */
    static void freshPreferences() throws Exception {
        // Sets the static fields context, preferences and editor of SettingsPreferenceManager to
        // null. getDeclaredField throws NoSuchFieldException if any of them is renamed.
        for (String name : new String[]{"context", "preferences", "editor"}) {
            java.lang.reflect.Field field = SettingsPreferenceManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void openSettingsTab() throws Exception {
        // The reset runs before the activity is built, so the activity's first preference reads
        // happen after it.
        freshPreferences();
        ScannerStandIn.phoneRadioOn(PHONE_MAC);
        openSettingsTabAgain();
    }

    private void openSettingsTabAgain() {
        // Builds a new controller every time without ending the old one, so a caller reopening the
        // tab destroys the previous activity first.
        controller = Robolectric.buildActivity(MainTabActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        activity.findViewById(R.id.main_tv_settings).performClick();
        idle();
        // The last SettingsFragment in the list wins, and assertNotNull fails if none was found.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) settings = (SettingsFragment) f;
        }
        assertNotNull(settings);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        NlsBleManager.getInstance().release();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastToast() {
        // A plain toast returns its text directly. A toast with a custom view has null text, so
        // the first TextView inside its view is used instead.
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null) return text;
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null : firstText(toast.getView());
    }

    /**
     * Searches depth-first, children in index order, and returns the first TextView's text, or
     * null if there is none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = firstText(((ViewGroup) view).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    private void click(String key) {
        Preference preference = settings.findPreference(key);
        // findPreference returns null for an unknown key, so a wrong key ends in a
        // NullPointerException here.
        preference.performClick();
        idle();
    }

    /** Picks a value in a ListPreference as its dialog does. */
    private void choose(String key, String value) {
        ListPreference preference = settings.findPreference(key);
        // callChangeListener runs the fragment's change listener, and the value is stored only if
        // the listener returns true, as the list dialog does.
        if (preference.callChangeListener(value)) preference.setValue(value);
        idle();
    }

    /** The dialog fragment of that type opened last. */
    private <T extends DialogFragment> T dialogFragment(Class<T> type) {
        // found is overwritten on every match, so the last matching fragment in the manager's list
        // is returned.
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = type.cast(f);
        }
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void broadcastOutputActionTakesEffectOnScan() {
        // Mode 3 makes the broadcast output row visible.
        choose("key_output_mode", "3");
        assertTrue(settings.findPreference("key_br_output_setting").isVisible());
        click("key_br_output_setting");
        BroadcastOutputSettingDialogFragment fragment = dialogFragment(BroadcastOutputSettingDialogFragment.class);
        SetDialogFragmentBroadcastOutputSettingBinding binding = fragment.getBinding();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();

        // An empty action gets the toast made of the action label, a space and the not-empty text,
        // and the dialog stays open.
        binding.etAction.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.set_br_output_action) + " " + string(R.string.publico_not_empty), lastToast());
        assertTrue(dialog.isShowing());

        binding.etAction.setText("test.action.SCAN");
        binding.etExtraResult.setText("code");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The saved action is read back through ProfileManager's broadcast parameters rather than
        // from the dialog.
        assertEquals("test.action.SCAN", ProfileManager.INSTANCE.getBroadcastOutputParams().getExScannerAction());

        // a paired scanner reads a barcode: the app sends it with the saved action and extra
        ScannerStandIn scanner = pairScanner();
        // Clears earlier broadcasts, so sent() finds this scan's broadcast rather than an older
        // one.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        assertTrue(scanner.scan(33, "HELLO-42"));
        assertTrue(ScannerStandIn.waitUntil(() -> sent("test.action.SCAN") != null, 10000));
        assertEquals("HELLO-42", sent("test.action.SCAN").getStringExtra("code"));
        scanner.powerOff();
    }

    /** A scanner paired by reading the phone's connect code (as on the connect-code screen). */
    private static ScannerStandIn pairScanner() {
        ScannerStandIn scanner = new ScannerStandIn(SCANNER_MAC, "NLS-BS80", "SN2026121702");
        scanner.powerOn();
        NlsBleManager manager = NlsBleManager.getInstance();
        // Asks for the connect-code bitmap with an empty callback and starts the scan-to-connect.
        // The scanner then reads a code whose middle part is PHONE_MAC without colons,
        // 112233445566, the same MAC given to phoneRadioOn.
        manager.generateConnectCodeBitmap(bitmap -> { });
        manager.startFineScanToConnect();
        assertTrue(scanner.readConnectCode("@WLSSBI" + PHONE_MAC.replace(":", "") + "|a1B2"));
        // Waits up to 15 s for the new connection to reach SERVICE_DISCOVERED.
        assertTrue(ScannerStandIn.waitUntil(() -> manager.getConnection(SCANNER_MAC) != null
                && manager.getConnection(SCANNER_MAC).getInnerConnectionState()
                == com.elmeno.ble.connect.ConnectionState.SERVICE_DISCOVERED, 15000));
        return scanner;
    }

    private static Intent sent(String action) {
        // Returns the first broadcast with the action, or null if none has been sent.
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    @Test
    public void ipOutputTcpIsCheckedSavedAndConnects() throws Exception {
        // The server never calls accept(): the operating system completes the TCP handshake into
        // its backlog, and that is enough for isConnect to become true.
        try (ServerSocket server = new ServerSocket(0)) {
            choose("key_output_mode", "5");
            click("key_ip_output_setting");
            com.elmeno.ncomgateway.feature.setting.ip.IpOutputSettingDialogFragment fragment =
                    dialogFragment(com.elmeno.ncomgateway.feature.setting.ip.IpOutputSettingDialogFragment.class);
            com.elmeno.ncomgateway.databinding.SetDialogFragmentIpOutputSettingBinding binding = fragment.getBinding();
            AlertDialog dialog = (AlertDialog) fragment.getDialog();
            // Selects TCP by its index in the spinner's items, as a tap would.
            binding.spinnerIpProtocol.setSelectedIndex(binding.spinnerIpProtocol.getItems().indexOf("TCP"));

            // Three invalid inputs come next, each with its own toast: an empty hostname, a
            // hostname with a space and a !, and port 70000, which is above 65535, the highest TCP
            // port.
            binding.etHostname.setText("");
            binding.etPort.setText("9100");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(string(R.string.set_hostname) + " " + string(R.string.publico_not_empty), lastToast());

            binding.etHostname.setText("bad host!");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(string(R.string.set_hostname) + " " + string(R.string.publico_format_incorrect), lastToast());

            binding.etHostname.setText("127.0.0.1");
            binding.etPort.setText("70000");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(string(R.string.set_ip_port) + " " + string(R.string.publico_format_incorrect), lastToast());
            // After each rejected field the dialog stays open with the entered values.
            assertTrue(dialog.isShowing());

            binding.etPort.setText(String.valueOf(server.getLocalPort()));
            // The saved values are read without idling first, so they are written during the click
            // itself.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("TCP", SettingsPreferenceManager.INSTANCE.getIpOutputProtocol());
            assertEquals(String.valueOf(server.getLocalPort()), SettingsPreferenceManager.INSTANCE.getIpOutputPort());
            assertTrue(ScannerStandIn.waitUntil(TcpManager.INSTANCE::isConnect, 10000));
            // Idling lets the dialog close and the TCP state row update to the connected text.
            idle();
            assertTrue(!dialog.isShowing());
            Preference state = settings.findPreference("key_tcp_connect_state");
            assertTrue(state.isVisible());
            assertEquals(string(R.string.publico_connected), state.getSummary().toString());
        }
    }

    @Test
    public void ipOutputUdpShowsLocalPortAndHttpKeepsMethodAndPath() {
        choose("key_output_mode", "5");
        click("key_ip_output_setting");
        com.elmeno.ncomgateway.feature.setting.ip.IpOutputSettingDialogFragment fragment =
                dialogFragment(com.elmeno.ncomgateway.feature.setting.ip.IpOutputSettingDialogFragment.class);
        com.elmeno.ncomgateway.databinding.SetDialogFragmentIpOutputSettingBinding binding = fragment.getBinding();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        binding.spinnerIpProtocol.setSelectedIndex(binding.spinnerIpProtocol.getItems().indexOf("UDP"));
        binding.etHostname.setText("127.0.0.1");
        binding.etPort.setText("9200");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With UDP, the local-port row shows the port UdpManager reports, and the TCP state row is
        // hidden.
        Preference port = settings.findPreference("key_udp_local_port_state");
        assertTrue(port.isVisible());
        assertEquals(String.valueOf(UdpManager.INSTANCE.getLocalPort()), port.getSummary().toString());
        assertTrue(!settings.findPreference("key_tcp_connect_state").isVisible());

        // HTTP(S): method and path are kept, no state rows, the data format is always offered
        click("key_ip_output_setting");
        fragment = dialogFragment(com.elmeno.ncomgateway.feature.setting.ip.IpOutputSettingDialogFragment.class);
        binding = fragment.getBinding();
        binding.spinnerIpProtocol.setSelectedIndex(binding.spinnerIpProtocol.getItems().indexOf("https"));
        binding.spinnerRequestMethod.setSelectedIndex(binding.spinnerRequestMethod.getItems().indexOf("POST"));
        binding.etHostname.setText("127.0.0.1");
        binding.etRequestPathParam.setText("scan/upload");
        ((AlertDialog) fragment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https", SettingsPreferenceManager.INSTANCE.getIpOutputProtocol());
        assertEquals("POST", SettingsPreferenceManager.INSTANCE.getHttpOutputRequestMethod());
        assertEquals("scan/upload", SettingsPreferenceManager.INSTANCE.getHttpOutputRequestPathParam());
        // The IP row's summary shows the chosen protocol name.
        assertEquals("https", settings.findPreference("key_ip_output_setting").getSummary().toString());
        // The port row that UDP made visible is hidden again once https is saved.
        assertTrue(!port.isVisible());
        assertTrue(!settings.findPreference("key_ip_df_switch").isVisible());
        assertTrue(settings.findPreference("key_ip_df_setting").isVisible());
    }

    @Test
    public void ipDataFormatShapesWhatUdpSends() throws Exception {
        // A loopback receiver on a free port stands as the UDP target.
        try (java.net.DatagramSocket receiver = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(10000);
            choose("key_output_mode", "5");
            click("key_ip_output_setting");
            com.elmeno.ncomgateway.feature.setting.ip.IpOutputSettingDialogFragment ip =
                    dialogFragment(com.elmeno.ncomgateway.feature.setting.ip.IpOutputSettingDialogFragment.class);
            ip.getBinding().spinnerIpProtocol.setSelectedIndex(ip.getBinding().spinnerIpProtocol.getItems().indexOf("UDP"));
            ip.getBinding().etHostname.setText("127.0.0.1");
            ip.getBinding().etPort.setText(String.valueOf(receiver.getLocalPort()));
            ((AlertDialog) ip.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();

            // With UDP, the data-format row stays hidden until the switch turns the format on.
            assertTrue(!settings.findPreference("key_ip_df_setting").isVisible());
            click("key_ip_df_switch");
            assertTrue(SettingsPreferenceManager.INSTANCE.isIpDataFormatOpen());
            assertTrue(settings.findPreference("key_ip_df_setting").isVisible());
            click("key_ip_df_setting");
            com.elmeno.ncomgateway.feature.setting.ip.IpDataFormatDialogFragment format =
                    dialogFragment(com.elmeno.ncomgateway.feature.setting.ip.IpDataFormatDialogFragment.class);
            AlertDialog dialog = (AlertDialog) format.getDialog();
            // A lone space gets the not-empty toast, so a blank name is rejected along with an
            // empty one. The expected text has a space only after the barcode label.
            format.getBinding().etBarcodeField.setText(" ");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(string(R.string.set_barcode) + " " + string(R.string.set_field_name)
                    + string(R.string.publico_not_empty), lastToast());
            format.getBinding().etBarcodeField.setText("code");
            format.getBinding().etFieldSeparator.setText(";");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // Only the barcode name and the separator change, so the datagram should read
            // code=HELLO-42; with the = assignor left as it was.
            assertEquals("code", SettingsPreferenceManager.INSTANCE.getDataFormatBarcodeField());

            ScannerStandIn scanner = pairScanner();
            assertTrue(scanner.scan(33, "HELLO-42"));
            byte[] buffer = new byte[1024];
            java.net.DatagramPacket packet = new java.net.DatagramPacket(buffer, buffer.length);
            // packet.getLength() starts at 1024, the buffer length, and drops to the datagram's
            // size once one arrives, which ends the loop. That allows up to 300 rounds of a looper
            // idle plus a 20 ms receive, roughly 6 s in all.
            for (int i = 0; i < 300 && packet.getLength() == buffer.length; i++) {
                idle();
                receiver.setSoTimeout(20);
                try {
                    receiver.receive(packet);
                } catch (java.net.SocketTimeoutException e) {
                    // not sent yet
                }
            }
            String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
            // Only the barcode pair and the separator after it are checked, and the full text is
            // shown if the check fails.
            assertTrue(text, text.contains("code=HELLO-42;"));
            scanner.powerOff();
        }
    }

    @Test
    public void platformOutputDialogsWriteThroughTheScanService() {
        click("key_key_output_setting");
        // These are framework android.app.DialogFragment instances, so they are found by tag in
        // getFragmentManager(), not in the support manager.
        android.app.Dialog emulate = ((android.app.DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("EmulateKeyOutputSettingDialogFragment")).getDialog();
        android.widget.EditText interval = emulate.findViewById(R.id.et_emulate_key_interval);
        // The field holds MAX_EMULATE_OUTPUT_INTERVAL_TIME right after 5000 is typed, and the
        // stored interval afterwards reads 1000.
        interval.setText("5000");
        assertEquals(String.valueOf(ScanSettings.Global.MAX_EMULATE_OUTPUT_INTERVAL_TIME), interval.getText().toString());
        ((android.widget.CheckBox) emulate.findViewById(R.id.cb_auto_newline)).setChecked(false);
        ((android.app.AlertDialog) emulate).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the scan settings for up to 5 s until AUTO_NEW_LINE reads 0.
        assertTrue(ScannerStandIn.waitUntil(() -> "0".equals(scanSettings().get(ScanSettings.Global.AUTO_NEW_LINE)), 5000));
        assertEquals("1000", scanSettings().get(ScanSettings.Global.EMULATE_OUTPUT_INTERVAL_TIME));

        // fill output keeps the interval the emulate-key dialog set
        click("key_fill_output_setting");
        android.app.Dialog fill = ((android.app.DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("FillOutputSettingDialogFragment")).getDialog();
        ((android.widget.CheckBox) fill.findViewById(R.id.cb_auto_newline)).setChecked(true);
        ((android.app.AlertDialog) fill).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ScannerStandIn.waitUntil(() -> "1".equals(scanSettings().get(ScanSettings.Global.AUTO_NEW_LINE)), 5000));
        assertEquals("1000", scanSettings().get(ScanSettings.Global.EMULATE_OUTPUT_INTERVAL_TIME));
    }

    @Test
    public void withTheDataHubPromptAndPrefixAreSaved() {
        // a device whose ROM has the data hub service (NTS)
        android.app.Application app = RuntimeEnvironment.getApplication();
        // An NhubManager is registered under nlsdatahubservice, and ProfileManager is initialised
        // again so that it sees the service.
        android.os.NhubManager hub = new android.os.NhubManager();
        shadowOf(app).setSystemService("nlsdatahubservice", hub);
        ProfileManager.INSTANCE.init(app);
        try {
            // The running activity was built before the service existed, so it is destroyed and
            // the tab is reopened to build its rows again.
            controller.pause().stop().destroy();
            openSettingsTabAgain();
            assertTrue(settings.findPreference("key_prefix_suffix").isVisible());
            assertTrue(settings.findPreference("key_scan_prompt_setting").isVisible());

            click("key_prefix_suffix");
            android.app.AlertDialog prefix = (android.app.AlertDialog) ((android.app.DialogFragment) activity.getFragmentManager()
                    .findFragmentByTag("PrefixSuffixSettingDialogFragment")).getDialog();
            ((android.widget.CheckBox) prefix.findViewById(R.id.cb_prefix)).setChecked(true);
            ((android.widget.EditText) prefix.findViewById(R.id.et_prefix)).setText("ZZ");
            prefix.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // ZZ is not hex, so only the invalid-hex toast appears. The dialog is then fetched
            // again by tag after the next click rather than reused.
            assertEquals(string(R.string.invalid_hex), lastToast());
            click("key_prefix_suffix");
            prefix = (android.app.AlertDialog) ((android.app.DialogFragment) activity.getFragmentManager()
                    .findFragmentByTag("PrefixSuffixSettingDialogFragment")).getDialog();
            ((android.widget.CheckBox) prefix.findViewById(R.id.cb_prefix)).setChecked(true);
            ((android.widget.EditText) prefix.findViewById(R.id.et_prefix)).setText("0D");
            prefix.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            String profile = ProfileManager.INSTANCE.getProfileName();
            // Polls the hub's settings for the current profile until prefix reads 0D; prefixEnable
            // must then be true.
            assertTrue(ScannerStandIn.waitUntil(() -> hub.getSettingsOfAllProfile().containsKey(profile)
                    && "0D".equals(hub.getSettingsOfAllProfile().get(profile).get("prefix")), 5000));
            assertEquals("true", hub.getSettingsOfAllProfile().get(profile).get("prefixEnable"));

            click("key_scan_prompt_setting");
            android.app.AlertDialog prompt = (android.app.AlertDialog) ((android.app.DialogFragment) activity.getFragmentManager()
                    .findFragmentByTag("ScanPromptSettingDialogFragment")).getDialog();
            // Flips whatever vibrate state the dialog opens with, so the assertion holds from
            // either starting value.
            boolean vibrate = ((android.widget.CheckBox) prompt.findViewById(R.id.cb_vibrate)).isChecked();
            ((android.widget.CheckBox) prompt.findViewById(R.id.cb_vibrate)).setChecked(!vibrate);
            ((android.widget.CheckBox) prompt.findViewById(R.id.cb_led)).setChecked(true);
            prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(ScannerStandIn.waitUntil(() -> "true".equals(hub.getSettingsOfAllProfile().get(profile).get("ledEnable")), 5000));
            assertEquals(String.valueOf(!vibrate), hub.getSettingsOfAllProfile().get(profile).get("vibrateEnable"));

            click("key_data_edit");
            // The data-edit row starts BarcodeEditActivity, and shadowOf only records the start.
            assertEquals(com.elmeno.ncomgateway.feature.setting.dataedit.BarcodeEditActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Clears NlsVariate's NTS flag and hub, removes the service and initialises
            // ProfileManager again, so later tests run without the hub.
            com.elmeno.ncomgateway.core.newland.common.NlsVariate.INSTANCE.setSupportNts(false);
            com.elmeno.ncomgateway.core.newland.common.NlsVariate.INSTANCE.setNhubManager(null);
            shadowOf(app).removeSystemService("nlsdatahubservice");
            ProfileManager.INSTANCE.init(app);
        }
    }

    /**
     * Profile-scoped settings, named by NlsVariate, when isSupportProfile is true, and the
     * unscoped settings otherwise.
     */
    private static java.util.Map<String, String> scanSettings() {
        return com.elmeno.ncomgateway.core.newland.helper.NlsSystemApiHelper.INSTANCE.isSupportProfile()
                ? ScanManager.getInstance().getScanSettings(com.elmeno.ncomgateway.core.newland.common.NlsVariate.INSTANCE.getProfileName())
                : ScanManager.getInstance().getScanSettings();
    }

    @Test
    public void connectCodeConfigKeepsTypeAndExtraCodes() {
        click("key_connect_code_config");
        ConnectCodeConfigDialogFragment fragment = dialogFragment(ConnectCodeConfigDialogFragment.class);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        fragment.getBinding().swCodeType.setChecked(false);
        // Turning the type switch off shows the 1D tip, and turning it on shows the 2D config
        // block.
        assertEquals(string(R.string.set_1d_code_unsupport_config), fragment.getBinding().tvTipInfo.getText().toString());
        fragment.getBinding().swCodeType.setChecked(true);
        assertTrue(fragment.getBinding().ll2dCodeConfig.isShown());
        fragment.getBinding().swBleCode.setChecked(true);
        fragment.getBinding().etCustomCode.setText("AAA;BBB");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The stored list holds the two custom codes split at ; followed by INTERF11, three
        // entries in all.
        assertEquals(java.util.Arrays.asList("AAA", "BBB", "INTERF11"), SettingsPreferenceManager.INSTANCE.getExtraConnectCodeList());
        int type2d = SettingsPreferenceManager.INSTANCE.getConnectCodeType();

        // 1D keeps the stored extra codes
        click("key_connect_code_config");
        fragment = dialogFragment(ConnectCodeConfigDialogFragment.class);
        // Reopening shows the saved switch state and the custom text joined by ; as typed.
        assertTrue(fragment.getBinding().swBleCode.isChecked());
        assertEquals("AAA;BBB", fragment.getBinding().etCustomCode.getText().toString());
        fragment.getBinding().swCodeType.setChecked(false);
        ((AlertDialog) fragment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Saving with 1D changes the stored type, but the extra list keeps its three entries.
        assertTrue(type2d != SettingsPreferenceManager.INSTANCE.getConnectCodeType());
        assertEquals(3, SettingsPreferenceManager.INSTANCE.getExtraConnectCodeList().size());
    }

    @Test
    public void showImeWritesTheSystemSetting() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        androidx.preference.SwitchPreference ime = settings.findPreference("key_show_ime");
        click("key_show_ime");
        // Each click toggles the switch and writes show_ime_with_hard_keyboard to Settings.Secure:
        // 1 when it is on, 0 when it is off.
        assertTrue(ime.isChecked());
        assertEquals(1, android.provider.Settings.Secure.getInt(resolver, "show_ime_with_hard_keyboard", 0));
        click("key_show_ime");
        assertEquals(0, android.provider.Settings.Secure.getInt(resolver, "show_ime_with_hard_keyboard", 0));

    }
}
