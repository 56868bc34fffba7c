/*
 * Shows a dialog where the scanner's fill-mode output options are viewed and changed through the
 * ScanManager singleton. onCreate inflates the content view and hides each control whose feature
 * the installed scan service lacks, using the reflection probes at the end of the class.
 * onCreateDialog wraps that view in an AlertDialog and, on first creation, loads the current
 * settings map into the controls. On confirm, a worker thread writes each option in a fixed order,
 * per profile when profiles are supported and inside a batch when batching is supported. The
 * outcome goes to mHandler as a message, which dismisses the progress dialog and shows a toast.
 */
package com.elmeno.ncomgateway.feature.setting.fill;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.blankj.utilcode.util.StringUtils;
import com.elmeno.android.scan.ScanManager;
import com.elmeno.android.scan.ScanSettings;
import com.elmeno.ncomgateway.R;
import com.elmeno.ncomgateway.core.newland.common.NlsVariate;
import com.elmeno.ncomgateway.core.newland.helper.NlsSystemApiHelper;
import com.elmeno.ncomgateway.feature.setting.base.AbsDialogFragment;
import com.taltalia.qvlib.util.QvToastUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dialog's views are built once in onCreate, so onCreateDialog must run after it; the view
 * fields are shared between the UI thread and the confirm worker thread.
 */
public class FillOutputSettingDialogFragment extends AbsDialogFragment {
    /**
     * Message codes sent by the worker thread to mHandler; these two values are all that
     * handleMessage acts on.
     */
    private final int MSG_SETTING_FAILED = 10001;
    private final int MSG_SETTING_SUCCESS = 10000;

    private RadioGroup rg_container;
    private CheckBox cb_auto_newline;
    private CheckBox cb_output_recoverable;
    private EditText et_emulate_key_interval;
    private Spinner spinner_editor_actions;
    private View emulate_interval_area;
    private CheckBox cb_send_editor_action;
    private View mContentView;
    private LayoutInflater mInflater;
    private Context mContext;
    private Dialog mDialog;
    private ProgressDialog pd;
    private ScanManager mScanMgr;

    /**
     * Labels shown in the editor-action spinner, in display order; they are parallel to
     * mEditorActionsValue.
     */
    private String[] mEditorActionsLabel = new String[]{"IME_ACTION_NONE", "IME_ACTION_GO", "IME_ACTION_DONE", "IME_ACTION_SEND", "IME_ACTION_NEXT", "IME_ACTION_PREVIOUS", "IME_ACTION_SEARCH", "IME_ACTION_UNSPECIFIED"};
    /**
     * Values at each index match the label at the same index and equal Android's EditorInfo
     * IME_ACTION constants; e.g. position 2, IME_ACTION_DONE, maps to 6, and position 6,
     * IME_ACTION_SEARCH, maps to 3.
     */
    private List<Integer> mEditorActionsValue = Arrays.asList(1, 2, 6, 4, 5, 7, 3, 0);

    private CheckBox cb_ascii_1_31;
    private CheckBox cb_ascii_32_126;
    private CheckBox cb_enter_keyup_enable;
    private CheckBox cb_with_broadcast;

