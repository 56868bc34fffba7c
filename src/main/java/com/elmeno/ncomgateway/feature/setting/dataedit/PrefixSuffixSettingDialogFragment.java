/*
 * Lets the user edit a scan prefix and suffix, each with an enable checkbox, and apply them to the
 * active profile. onCreate inflates the content view before onCreateDialog wraps it in an alert
 * dialog, and on a fresh start the fields are filled from the profile manager. Confirming checks
 * both texts as hex, then writes the prefix and then the suffix on a worker thread. The worker
 * reports back through a handler, which closes the progress dialog, shows the outcome and, only on
 * success, notifies the settings listener.
 */
package com.elmeno.ncomgateway.feature.setting.dataedit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.elmeno.android.scan.ScanManager;
import com.elmeno.android.scan.ScanSettings;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.common.util.RegexExUtils;
import com.elmeno.ncomgateway.R;
import com.elmeno.ncomgateway.core.manager.ProfileManager;
import com.elmeno.ncomgateway.feature.setting.base.AbsDialogFragment;

public class PrefixSuffixSettingDialogFragment extends AbsDialogFragment {

    /**
     * Shared singleton that both reads the current values for the form and applies the new ones.
     */
    private ProfileManager mProfileManager = ProfileManager.INSTANCE;

    private View mContentView;

    private Dialog mDialog;

    private EditText et_prefix;
    private EditText et_suffix;

    private CheckBox cb_prefix;
    private CheckBox cb_suffix;

    private Context mContext;
    private LayoutInflater mInflater;

    private ProgressDialog pd;

    private ScanManager mScanMgr;

    /**
     * The two message codes are the only outcomes the worker thread posts, and each one is read in
     * handleMessage.
     */
    private final int MSG_SETTING_FAILED = 10001;
    private final int MSG_SETTING_SUCCESS = 10000;
    /**
     * Built without a looper argument, so it runs on the thread that constructs the fragment; the
     * dialog and listener calls are therefore made there and not on the worker thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SETTING_SUCCESS:
                    hideSettingProgressDialog();
                    showSettingSuccess();
                    // The listener is optional, so it is notified only when one has been set.
                    if (mSettingChangeListener != null) {
                        mSettingChangeListener.onSettingsChange();
                    }
                    break;
                case MSG_SETTING_FAILED:
                    hideSettingProgressDialog();
                    showSettingFailed();
                    break;
            }
        }
    };

    /**
     * Keeps each text field editable only while its checkbox is checked.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cb_prefix:
                    et_prefix.setEnabled(isChecked);
                    break;
                case R.id.cb_suffix:
                    et_suffix.setEnabled(isChecked);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        mInflater = LayoutInflater.from(getActivity().getApplicationContext());
        mScanMgr = ScanManager.getInstance();
        // Must run here, because onCreateDialog passes mContentView to setView and would otherwise
        // get null.
        initView();
    }

    private void hideSettingProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    private void initView() {
        // Since a non-null root is passed, inflate attaches the layout to the base class's scroll
        // view and returns that root, so mContentView is the scroll view holding the form.
        mContentView = mInflater.inflate(R.layout.set_dialog_fragment_prefix_suffix, getRootScrollView());
        et_prefix = mContentView.findViewById(R.id.et_prefix);
        et_suffix = mContentView.findViewById(R.id.et_suffix);
        cb_suffix = mContentView.findViewById(R.id.cb_suffix);
        cb_prefix = mContentView.findViewById(R.id.cb_prefix);
        cb_prefix.setOnCheckedChangeListener(mOnCheckChange);
        cb_suffix.setOnCheckedChangeListener(mOnCheckChange);
    }

    private void showSettingProgressDialog() {
        // Made lazily on the first confirm and then reused, so repeated confirms never stack
        // dialogs.
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.common_setting));
        }
        pd.show();
    }

    private void updateViewData() {
        // The fields are filled only when updateSettings returns non-null; otherwise they keep
        // their layout defaults.
        if (mProfileManager.updateSettings() != null) {
            String prefix = mProfileManager.getPrefix();
            String suffix = mProfileManager.getSuffix();
            NLogUtil.i("TAG41");
            int prefixEnable = ScanSettings.Global.VALUE_PREFIX_ENABLE;
            int suffixEnable = ScanSettings.Global.VALUE_SUFFIX_ENABLE;
            boolean isPrefixEnable = mProfileManager.getPrefixEnable();
            boolean isSuffixEnable = mProfileManager.getSuffixEnable();

            et_prefix.setText(prefix);
            et_suffix.setText(suffix);
            // Enabled state is set directly as well, because setChecked does not call the listener
            // when the box already has that value.
            cb_prefix.setChecked(isPrefixEnable);
            cb_suffix.setChecked(isSuffixEnable);
            et_prefix.setEnabled(isPrefixEnable);
            et_suffix.setEnabled(isSuffixEnable);
            // Moves the cursor to the end of the loaded text. The null check keeps an absent value
            // from breaking the length call.
            if (prefix != null)
                et_prefix.setSelection(prefix.length());
            if (suffix != null)
                et_suffix.setSelection(suffix.length());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.prefix_suffix)
                .setView(mContentView)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final boolean prefixEnable = cb_prefix.isChecked();
                        final boolean suffixEnable = cb_suffix.isChecked();
                        String fPrefix = "";

                        if (et_prefix.getText().toString() != null) {
                            fPrefix = et_prefix.getText().toString();
                        }

                        String fSuffix = "";

                        if (et_suffix.getText().toString() != null) {
                            fSuffix = et_suffix.getText().toString();
                        }

                        // An empty field is allowed without checking and means no bytes; only
                        // non-empty text must pass the hex test. If either field fails, a toast is
                        // shown and nothing is saved.
                        if ((!TextUtils.isEmpty(fPrefix) && !RegexExUtils.INSTANCE.isValidHexString(fPrefix))
                                || (!TextUtils.isEmpty(fSuffix) && !RegexExUtils.INSTANCE.isValidHexString(fSuffix))) {
                            Toast.makeText(getActivity(), R.string.invalid_hex, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showSettingProgressDialog();

                        // Final copies are needed so the anonymous Runnable can capture them.
                        final String pref = fPrefix;
                        final String suff = fSuffix;

                        // Profile writes run off the main thread, so the progress dialog stays
                        // responsive. The result comes back only through mHandler.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Success needs both the prefix and the suffix; the suffix is applied after it
                                boolean success = mProfileManager.setPrefixParams(pref, prefixEnable);
                                if (success) {
                                    success = mProfileManager.setSuffixParams(suff, suffixEnable);
                                }
                                // The result is false if the prefix write failed, and in that case
                                // the suffix is never attempted.
                                if (success) {
                                    mHandler.sendEmptyMessage(MSG_SETTING_SUCCESS);
                                } else {
                                    mHandler.sendEmptyMessage(MSG_SETTING_FAILED);
                                }
                            }
                        }).start();
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // Filled only on first creation, so text the views restore after recreation is not
        // overwritten with profile values.
        if (savedInstanceState == null) {
            updateViewData();
        }
        return mDialog;
    }
}
