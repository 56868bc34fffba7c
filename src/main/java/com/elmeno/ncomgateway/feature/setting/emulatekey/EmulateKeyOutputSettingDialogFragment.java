/*
 * A settings dialog for the scanner's key-emulation output: it builds a form, hides options that
 * the installed scan service does not expose, fills the form from the current scan settings map,
 * and writes the chosen values back when Confirm is pressed. Support checks mostly use reflection
 * on ScanManager, IScanCallback or Global, plus capability flags from NlsSystemApiHelper. Writes
 * run on a worker thread as one chain where each step runs only if every earlier one succeeded,
 * optionally inside a batch begin/commit. The result returns through mHandler, which dismisses the
 * progress dialog, shows a toast and, on success, notifies the listener. onCreate must build the
 * view before onCreateDialog attaches it.
 */
package com.elmeno.ncomgateway.feature.setting.emulatekey;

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
import com.elmeno.android.scan.ScanSettings.Global;
import com.elmeno.ncomgateway.R;
import com.elmeno.ncomgateway.core.newland.common.NlsVariate;
import com.elmeno.ncomgateway.core.newland.helper.NlsSystemApiHelper;
import com.elmeno.ncomgateway.feature.setting.base.AbsDialogFragment;
import com.taltalia.qvlib.util.QvToastUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The content view is built in onCreate and reused by onCreateDialog, so mContentView must be
 * non-null before the dialog is created.
 */
public class EmulateKeyOutputSettingDialogFragment extends AbsDialogFragment {

    //UI
    private LayoutInflater mInflater;
    private View mContentView;
    private Dialog mDialog;
    /**
     * cb_enter_keyup_enable and cb_with_broadcast are bound near the end of initView, after the
     * spinner adapter is set, unlike the other widgets.
     */
    private CheckBox cb_auto_newline, cb_output_recoverable, cb_send_editor_action, cb_enter_keyup_enable, cb_with_broadcast;
    private EditText et_emulate_key_interval;
    private RadioGroup rg_container;
    private View emulate_interval_area;
    private Spinner spinner_editor_actions;

    //Context
    private Context mContext;
    private ScanManager mScanMgr;

    /**
     * Created on the first confirm, then reused and shown again on later confirms.
     */
    private ProgressDialog pd;

    /**
     * Message codes sent from the worker thread in onCreateDialog to mHandler.
     */
    private final int MSG_SETTING_FAILED = 10001;
    private final int MSG_SETTING_SUCCESS = 10000;

    //相应的文本
    private String[] mEditorActionsLabel = new String[]{
            "IME_ACTION_NONE", "IME_ACTION_GO", "IME_ACTION_DONE", "IME_ACTION_SEND",
            "IME_ACTION_NEXT", "IME_ACTION_PREVIOUS", "IME_ACTION_SEARCH", "IME_ACTION_UNSPECIFIED"
    };

