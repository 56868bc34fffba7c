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
    private SettingsFragment settings;

    /** The preference store is kept from the first Application of the JVM; each test has its own. */
    static void freshPreferences() throws Exception {
        for (String name : new String[]{"context", "preferences", "editor"}) {
            java.lang.reflect.Field field = SettingsPreferenceManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void openSettingsTab() throws Exception {
        freshPreferences();
        ScannerStandIn.phoneRadioOn(PHONE_MAC);
        controller = Robolectric.buildActivity(MainTabActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        activity.findViewById(R.id.main_tv_settings).performClick();
        idle();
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
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null) return text;
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null : firstText(toast.getView());
    }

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
        preference.performClick();
        idle();
    }

    /** Picks a value in a ListPreference as its dialog does. */
    private void choose(String key, String value) {
        ListPreference preference = settings.findPreference(key);
        if (preference.callChangeListener(value)) preference.setValue(value);
        idle();
    }

    private <T extends DialogFragment> T dialogFragment(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void broadcastOutputActionTakesEffectOnScan() {
        choose("key_output_mode", "3");
        assertTrue(settings.findPreference("key_br_output_setting").isVisible());
        click("key_br_output_setting");
        BroadcastOutputSettingDialogFragment fragment = dialogFragment(BroadcastOutputSettingDialogFragment.class);
        SetDialogFragmentBroadcastOutputSettingBinding binding = fragment.getBinding();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();

        binding.etAction.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.set_br_output_action) + " " + string(R.string.publico_not_empty), lastToast());
        assertTrue(dialog.isShowing());

        binding.etAction.setText("test.action.SCAN");
        binding.etExtraResult.setText("code");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("test.action.SCAN", ProfileManager.INSTANCE.getBroadcastOutputParams().getExScannerAction());

        // a paired scanner reads a barcode: the app sends it with the saved action and extra
        ScannerStandIn scanner = new ScannerStandIn(SCANNER_MAC, "NLS-BS80", "SN2026121702");
        scanner.powerOn();
        NlsBleManager manager = NlsBleManager.getInstance();
        manager.generateConnectCodeBitmap(bitmap -> { });
        manager.startFineScanToConnect();
        assertTrue(scanner.readConnectCode("@WLSSBI" + PHONE_MAC.replace(":", "") + "|a1B2"));
        assertTrue(ScannerStandIn.waitUntil(() -> manager.getConnection(SCANNER_MAC) != null
                && manager.getConnection(SCANNER_MAC).getInnerConnectionState()
                == com.elmeno.ble.connect.ConnectionState.SERVICE_DISCOVERED, 15000));
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        assertTrue(scanner.scan(33, "HELLO-42"));
        assertTrue(ScannerStandIn.waitUntil(() -> sent("test.action.SCAN") != null, 10000));
        assertEquals("HELLO-42", sent("test.action.SCAN").getStringExtra("code"));
        scanner.powerOff();
    }

    private static Intent sent(String action) {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    @Test
    public void ipOutputTcpIsCheckedSavedAndConnects() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            choose("key_output_mode", "5");
            click("key_ip_output_setting");
            com.elmeno.ncomgateway.feature.setting.ip.IpOutputSettingDialogFragment fragment =
                    dialogFragment(com.elmeno.ncomgateway.feature.setting.ip.IpOutputSettingDialogFragment.class);
            com.elmeno.ncomgateway.databinding.SetDialogFragmentIpOutputSettingBinding binding = fragment.getBinding();
            AlertDialog dialog = (AlertDialog) fragment.getDialog();
            binding.spinnerIpProtocol.setSelectedIndex(binding.spinnerIpProtocol.getItems().indexOf("TCP"));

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
            assertTrue(dialog.isShowing());

            binding.etPort.setText(String.valueOf(server.getLocalPort()));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("TCP", SettingsPreferenceManager.INSTANCE.getIpOutputProtocol());
            assertEquals(String.valueOf(server.getLocalPort()), SettingsPreferenceManager.INSTANCE.getIpOutputPort());
            assertTrue(ScannerStandIn.waitUntil(TcpManager.INSTANCE::isConnect, 10000));
            idle();
            assertTrue(!dialog.isShowing());
            Preference state = settings.findPreference("key_tcp_connect_state");
            assertTrue(state.isVisible());
            assertEquals(string(R.string.publico_connected), state.getSummary().toString());
        }
    }

    @Test
    public void ipOutputUdpShowsLocalPortAndHttpHidesIt() {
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
        Preference port = settings.findPreference("key_udp_local_port_state");
        assertTrue(port.isVisible());
        assertEquals(String.valueOf(UdpManager.INSTANCE.getLocalPort()), port.getSummary().toString());
        assertTrue(!settings.findPreference("key_tcp_connect_state").isVisible());
    }
}