    public FillOutputSettingDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context and inflater are taken from the host activity, so the fragment must be
        // attached when onCreate runs.
        mContext = getActivity().getApplicationContext();
        mInflater = LayoutInflater.from(getActivity().getApplicationContext());
        mScanMgr = ScanManager.getInstance();
        // Views are inflated here, before onCreateDialog, because the builder below passes
        // mContentView to setView.
        initView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button starts the save; the dialog closes on the click while the worker
        // thread keeps running.
        mDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.set_fill_output_setting)
                .setView(mContentView)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is shown on the UI thread before the worker starts,
                        // and only mHandler hides it again.
                        showSettingProgressDialog();
                        // The checkbox and text values are read at click time and captured as
                        // finals for the Runnable, so the worker writes what was on screen when
                        // confirm was pressed.
                        final boolean autoNewline = cb_auto_newline.isChecked();
                        final boolean outputRecoverable = cb_output_recoverable.isChecked();
                        final String sEmulateKeyTime = et_emulate_key_interval.getText().toString();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Each step below runs only while isSuccess is still true, so the
                                // first failing call skips every later step, including the batch
                                // commit.
                                boolean isSuccess = true;
                                // When batching is supported, the writes below are grouped between
                                // beginBatchSetting and commitBatchSetting.
                                if (NlsSystemApiHelper.INSTANCE.isSupportBatchCommit()) {
                                    mScanMgr.beginBatchSetting(0);
                                }
                                if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                    // With profile support each setter takes the current profile
                                    // name from NlsVariate; otherwise the global overload is used.
                                    // Every later step repeats this choice.
                                    isSuccess = mScanMgr.setAutoNewLineEnable(NlsVariate.INSTANCE.getProfileName(), autoNewline);
                                } else {
                                    isSuccess = mScanMgr.setAutoNewLineEnable(autoNewline);
                                }
                                if (isSuccess) {
                                    if (isSupportOutputRecoverable()) {
                                        if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                            isSuccess = mScanMgr.setOutputRecoverable(NlsVariate.INSTANCE.getProfileName(), outputRecoverable);
                                        } else {
                                            isSuccess = mScanMgr.setOutputRecoverable(outputRecoverable);
                                        }
                                    }
                                }
                                if (isSuccess) {
                                    // The interval is written only when the service has the setter
                                    // and the row is visible.
                                    if (isSupportEmulateKeyInterveal() && emulate_interval_area.getVisibility() == View.VISIBLE) {
                                        long time = 0L;
                                        // A blank or whitespace-only field falls back to
                                        // DEFAULT_EMULATE_OUTPUT_INTERVAL_TIME.
                                        if (StringUtils.isSpace(sEmulateKeyTime)) {
                                            time = ScanSettings.Global.DEFAULT_EMULATE_OUTPUT_INTERVAL_TIME;
                                        } else {
                                            // Any other text is parsed as a long; the text watcher
                                            // has already clamped digit-only input to the maximum.
                                            time = Long.parseLong(sEmulateKeyTime);
                                        }

                                        if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                            isSuccess = mScanMgr.setEmulateOutputIntervalTime(NlsVariate.INSTANCE.getProfileName(), time);
                                        } else {
                                            isSuccess = mScanMgr.setEmulateOutputIntervalTime(time);
                                        }
                                    }
                                }
                                if (isSuccess) {
                                    if (isSupportEditorAction()) {
                                        if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                            isSuccess = mScanMgr.enableSendEditorAction(NlsVariate.INSTANCE.getProfileName(), cb_send_editor_action.isChecked());
                                        } else {
                                            isSuccess = mScanMgr.enableSendEditorAction(cb_send_editor_action.isChecked());
                                        }
                                        // The chosen action is written only after the enable flag
                                        // has been set successfully.
                                        if (isSuccess) {
                                            // then apply the editor action selected in the spinner
                                            int selected = spinner_editor_actions.getSelectedItemPosition();
                                            int keyEvent = mEditorActionsValue.get(selected);
                                            if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                                isSuccess = mScanMgr.setOutputEditorAction(NlsVariate.INSTANCE.getProfileName(), keyEvent);
                                            } else {
                                                isSuccess = mScanMgr.setOutputEditorAction(keyEvent);
                                            }

                                        }
                                    }
                                }

                                if (isSuccess) {
                                    // All three ASCII and Enter key-up steps share the
                                    // supportASCII_to_KeyEvent probe, matching the single area
                                    // hidden in initView.
                                    if (supportASCII_to_KeyEvent()) {
                                        boolean outKeyEvent = cb_ascii_1_31.isChecked();
                                        if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                            isSuccess = mScanMgr.setASCII_1_31_AS_KeyEvent(NlsVariate.INSTANCE.getProfileName(), outKeyEvent);
                                        } else {
                                            isSuccess = mScanMgr.setASCII_1_31_AS_KeyEvent(outKeyEvent);
                                        }
                                    }
                                }

                                if (isSuccess) {
                                    if (supportASCII_to_KeyEvent()) {
                                        boolean outKeyEvent = cb_ascii_32_126.isChecked();
                                        if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                            isSuccess = mScanMgr.setASCII_32_126_AS_KeyEvent(NlsVariate.INSTANCE.getProfileName(), outKeyEvent);
                                        } else {
                                            isSuccess = mScanMgr.setASCII_32_126_AS_KeyEvent(outKeyEvent);
                                        }
                                    }
                                }

                                if (isSuccess) {
                                    if (supportASCII_to_KeyEvent()) {
                                        boolean enterKeyEvent = cb_enter_keyup_enable.isChecked();
                                        if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                            isSuccess = mScanMgr.setEnterKeyUpEnable(NlsVariate.INSTANCE.getProfileName(), enterKeyEvent);
                                        } else {
                                            isSuccess = mScanMgr.setEnterKeyUpEnable(enterKeyEvent);
                                        }
                                    }
                                }

                                if (isSuccess) {
                                    if (NlsSystemApiHelper.INSTANCE.isSupportSendBroadcastOnDirect()) {
                                        boolean checkResult = cb_with_broadcast.isChecked();
                                        // This setter is called only with the profile-name form,
                                        // whatever isSupportProfile returns.
                                        isSuccess = mScanMgr.setSendBroadcastOnDirect(NlsVariate.INSTANCE.getProfileName(), checkResult);
                                    }
                                }

                                if (isSuccess) {
                                    if (NlsSystemApiHelper.INSTANCE.isSupportBatchCommit()) {
                                        // The commit's own result decides success, so a rejected
                                        // commit reports failure even when every single write
                                        // succeeded.
                                        isSuccess = mScanMgr.commitBatchSetting();
                                    }
                                }

                                if (isSuccess) {
                                    // mHandler was created on the thread that built the fragment,
                                    // so the result is handled there rather than on this worker
                                    // thread.
                                    mHandler.sendEmptyMessage(MSG_SETTING_SUCCESS);
                                } else {
                                    mHandler.sendEmptyMessage(MSG_SETTING_FAILED);
                                }
                            }
                        }).start();


                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    // No action; the dialog just closes and nothing is written.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        // Controls are filled from the service only when there is no saved state; with saved state
        // this call is skipped.
        if (savedInstanceState == null) {
            updateViewData();
        }
        return mDialog;
    }

    /**
     * Safe to call before any save has started, since pd stays null until the first confirm.
     */
    private void hideSettingProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Runs on the thread that created the fragment; on success it dismisses the progress dialog,
     * shows a toast and notifies the settings-change listener if one is set, and on failure it
     * only dismisses and toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SETTING_SUCCESS:
                    hideSettingProgressDialog();
                    QvToastUtil.showS(R.string.common_setting_success_prompt);
                    // The listener is told only on success, so it never reacts to a failed or
                    // partial save.
                    if (mSettingChangeListener != null) {
                        mSettingChangeListener.onSettingsChange();
                    }
                    break;
                case MSG_SETTING_FAILED:
                    hideSettingProgressDialog();
                    QvToastUtil.showS(R.string.common_setting_failed_prompt);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The progress dialog is created once and reused for each later confirm; only show is
     * repeated.
     */
    private void showSettingProgressDialog() {
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.common_setting));
        }
        pd.show();
    }

    private void initView() {
        // Because a root view is passed, inflate attaches the layout to getRootScrollView() and
        // returns that root, so mContentView is the scroll view and the lookups below search
        // inside it.
        mContentView = mInflater.inflate(R.layout.set_dialog_fragment_fill_output_setting, getRootScrollView());
        rg_container = mContentView.findViewById(R.id.rg_container);
        cb_auto_newline = mContentView.findViewById(R.id.cb_auto_newline);
        cb_output_recoverable = mContentView.findViewById(R.id.cb_output_recoverable);
        et_emulate_key_interval = mContentView.findViewById(R.id.et_emulate_key_interval);
        emulate_interval_area = mContentView.findViewById(R.id.emulate_interval_area);
        cb_send_editor_action = ((CheckBox) mContentView.findViewById(R.id.cb_send_editor_action));
        spinner_editor_actions = mContentView.findViewById(R.id.spinner_editor_actions);
        // Controls for features the installed scan service lacks are hidden here, and the confirm
        // handler skips the same features by calling the same probes.
        if (!isSupportOutputRecoverable()) {
            cb_output_recoverable.setVisibility(View.GONE);
        }
        if (!isSupportEditorAction()) {
            mContentView.findViewById(R.id.ll_editor_action).setVisibility(View.GONE);
        }

        et_emulate_key_interval.addTextChangedListener(new EditTextWatcher(et_emulate_key_interval));
        cb_send_editor_action.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // The adapter shows mEditorActionsLabel in order, so spinner positions line up with
        // indexes in mEditorActionsValue.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, R.layout.simple_spinner_dropdown_item_2, mEditorActionsLabel);
        spinner_editor_actions.setAdapter(arrayAdapter);

        // One area holds the ASCII 1–31, ASCII 32–126 and Enter key-up boxes, and it is shown or
        // hidden as a whole.
        mContentView.findViewById(R.id.auto_fill_ascii_area).setVisibility(supportASCII_to_KeyEvent() ? View.VISIBLE : View.GONE);
        cb_ascii_1_31 = mContentView.findViewById(R.id.cb_ascii_1_31);
        cb_ascii_32_126 = mContentView.findViewById(R.id.cb_ascii_32_126);
        cb_enter_keyup_enable = mContentView.findViewById(R.id.cb_enter_keyup_enable);
        cb_with_broadcast = mContentView.findViewById(R.id.cb_with_broadcast);
        if (!NlsSystemApiHelper.INSTANCE.isSupportSendBroadcastOnDirect()) {
            cb_with_broadcast.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the current settings map, per profile when supported, and sets each visible control
     * from it. Values are strings and are parsed only when they are non-empty and digits only;
     * anything else keeps the default chosen for that control.
     */
    private void updateViewData() {
        int oldOutMode = ScanSettings.Global.VALUE_OUT_PUT_MODE_FILLING;
        int autoNewLine = ScanSettings.Global.VALUE_AUTO_NEW_LINE_ON;
        Map<String, String> profiles = null;
        if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
            profiles = mScanMgr.getScanSettings(NlsVariate.INSTANCE.getProfileName());
        } else {
            profiles = mScanMgr.getScanSettings();
        }
        // A null map becomes an empty one so the profiles.get calls below return null instead of
        // throwing.
        if (profiles == null) {
            profiles = new HashMap<>();
        }

        if (profiles != null && profiles.size() > 0) {
            String oldOutModeValueString = profiles.get(ScanSettings.Global.OUT_PUT_MODE);
            String autoNewLineValueString = profiles.get(ScanSettings.Global.AUTO_NEW_LINE);
            if (!TextUtils.isEmpty(oldOutModeValueString) && TextUtils.isDigitsOnly(oldOutModeValueString))
                oldOutMode = Integer.parseInt(oldOutModeValueString);
            // e.g. a missing AUTO_NEW_LINE keeps the default VALUE_AUTO_NEW_LINE_ON, so the box
            // starts checked.
            if (!TextUtils.isEmpty(autoNewLineValueString) && TextUtils.isDigitsOnly(autoNewLineValueString))
                autoNewLine = Integer.parseInt(autoNewLineValueString);
        }

        cb_auto_newline.setChecked(autoNewLine == ScanSettings.Global.VALUE_AUTO_NEW_LINE_ON);

        if (isSupportOutputRecoverable()) {
            // Defaults to off, so a missing or non-numeric value leaves the box unchecked.
            int recoverable = ScanSettings.Global.VALUE_OUT_PUT_RECOVERABLE_OFF;
            String outputRecoverableString = profiles.get(ScanSettings.Global.OUT_PUT_RECOVERABLE);
            if (!TextUtils.isEmpty(outputRecoverableString) && TextUtils.isDigitsOnly(outputRecoverableString))
                recoverable = Integer.parseInt(outputRecoverableString);
            cb_output_recoverable.setChecked(recoverable == ScanSettings.Global.VALUE_OUT_PUT_RECOVERABLE_ON);
        }

        // The interval row is always hidden here, whatever isSupportEmulateKeyInterveal returns,
        // so the confirm handler leaves the interval set in the emulate-key settings as it is.
        emulate_interval_area.setVisibility(View.GONE);

        if (isSupportEditorAction()) {
            String editorActionEnableString = profiles.get(ScanSettings.Global.OUTPUT_EDITOR_ACTION_ENABLE);
            // A missing or non-numeric value leaves the box unchecked. Otherwise it is checked only when the
            // value equals VALUE_OUTPUT_EDITOR_ACTION_ON.
            cb_send_editor_action.setChecked(!TextUtils.isEmpty(editorActionEnableString) && TextUtils.isDigitsOnly(editorActionEnableString) && Integer.parseInt(editorActionEnableString) == ScanSettings.Global.VALUE_OUTPUT_EDITOR_ACTION_ON);

            String editorActionString = profiles.get(ScanSettings.Global.OUTPUT_EDITOR_ACTION);
            if (!TextUtils.isEmpty(editorActionString) && TextUtils.isDigitsOnly(editorActionString)) {
                int editorAction = Integer.parseInt(editorActionString);
                // Reverse lookup from the stored action to its spinner position; e.g. a stored "4"
                // selects position 3, IME_ACTION_SEND. A value not in the list gives -1 and leaves
                // the spinner at its current position.
                int selection = mEditorActionsValue.indexOf(editorAction);
                if (selection != -1) {
                    spinner_editor_actions.setSelection(selection);
                }
            }
        }


        String sendScanFailBr = profiles.get(ScanSettings.Global.SEND_SCAN_FAILED);

        if (supportASCII_to_KeyEvent()) {
            String ascii_1_31 = profiles.get(ScanSettings.Global.ASCII_1_31_AS_KEY_EVENT);
            String ascii_32_126 = profiles.get(ScanSettings.Global.ASCII_32_126_AS_KEY_EVENT);
            // Only a stored value of 1 checks a box; missing, non-numeric or any other number maps
            // to unchecked.
            int outKeyEvent_1_31 = !TextUtils.isEmpty(ascii_1_31) && TextUtils.isDigitsOnly(ascii_1_31) ? Integer.parseInt(ascii_1_31) : 0;
            int outKeyEvent_32_126 = !TextUtils.isEmpty(ascii_32_126) && TextUtils.isDigitsOnly(ascii_32_126) ? Integer.parseInt(ascii_32_126) : 0;

            cb_ascii_1_31.setChecked(outKeyEvent_1_31 == 1);
            cb_ascii_32_126.setChecked(outKeyEvent_32_126 == 1);

            String enterKeyUpEnableStr = profiles.get(ScanSettings.Global.EMULATE_ENTER_KEY_UP_ENBALE);
            int enterKeyUpEnable = !TextUtils.isEmpty(enterKeyUpEnableStr) && TextUtils.isDigitsOnly(enterKeyUpEnableStr) ? Integer.parseInt(enterKeyUpEnableStr) : 0;

            cb_enter_keyup_enable.setChecked(enterKeyUpEnable == 1);
        }

        if (NlsSystemApiHelper.INSTANCE.isSupportSendBroadcastOnDirect()) {
            String sendBroadcast = profiles.get(ScanSettings.Global.OUTPUT_BROADCAST_ADDINTION);
            // When the value is missing or non-numeric, the checkbox keeps the state it already
            // has.
            if (!TextUtils.isEmpty(sendBroadcast) && TextUtils.isDigitsOnly(sendBroadcast)) {
                int value = Integer.parseInt(sendBroadcast);
                cb_with_broadcast.setChecked(value == 1);
            }
        }

    }

    /**
     * Validates a field after each edit by switching on its view id; only the emulate-key interval
     * field has a rule, and text that is empty or not digits only is left alone.
     */
    private void checkEditTextDataValidate(EditText editText, Editable editable) {
        String valueStr = editable.toString();

        switch (editText.getId()) {
            case R.id.et_emulate_key_interval:
                if (!TextUtils.isEmpty(valueStr) && TextUtils.isDigitsOnly(valueStr)) {
                    Long value = Long.parseLong(valueStr);
                    // A digit-only string never parses to a negative number, so in practice only
                    // the upper bound triggers a rewrite, and the field is then set to
                    // MAX_EMULATE_OUTPUT_INTERVAL_TIME.
                    if (value < 0 || value > ScanSettings.Global.MAX_EMULATE_OUTPUT_INTERVAL_TIME) {
                        if (value > ScanSettings.Global.MAX_EMULATE_OUTPUT_INTERVAL_TIME) {
                            value = ScanSettings.Global.MAX_EMULATE_OUTPUT_INTERVAL_TIME;
                        }
                        Long rightValue = value < 0 ? ScanSettings.Global.DEFAULT_EMULATE_OUTPUT_INTERVAL_TIME : value;
                        valueStr = String.valueOf(rightValue);
                        // setText fires afterTextChanged again; on that second pass the value is
                        // within range, so only the cursor is moved and the nested calls stop
                        // there.
                        editText.setText(valueStr);
                    }
                    // Keeps the cursor at the end of the text after each valid edit, including
                    // right after the clamped value was written back.
                    editText.setSelection(valueStr.length());
                }
                break;
        }
    }

    /**
     * Binds a watcher to one EditText so that the validator can tell which field changed by its
     * id.
     */
    private class EditTextWatcher implements TextWatcher {
        private EditText mTargetEditText;

        public EditTextWatcher(EditText targetEditText) {
            this.mTargetEditText = targetEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change to the field, including changes made by setText inside the
            // validator itself.
            checkEditTextDataValidate(mTargetEditText, s);
        }
    }


    // The following checks probe the installed scan service API by reflection
    private boolean isSupportOutputRecoverable() {
        // Class.forName or getDeclaredMethod throws when the class or the
        // setOutputRecoverable(boolean) method is absent, so the catch returns false, and true is
        // returned only when the lookup succeeds.
        try {
            Class<?> clazz = Class.forName("com.elmeno.android.scan.ScanManager");
            Method m = clazz.getDeclaredMethod("setOutputRecoverable", boolean.class);
            return m != null;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isSupportEmulateKeyInterveal() {
        // Checks for setEmulateOutputIntervalTime(long) on ScanManager; any lookup exception means
        // the feature is treated as unsupported.
        try {
            Class<?> clazz = Class.forName("com.elmeno.android.scan.ScanManager");
            Method m = clazz.getDeclaredMethod("setEmulateOutputIntervalTime", long.class);
            return m != null;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isSupportEditorAction() {
        // Uses getMethod, so only a public performEditorAction(int) on android.view.IScanCallback
        // counts; if the class is missing or the method is absent or not public, this returns
        // false.
        try {
            Class<?> clazz = Class.forName("android.view.IScanCallback");
            Method m = clazz.getMethod("performEditorAction", int.class);
            return m != null;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isSupportSendScanFailBr() {
        try {
            Field f = ScanSettings.Global.class.getField("SEND_SCAN_FAILED");
            return f != null;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean supportASCII_to_KeyEvent() {
        // Looks up the public ASCII_1_31_AS_KEY_EVENT field on ScanSettings.Global. This one probe
        // gates the ASCII 1–31, ASCII 32–126 and Enter key-up options in initView, updateViewData
        // and the confirm handler.
        try {
            Field f = ScanSettings.Global.class.getField("ASCII_1_31_AS_KEY_EVENT");
            return f != null;
        } catch (Exception e) {
            return false;
        }
    }
}
