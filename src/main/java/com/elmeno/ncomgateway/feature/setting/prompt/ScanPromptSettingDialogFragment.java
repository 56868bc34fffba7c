/*
 * Builds a dialog that lets the user switch the scan prompt's sound, vibration and LED on or off
 * and, on devices where BLE is in use, the badge card's sound and vibration. onCreate inflates the
 * content view and adapts its checkboxes to the device model before onCreateDialog wraps that view
 * in an AlertDialog and, on a fresh start, fills in the current values. On confirm, the badge
 * values go straight to system settings. The three prompt settings are then applied on a worker
 * thread, optionally inside one batch. The worker reports its outcome through mHandler, which
 * closes the progress dialog and shows the result.
 */
package com.elmeno.ncomgateway.feature.setting.prompt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.elmeno.android.scan.ScanManager;
import com.elmeno.android.scan.ScanSettings;
import com.elmeno.ncomgateway.R;
import com.elmeno.ncomgateway.core.manager.ProfileManager;
import com.elmeno.ncomgateway.core.newland.common.NlsVariate;
import com.elmeno.ncomgateway.core.newland.helper.NlsDeviceHelper;
import com.elmeno.ncomgateway.core.newland.helper.NlsSystemApiHelper;
import com.elmeno.ncomgateway.feature.setting.base.AbsDialogFragment;

import java.util.Map;

public class ScanPromptSettingDialogFragment extends AbsDialogFragment {
    private LayoutInflater mInflater;
    private Dialog mDialog;

    private CheckBox cb_sound;
    private CheckBox cb_vibrate;
    private CheckBox cb_led;

    private CheckBox mCardSoundCheckBox;
    private CheckBox mCardVibrateCheckBox;

    private Context mContext;
    private View mContentView;

    private ScanManager mScanMgr;

    /**
     * Message codes the worker thread sends to mHandler; each tells which outcome to show.
     */
    private final int MSG_SETTING_FAILED = 0x2711;
    private final int MSG_SETTING_SUCCESS = 0x2710;