    //相应的载荷的value值，与文本一一对应
    private List<Integer> mEditorActionsValue = Arrays.asList(new Integer[]{1, 2, 6, 4, 5, 7, 3, 0});

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the dismiss, toast and listener calls run there rather than on the worker thread that sends
     * the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SETTING_SUCCESS:
                    hideSettingProgressDialog();
                    QvToastUtil.showS(R.string.common_setting_success_prompt);
                    // The listener comes from the base class and is only told about a change when
                    // the whole write chain succeeded.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for inflation and the spinner adapter, while the
        // progress dialog is built from the activity.
        mContext = getActivity().getApplicationContext();
        mInflater = LayoutInflater.from(getActivity().getApplicationContext());
        mScanMgr = ScanManager.getInstance();
        // The view is built here, not in onCreateDialog, so the same widgets exist when the dialog
        // is created or recreated.
        initView();
    }

    private void hideSettingProgressDialog() {
        // pd stays null until the first confirm, so a dismiss before then is skipped.
        if (pd != null) {
            pd.dismiss();
        }
    }

    private void initView() {
        // Because a non-null root is passed, inflate attaches the layout to the base class's
        // scroll view and returns that root, so later findViewById calls search inside it.
        mContentView = mInflater.inflate(R.layout.set_dialog_fragment_emulate_key_output_setting, getRootScrollView());
        rg_container = mContentView.findViewById(R.id.rg_container);
        cb_auto_newline = mContentView.findViewById(R.id.cb_auto_newline);
        cb_output_recoverable = mContentView.findViewById(R.id.cb_output_recoverable);
        et_emulate_key_interval = mContentView.findViewById(R.id.et_emulate_key_interval);
        emulate_interval_area = mContentView.findViewById(R.id.emulate_interval_area);
        cb_send_editor_action = mContentView.findViewById(R.id.cb_send_editor_action);
        spinner_editor_actions = mContentView.findViewById(R.id.spinner_editor_actions);

        // Each option is hidden when its reflective probe fails, and the same probes later decide
        // whether a value is loaded or saved.
        if (!isSupportOutputRecoverable()) {
            cb_output_recoverable.setVisibility(View.GONE);
        }
        if (!isSupportEditorAction()) {
            // The whole editor-action row, both checkbox and spinner, is hidden rather than the
            // individual widgets.
            mContentView.findViewById(R.id.ll_editor_action).setVisibility(View.GONE);
        }
        if (!isSupportEmulateKeyInterveal()) {
            emulate_interval_area.setVisibility(View.GONE);
        }
        //输出时间间隔 关键代码
        et_emulate_key_interval.addTextChangedListener(new EditTextWatcher(et_emulate_key_interval));
        //动作
        cb_send_editor_action.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        // Spinner positions line up with mEditorActionsValue indexes, so position 2,
        // IME_ACTION_DONE, stands for value 6.
        ArrayAdapter adapter = new ArrayAdapter(mContext,
                R.layout.simple_spinner_dropdown_item_2, mEditorActionsLabel);
        spinner_editor_actions.setAdapter(adapter);

        cb_enter_keyup_enable = mContentView.findViewById(R.id.cb_enter_keyup_enable);
        cb_with_broadcast = mContentView.findViewById(R.id.cb_with_broadcast);
        // Unlike the other options, broadcast support is checked through the helper instead of
        // reflection.
        if (!NlsSystemApiHelper.INSTANCE.isSupportSendBroadcastOnDirect())
            cb_with_broadcast.setVisibility(View.GONE);
    }

    private void showSettingProgressDialog() {
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.common_setting));
        }
        pd.show();
    }

    /**
     * Reads the profile-specific settings map when profiles are supported, otherwise the global
     * one, and replaces a null result with an empty map so the later get calls cannot fail on
     * null. Keys that are missing or hold non-digit text leave each widget at its default or
     * current state.
     */
    private void updateViewData() {
        Map<String, String> map = null;
        if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
            map = mScanMgr.getScanSettings(NlsVariate.INSTANCE.getProfileName());
        } else {
            map = mScanMgr.getScanSettings();
        }
        if (map == null) {
            map = new HashMap<>();
        }
        // With an empty map, autoNewLine stays ON, so the auto-newline box starts checked.
        int outputMode = Global.VALUE_OUT_PUT_MODE_FILLING, autoNewLine = Global.VALUE_AUTO_NEW_LINE_ON;
        if (map != null && map.size() > 0) {
            String tempOutputMode = map.get(Global.OUT_PUT_MODE);
            String tempAutoNewLine = map.get(Global.AUTO_NEW_LINE);

            // isDigitsOnly rejects signs and spaces, so a stored value such as "-1" or " 1" keeps
            // the default.
            if (!TextUtils.isEmpty(tempOutputMode) && TextUtils.isDigitsOnly(tempOutputMode)) outputMode = Integer.parseInt(tempOutputMode);
            if (!TextUtils.isEmpty(tempAutoNewLine) && TextUtils.isDigitsOnly(tempAutoNewLine)) autoNewLine = Integer.parseInt(tempAutoNewLine);
        }

        //自动回车
        if (autoNewLine == Global.VALUE_AUTO_NEW_LINE_ON) cb_auto_newline.setChecked(true);
        else cb_auto_newline.setChecked(false);
        //可恢复
        if (isSupportOutputRecoverable()) {
            // Without a stored value the recoverable box is left unchecked.
            int outputRecoverable = Global.VALUE_OUT_PUT_RECOVERABLE_OFF;
            String tempOutputRecoverable = map.get(Global.OUT_PUT_RECOVERABLE);
            if (!TextUtils.isEmpty(tempOutputRecoverable) && TextUtils.isDigitsOnly(tempOutputRecoverable)) outputRecoverable = Integer.parseInt(tempOutputRecoverable);

            if (outputRecoverable == Global.VALUE_OUT_PUT_RECOVERABLE_ON) cb_output_recoverable.setChecked(true);
            else cb_output_recoverable.setChecked(false);
        }
        //模拟按键输入间隔
        if (isSupportEmulateKeyInterveal()) {
            long emulateOutputInterval = Global.DEFAULT_EMULATE_OUTPUT_INTERVAL_TIME;
            String sTransInterval = map.get(Global.EMULATE_OUTPUT_INTERVAL_TIME);
            if (!TextUtils.isEmpty(sTransInterval) && TextUtils.isDigitsOnly(sTransInterval)) {
                emulateOutputInterval = Long.parseLong(sTransInterval);
            }
            // Setting the text fires EditTextWatcher, so a stored value above the maximum is
            // clamped as soon as it is shown.
            et_emulate_key_interval.setText(String.valueOf(emulateOutputInterval));
        } else {
            emulate_interval_area.setVisibility(View.GONE);
        }
        //编辑器动作
        if (isSupportEditorAction()) {
            String editorActionsEnable = map.get(Global.OUTPUT_EDITOR_ACTION_ENABLE);
            // Checked only when the stored value parses to the ON constant; an empty, missing or
            // non-digit value unchecks it.
            cb_send_editor_action.setChecked(!TextUtils.isEmpty(editorActionsEnable) && TextUtils.isDigitsOnly(editorActionsEnable)
                    && Integer.parseInt(editorActionsEnable) == Global.VALUE_OUTPUT_EDITOR_ACTION_ON);

            String editorActions = map.get(Global.OUTPUT_EDITOR_ACTION);
            if (editorActions != null) {
                if (!editorActions.isEmpty() && TextUtils.isDigitsOnly(editorActions)) {
                    // Reverse lookup from stored value to spinner position: a stored "6" gives
                    // index 2, IME_ACTION_DONE. A value missing from the list leaves the spinner
                    // at its current position, initially 0.
                    int index = mEditorActionsValue.indexOf(Integer.parseInt(editorActions));
                    if (index != -1) spinner_editor_actions.setSelection(index);
                }
            }
        }

        //扫码转按键
        String sendFailedAsBarcode = map.get(Global.SEND_SCAN_FAILED);
        if (supportASCII_to_KeyEvent()) {
            String ascii_1_31 = map.get(Global.ASCII_1_31_AS_KEY_EVENT);
            String ascii_32_126 = map.get(Global.ASCII_32_126_AS_KEY_EVENT);
            try {
                int ascii_as_keyevent_31 = Integer.parseInt(ascii_1_31);
                int ascii_as_keyevent_126 = Integer.parseInt(ascii_32_126);
            } catch (NumberFormatException e) {
                // Missing or non-numeric values are ignored.
            }

            // The box is checked only when the stored value is exactly 1; a missing value leaves
            // it untouched.
            String enterKeyUpEnable = map.get(Global.EMULATE_ENTER_KEY_UP_ENBALE);
            if (!TextUtils.isEmpty(enterKeyUpEnable) && TextUtils.isDigitsOnly(enterKeyUpEnable)) {
                int enter_keyup_enable =
                        Integer.parseInt(enterKeyUpEnable);
                cb_enter_keyup_enable.setChecked(enter_keyup_enable == 1);
            }
        }

        // A stored 1 checks the broadcast box, and any other digit value unchecks it.
        if (NlsSystemApiHelper.INSTANCE.isSupportSendBroadcastOnDirect()) {
            String tran_add_broacast_with_direct_mode = map.get(Global.OUTPUT_BROADCAST_ADDINTION);
            if (!TextUtils.isEmpty(tran_add_broacast_with_direct_mode) && TextUtils.isDigitsOnly(tran_add_broacast_with_direct_mode)) {
                int value = Integer.parseInt(tran_add_broacast_with_direct_mode);
                cb_with_broadcast.setChecked(value == 1);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog reuses the content view built in initView; Cancel only closes the dialog
        // without writing anything.
        mDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.set_key_output_setting)
                .setView(mContentView)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int outputMode = Global.VALUE_OUT_PUT_MODE_FILLING;
                        showSettingProgressDialog();
                        // These three values are captured in the click handler before the worker
                        // thread starts. The remaining widgets are read later, inside run.
                        boolean enableAutoNewLine = cb_auto_newline.isChecked();
                        boolean outputRecoverable = cb_output_recoverable.isChecked();
                        String sEmulateKeyTime = et_emulate_key_interval.getText().toString();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // success carries the result of the latest write; every later step
                                // tests it first, so the first failing write ends the chain.
                                boolean success;
                                // 开始批量设置
                                if (NlsSystemApiHelper.INSTANCE.isSupportBatchCommit())
                                    mScanMgr.beginBatchSetting(0L);
                                //设置自动回车
                                if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                    // Auto-newline is the first write and has no support check, so
                                    // it runs whenever the worker runs.
                                    success = mScanMgr.setAutoNewLineEnable(NlsVariate.INSTANCE.getProfileName(), enableAutoNewLine);
                                } else {
                                    success = mScanMgr.setAutoNewLineEnable(enableAutoNewLine);
                                }

                                //设置输出可恢复
                                if (success && isSupportOutputRecoverable()) {
                                    if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                        success = mScanMgr.setOutputRecoverable(NlsVariate.INSTANCE.getProfileName(), outputRecoverable);
                                    } else {
                                        success = mScanMgr.setOutputRecoverable(outputRecoverable);
                                    }
                                }

                                //模拟输入间隔
                                if (success && isSupportEmulateKeyInterveal()) {
                                    long emulateKeyInterval = Global.DEFAULT_EMULATE_OUTPUT_INTERVAL_TIME;
                                    // Blank or whitespace-only input falls back to the default
                                    // interval instead of being parsed.
                                    if (!StringUtils.isSpace(sEmulateKeyTime)) {
                                        emulateKeyInterval = Long.parseLong(sEmulateKeyTime);
                                    }
                                    if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                        success = mScanMgr.setEmulateOutputIntervalTime(NlsVariate.INSTANCE.getProfileName(), emulateKeyInterval);
                                    } else {
                                        success = mScanMgr.setEmulateOutputIntervalTime(emulateKeyInterval);
                                    }
                                }

                                //编辑器动作 key
                                if (success && isSupportEditorAction()) {

                                    if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                        success = mScanMgr.enableSendEditorAction(NlsVariate.INSTANCE.getProfileName(), cb_send_editor_action.isChecked());
                                    } else {
                                        success = mScanMgr.enableSendEditorAction(cb_send_editor_action.isChecked());
                                    }

                                    if (success) {
                                        // The selected position indexes mEditorActionsValue; for
                                        // example, position 4, IME_ACTION_NEXT, is sent as 5.
                                        int editorActionPosition = spinner_editor_actions.getSelectedItemPosition();
                                        int editorActionType = mEditorActionsValue.get(editorActionPosition);

                                        if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                            success = mScanMgr.setOutputEditorAction(NlsVariate.INSTANCE.getProfileName(), editorActionType);
                                        } else {
                                            success = mScanMgr.setOutputEditorAction(editorActionType);
                                        }
                                    }
                                }

                                //回车键抬起事件
                                if (success && supportASCII_to_KeyEvent()) {
                                    if (success) {
                                        // Despite its name, sendFailedAsKey holds the state of the
                                        // Enter key-up checkbox.
                                        boolean sendFailedAsKey = cb_enter_keyup_enable.isChecked();

                                        if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                                            success = mScanMgr.setEnterKeyUpEnable(NlsVariate.INSTANCE.getProfileName(),
                                                    sendFailedAsKey);
                                        } else {
                                            success = mScanMgr.setEnterKeyUpEnable(sendFailedAsKey);
                                        }
                                    }
                                }

                                if (success && NlsSystemApiHelper.INSTANCE.isSupportSendBroadcastOnDirect()) {
                                    boolean broadcast = cb_with_broadcast.isChecked();
                                    // This call always passes the profile name, even when profile
                                    // support is off.
                                    success = mScanMgr.setSendBroadcastOnDirect(
                                            NlsVariate.INSTANCE.getProfileName(),
                                            broadcast
                                    );
                                }

                                //提交批量设置
                                if (success && NlsSystemApiHelper.INSTANCE.isSupportBatchCommit()) {
                                    // When an earlier write failed, commit is skipped and the
                                    // failure message is sent instead.
                                    success = mScanMgr.commitBatchSetting();
                                }

                                // Only the final result reaches the handler, so the user sees one
                                // toast for the whole chain.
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
                    }
                })
                .create();

        // Values are loaded only on a fresh creation; after a state restore the widgets keep their
        // restored states instead of being refilled from the scan settings.
        if (savedInstanceState == null) {
            updateViewData();
        }
        return mDialog;
    }

    /**
     * Clamps the interval field in place: for a digit-only value above
     * Global.MAX_EMULATE_OUTPUT_INTERVAL_TIME, the text is replaced with that maximum. setText
     * re-enters this method through the watcher, but the second pass finds the value in range and
     * only moves the cursor, so the loop stops. The cursor is then moved to the end of the text.
     * Empty or non-digit text is left as typed.
     */
    private void checkEditTextDataValidate(EditText editText, Editable s) {
        String value = s.toString();
        if (editText.getId() == R.id.et_emulate_key_interval) {
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                Long numberValue = Long.parseLong(value);
                if (numberValue < 0 || numberValue > Global.MAX_EMULATE_OUTPUT_INTERVAL_TIME) {
                    if (numberValue > Global.MAX_EMULATE_OUTPUT_INTERVAL_TIME) {
                        numberValue = Global.MAX_EMULATE_OUTPUT_INTERVAL_TIME;
                    }
                    value = String.valueOf(numberValue < 0 ? Global.DEFAULT_EMULATE_OUTPUT_INTERVAL_TIME : numberValue);
                    editText.setText(value);
                }
                editText.setSelection(value.length());
            }
        }
    }


    /**
     * Watcher bound to one EditText, so checkEditTextDataValidate knows which field's rules to
     * apply; only afterTextChanged does any work.
     */
    private class EditTextWatcher implements TextWatcher {

        private EditText mTargetEditText;

        public EditTextWatcher(EditText target) {
            this.mTargetEditText = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkEditTextDataValidate(mTargetEditText, s);
        }
    }

    /**
     * getDeclaredMethod throws NoSuchMethodException when setOutputRecoverable(boolean) is absent,
     * so the catch yields false. The same happens if ScanManager itself cannot be loaded.
     */
    private boolean isSupportOutputRecoverable() {//有隐藏方法，先用反射查看接口是否支持
        try {
            Class<?> aClass = Class.forName("com.elmeno.android.scan.ScanManager");
            Method setOutputRecoverableMethod = aClass.getDeclaredMethod("setOutputRecoverable", boolean.class);
            return setOutputRecoverableMethod != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Looks for setEmulateOutputIntervalTime(long) on ScanManager; an int or boxed parameter type
     * would not match, so the probe returns false.
     */
    private boolean isSupportEmulateKeyInterveal() {
        try {
            Class<?> aClass = Class.forName("com.elmeno.android.scan.ScanManager");
            Method setEmulateKeyTimeMethod = aClass.getDeclaredMethod("setEmulateOutputIntervalTime", long.class);
            return setEmulateKeyTimeMethod != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Probes the IScanCallback interface rather than ScanManager; getMethod finds only public
     * methods, including inherited ones.
     */
    private boolean isSupportEditorAction() {//有隐藏方法，先用反射查看接口是否支持
        try {
            Class<?> aClass = Class.forName("android.view.IScanCallback");
            Method performActionMethod = aClass.getMethod("performEditorAction", int.class);
            return performActionMethod != null;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isSupportSendScanFailBr() {//有隐藏方法，先用反射查看接口是否支持
        try {

            return Global.class.getField("SEND_SCAN_FAILED") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Detects the Global.ASCII_1_31_AS_KEY_EVENT constant, and this result gates both loading and
     * saving of the Enter key-up option. getField throws NoSuchFieldException when the field is
     * absent, so the method returns false.
     */
    private boolean supportASCII_to_KeyEvent() {//有隐藏方法，先用反射查看接口是否支持
        try {
            return Global.class.getField("ASCII_1_31_AS_KEY_EVENT") != null;
        } catch (Exception e) {
            return false;
        }
    }
}