    /**
     * Created on the first confirm and reused for every later one.
     */
    private ProgressDialog pd;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. The worker thread posts its outcome here so the dialog calls run on
     * that thread instead of the worker.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SETTING_FAILED:
                    hideSettingProgressDialog();
                    showSettingFailed();
                    break;
                case MSG_SETTING_SUCCESS:
                    hideSettingProgressDialog();
                    showSettingSuccess();
                    // Only on NW10, and only after success, other components are told by broadcast
                    // that scan settings changed.
                    if (NlsDeviceHelper.INSTANCE.isNW10())
                        mContext.sendBroadcast(new Intent("elmeno.action.update.scan.settings"));
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves settings access, broadcasts and inflation; the progress
        // dialog is built from getActivity() instead, because a dialog needs an activity window.
        mContext = this.getActivity().getApplicationContext();
        mInflater = LayoutInflater.from(this.getActivity().getApplicationContext());
        mScanMgr = ScanManager.getInstance();
        // Runs here so that mContentView exists before onCreateDialog hands it to the AlertDialog.
        initView();
    }

    /**
     * Does nothing if the progress dialog was never created.
     */
    private void hideSettingProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    private void initView() {
        // With a non-null root, inflate attaches the layout to the scroll view from
        // AbsDialogFragment and returns that root, so the lookups below search inside it.
        mContentView = mInflater.inflate(R.layout.set_dialog_fragment_scan_prompt, getRootScrollView());
        cb_sound = mContentView.findViewById(R.id.cb_sound);
        cb_vibrate = mContentView.findViewById(R.id.cb_vibrate);
        cb_led = mContentView.findViewById(R.id.cb_led);
        // The card checkboxes are looked up only here, so on other devices those fields stay null
        // and every later use is guarded by the same isUseBle check.
        if(NlsDeviceHelper.INSTANCE.isUseBle(mContext)) {
            mCardSoundCheckBox = mContentView.findViewById(R.id.cb_card_sound);
            mCardVibrateCheckBox = mContentView.findViewById(R.id.cb_card_vibrate);
            mCardSoundCheckBox.setVisibility(View.VISIBLE);
            mCardVibrateCheckBox.setVisibility(View.VISIBLE);
            }
        if(NlsDeviceHelper.INSTANCE.isNW10()){
            cb_sound.setText(R.string.scan_prompt_watch_sound);
            cb_vibrate.setText(R.string.scan_prompt_watch_vibrator);
            cb_led.setText(R.string.scan_prompt_watch_led);
        }
        // Hiding the vibrate checkbox leaves its value in place; it is still loaded and still
        // written on confirm.
        if (NlsDeviceHelper.INSTANCE.isNquire300() || NlsDeviceHelper.INSTANCE.isNquire1000()||NlsDeviceHelper.INSTANCE.isNquire700() || NlsDeviceHelper.INSTANCE.isNLSNQuire())
            cb_vibrate.setVisibility(View.GONE);
        if (NlsDeviceHelper.INSTANCE.isNquire1000())
            cb_led.setVisibility(View.GONE);
    }

    /**
     * The first call builds the dialog with the activity context and its message; later calls just
     * show the same instance again.
     */
    private void showSettingProgressDialog() {
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.common_setting));
        }
        pd.show();
    }

    /**
     * Each checkbox defaults to unchecked. The sound value comes from the map returned by
     * updateSettings, while vibrate and LED come from ProfileManager getters. All three stay false
     * when that map is null.
     */
    private void updateViewData() {
        boolean cb_sound_value = false;
        boolean cb_vibrate_value = false;
        boolean cb_led_value = false;
        int vibrator_value = ScanSettings.Global.VALUE_SCAN_PROMPT_VIBRATOR_OFF;
        int sound_value = ScanSettings.Global.VALUE_SCAN_PROMPT_SOUND_ON;
        int led_value = ScanSettings.Global.VALUE_SCAN_PROMPT_LED_ON;

        Map<String, String> patp;
        patp = ProfileManager.INSTANCE.updateSettings();
        if (patp != null) {
            if (patp.containsKey("soundEnable"))
                cb_sound_value = Boolean.parseBoolean(patp.get("soundEnable"));
            cb_vibrate_value = ProfileManager.INSTANCE.getIndicateVibrateEnable();
            cb_led_value = ProfileManager.INSTANCE.getIndicateLedEnable();
        }

        cb_sound.setChecked(cb_sound_value);
        cb_vibrate.setChecked(cb_vibrate_value);
        cb_led.setChecked(cb_led_value);

        if(NlsDeviceHelper.INSTANCE.isUseBle(mContext)) {
            // A missing key reads as 0, which means unchecked; any non-zero stored value counts as
            // enabled.
            mCardSoundCheckBox.setChecked(Settings.System.getInt(mContext.getContentResolver(), "settings.badge.sound.enable", 0) != 0);
            mCardVibrateCheckBox.setChecked(Settings.System.getInt(mContext.getContentResolver(), "settings.badge.vibrate.enable", 0) != 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.scan_prompt)
                .setView(mContentView)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checkbox states are read on the UI thread and stored in finals so
                        // the worker Runnable can use them.
                        final boolean sound_isChecked = cb_sound.isChecked();
                        final boolean vibrate_isChecked = cb_vibrate.isChecked();
                        final boolean led_isChecked = cb_led.isChecked();
                        if(NlsDeviceHelper.INSTANCE.isUseBle(mContext)){
                            int soundEnabled = mCardSoundCheckBox.isChecked() ? 1 : 0;
                            int vibrateEnabled = mCardVibrateCheckBox.isChecked() ? 1 : 0;
                            // The badge values are written at once, before the worker starts, so
                            // they are kept whether or not the profile writes below succeed.
                            Settings.System.putInt(mContext.getContentResolver(), "settings.badge.sound.enable", soundEnabled);
                            Settings.System.putInt(mContext.getContentResolver(), "settings.badge.vibrate.enable", vibrateEnabled);
                        }
                        showSettingProgressDialog();

                        // The profile writes and the batch commit run off the main thread while
                        // the progress dialog is shown.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    boolean succ;
                                    // When batching is supported, the three writes are grouped
                                    // between beginBatchSetting and commitBatchSetting.
                                    if (NlsSystemApiHelper.INSTANCE.isSupportBatchCommit())
                                        mScanMgr.beginBatchSetting(0);
                                    Log.d("TAG", "isSupportProfile:=" + NlsSystemApiHelper.INSTANCE.isSupportProfile());
                                    Log.d("TAG", "profile:=" + NlsVariate.INSTANCE.getProfileName());
                                    // Each setter runs only if the one before it succeeded. For
                                    // example, if the vibrate write fails, the LED write and the
                                    // commit are skipped and MSG_SETTING_FAILED is sent.
                                    succ = ProfileManager.INSTANCE.setIndicateSoundEnable(sound_isChecked);
                                    if (succ)
                                        succ = ProfileManager.INSTANCE.setIndicateVibrateEnable(vibrate_isChecked);
                                    if (succ)
                                        succ = ProfileManager.INSTANCE.setIndicateLedEnable(led_isChecked);

                                    if (succ && NlsSystemApiHelper.INSTANCE.isSupportBatchCommit())
                                        succ = mScanMgr.commitBatchSetting();
                                    if (succ) {
                                        mHandler.sendEmptyMessage(MSG_SETTING_SUCCESS);
                                    } else {
                                        mHandler.sendEmptyMessage(MSG_SETTING_FAILED);
                                    }
                                } catch (Exception e) {
                                    // An exception is only printed; no message is sent to mHandler
                                    // in that case.
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel writes nothing; unconfirmed checkbox changes are dropped.
                        dialog.dismiss();
                    }
                })
                .create();

        // Current values are loaded only on a fresh start; when savedInstanceState is present, the
        // checkboxes keep whatever state they hold at this point.
        if (savedInstanceState == null)
            updateViewData();

        return mDialog;
    }
}
