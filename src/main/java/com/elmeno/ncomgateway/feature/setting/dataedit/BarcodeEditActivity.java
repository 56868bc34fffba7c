/*
 * Lets the user view and edit the JavaScript code the scan service applies to scanned barcodes,
 * and whether that code runs. On the first resume it shows JS_CODE and JS_CODE_ENABLE from the
 * scan settings, read for the current profile when profiles are supported. A gzip-compressed
 * "jscode" extra in the launching intent then replaces the text, and onNewIntent does the same for
 * later intents. The user can load a script from a picked file, clear it, or confirm, which writes
 * both values and reports the result by toast.
 */
package com.elmeno.ncomgateway.feature.setting.dataedit;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ConvertUtils;
import com.elmeno.android.scan.ScanManager;
import com.elmeno.android.scan.ScanSettings;
import com.elmeno.base.publico.art.mvvm.BaseMvvmActivity;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ncomgateway.R;
import com.elmeno.ncomgateway.core.manager.ProfileManager;
import com.elmeno.ncomgateway.core.newland.helper.NlsSystemApiHelper;
import com.elmeno.ncomgateway.databinding.SetActivityBarcodeEditBinding;
import com.taltalia.qvlib.util.QvToastUtil;
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * This class is barcode edit activity for editing the JS script applied to scanned barcodes.
 */
public class BarcodeEditActivity extends BaseMvvmActivity<SetActivityBarcodeEditBinding> {

    /**
     * Source of the profile name for every per-profile read and write, used only when
     * isSupportProfile() is true.
     */
    private ProfileManager mProfileManager = ProfileManager.INSTANCE;

    /**
     * Looked up by id in the private initView(), which onCreate calls; the cancel and confirm
     * buttons are bound last.
     */
    private Button btn_loadscript, btn_clear, btn_cancel, btn_confirm;
    private EditText et_script;
    private CheckBox cb_isExec;
    /**
     * The ScanManager singleton, assigned in onCreate after initView and used by updateViewData
     * and the confirm handler.
     */
    private ScanManager mScanMgr;

    /**
     * Holds the script decompressed in onNewIntent until the MSG_UPDATE_ET_SCRIPT case copies it
     * into the editor.
     */
    private String mStrJS_Script;
    // Set once the stored script is shown; the views keep the unsaved edits from then on.
    private boolean mViewDataShown;

    /**
     * Application context set in onCreate, used for toasts and for the content query in
     * getRealFilePath.
     */
    private Context mContext;
    /**
     * Obtained in initView(Bundle) and handed to the base class by startObserve.
     */
    private BarcodeEditViewModel viewModel = null;

    private final String TAG_LOG = "BarcodeEditActivity";
    /**
     * Request code for the file chooser; onActivityResult reads the file only when this code comes
     * back.
     */
    private final int SCRIPT_SELECT_CODE = 1;

    /**
     * Message codes for mHandler; the setting codes turn into toasts, the other two into editor
     * text.
     */
    private final static int MSG_SETTING_SUCCESS = 0x1000;
    private final static int MSG_SETTING_FAIL = 0x1001;
    private final static int MSG_GET_JS = 0x1002;
    private final static int MSG_UPDATE_ET_SCRIPT = 0x1003;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. Every case therefore runs on the UI thread, after the code that posted it
     * has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SETTING_SUCCESS:
                    showSettingSuccess();
                    break;
                case MSG_SETTING_FAIL:
                    showSettingFailed();
                    break;
                // msg.obj carries the full text of the picked file, and it replaces whatever is
                // being edited.
                case MSG_GET_JS:
                    String newScript = (String) msg.obj;
                    et_script.setText(newScript);
                    break;
                // Reads mStrJS_Script when the message is handled, not when it is posted, so the
                // latest decompressed script is the one shown.
                case MSG_UPDATE_ET_SCRIPT:
                    et_script.setText(mStrJS_Script);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cancel just closes the screen. Confirm saves in steps, and each step runs only if the
     * previous one returned true: open batch, write code, write enable flag, commit. For example,
     * if setJScode succeeds but setJScodeEnable returns false, the commit is skipped and the
     * failure toast is posted.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_cancel) {
                finish();
            } else if (id == R.id.btn_confirm) {
                boolean ret = false;
                if (NlsSystemApiHelper.INSTANCE.isSupportBatchCommit()) {
                    // Opens a batch so the code and the enable flag are committed together further
                    // down, when the platform supports it.
                    mScanMgr.beginBatchSetting(0);
                }

                // With profiles, both values go to the current profile; otherwise they go to the
                // global settings.
                if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                    ret = mScanMgr.setJScode(mProfileManager.getProfileName(), et_script.getText().toString());
                } else {
                    ret = mScanMgr.setJScode(et_script.getText().toString());
                }
                if (ret) {
                    if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
                        ret = mScanMgr.setJScodeEnable(mProfileManager.getProfileName(), cb_isExec.isChecked());
                    } else {
                        ret = mScanMgr.setJScodeEnable(cb_isExec.isChecked());
                    }

                }
                // The batch is committed only when both writes returned true, and the commit
                // result decides the toast.
                if (ret && NlsSystemApiHelper.INSTANCE.isSupportBatchCommit()) {
                    ret = mScanMgr.commitBatchSetting();

                }
                if (ret) {
                    mHandler.sendEmptyMessage(MSG_SETTING_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                }
                // Closes whether or not the save succeeded, so the edits in the views are not kept
                // after a failure.
                finish();
            }

        }
    };

    private View.OnTouchListener imageButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view == et_script)
                return true;
            else
                return false;
        }
    };

    /**
     * Posted through mHandler from the confirm path, so the toast shows on the UI thread.
     */
    protected void showSettingSuccess() {
        QvToastUtil.showS(R.string.common_setting_success_prompt);
    }

    protected void showSettingFailed() {
        QvToastUtil.showS(R.string.common_setting_failed_prompt);
    }

    @Override
    public KtxBaseViewModel startObserve() {
        return viewModel;
    }

    /**
     * Inflates a new binding from this activity's inflater on each call.
     */
    @Override
    public SetActivityBarcodeEditBinding getViewBinding() {
        return SetActivityBarcodeEditBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Scoped to this activity through ViewModelProvider, so the same instance survives
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(BarcodeEditViewModel.class);
        setTitleBar(getString(R.string.barcode_edit));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the widgets and their listeners by id once super.onCreate has run.
        initView();
        // After recreation, for example a rotation, savedInstanceState is non-null. onResume then
        // skips reloading, and the EditText keeps the text it restored itself.
        mViewDataShown = savedInstanceState != null;
        mContext = getApplicationContext();
        // Must be set before onResume, whose updateViewData call reads settings through it.
        mScanMgr = ScanManager.getInstance();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Shows the stored values first; a "jscode" extra in the new intent, if present, then
        // replaces only the script text. getIntent() still returns the first intent, so this
        // method reads the new one directly.
        updateViewData();

        Intent tempInt = intent;
        if (tempInt.getByteArrayExtra("jscode") != null) {
            byte[] jscode = tempInt.getByteArrayExtra("jscode");
            // Logs the compressed bytes as hex, before any decompression.
            NLogUtil.i("### jscode: " + ConvertUtils.bytes2HexString(jscode));
            // 解压缩
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(jscode);
            try {
                GZIPInputStream gunzip = new GZIPInputStream(in);
                // Copies decompressed bytes 256 at a time until read returns -1. For example, 600
                // bytes come out as reads of 256, 256 and 88.
                byte[] buffer = new byte[256];
                int n;
                while ((n = gunzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Toast.makeText(mContext, "非正常数据！", Toast.LENGTH_SHORT).show();
                Log.d(TAG_LOG, Log.getStackTraceString(e));
            }

            // new String(byte[]) decodes with the platform default charset, which is UTF-8 on
            // Android.
            mStrJS_Script = new String(out.toByteArray());
            // The text reaches the editor later, on the UI thread, through the
            // MSG_UPDATE_ET_SCRIPT case.
            Message.obtain(mHandler, MSG_UPDATE_ET_SCRIPT).sendToTarget();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only once per activity instance, and not at all after recreation, so returning from
        // the file chooser does not overwrite a loaded script.
        if (mViewDataShown) {
            return;
        }
        mViewDataShown = true;
        updateViewData();

        // Handles the launching intent; the decompression matches onNewIntent, but here the result
        // goes straight into the editor.
        Intent tempInt = getIntent();
        if (tempInt.getByteArrayExtra("jscode") != null) {
            byte[] jscode = tempInt.getByteArrayExtra("jscode");
            NLogUtil.i("### jscode: " + ConvertUtils.bytes2HexString(jscode));
            // 解压缩
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(jscode);
            try {
                GZIPInputStream gunzip = new GZIPInputStream(in);
                byte[] buffer = new byte[256];
                int n;
                while ((n = gunzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Toast.makeText(mContext, "非正常数据！", Toast.LENGTH_SHORT).show();
                Log.d(TAG_LOG, Log.getStackTraceString(e));
            }

            et_script.setText(new String(out.toByteArray()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Initialize the barcode edit view.
     */
    private void initView() {
        btn_loadscript = findViewById(R.id.btn_loadscript);
        btn_clear = findViewById(R.id.btn_clear);
        cb_isExec = findViewById(R.id.cb_isExec);
        et_script = findViewById(R.id.et_script);

        // Opens a chooser for any MIME type limited to openable documents; the pick comes back to
        // onActivityResult with SCRIPT_SELECT_CODE.
        btn_loadscript.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, "选择JS脚本"), SCRIPT_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(mContext, "选择脚本异常", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the editor; the stored script stays unchanged until confirm saves
                // the empty text.
                et_script.setText("");

            }
        });

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_cancel.setOnClickListener(mOnClickListener);
        btn_confirm.setOnClickListener(mOnClickListener);
    }

    /**
     * Update the current barcode edit view.
     */
    private void updateViewData() {
        // Reads the scan settings map, for the current profile when profiles are supported, and
        // fills the checkbox and editor from it.
        Map<String, String> map;

        if (NlsSystemApiHelper.INSTANCE.isSupportProfile()) {
            map = mScanMgr.getScanSettings(mProfileManager.getProfileName());
        } else {
            map = mScanMgr.getScanSettings();
        }

        String script = null;
        int isJS_ScriptEnable = 0;
        // A null or empty map leaves script null and the flag 0, so the box is unchecked and
        // setText(null) shows empty text.
        if (map != null && map.size() > 0) {
            script = map.get(ScanSettings.Global.JS_CODE);
            String str_js_exec = map.get(ScanSettings.Global.JS_CODE_ENABLE);
            // Only an all-digit value is parsed, and only 1 checks the box: "1" gives checked,
            // while "2", "true" or an empty value gives unchecked.
            if (!TextUtils.isEmpty(str_js_exec) && TextUtils.isDigitsOnly(str_js_exec)) {
                isJS_ScriptEnable = Integer.parseInt(str_js_exec);
            } else {
                isJS_ScriptEnable = 0;
            }
        }

        cb_isExec.setChecked(isJS_ScriptEnable == 1 ? true : false);
        et_script.setText(script);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user cancelling the picker, is logged and
        // passed to super unchanged.
        if (resultCode != RESULT_OK) {
            Log.e(TAG_LOG, "onActivityResult RESULT_ERROR");
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == SCRIPT_SELECT_CODE && data != null) {
            Uri uri = data.getData();
            // The resolved path is only logged; the content itself is read through the content
            // resolver from the uri.
            String path = getRealFilePath(mContext, uri);
            Log.d(TAG_LOG, "onActivityResult , uri :" + uri + " , path : " + path);
            if (uri != null) {
                InputStream is = null;
                try {
                    is = getContentResolver().openInputStream(uri);
                    // Copies the stream 1024 bytes at a time until read returns 0 or less, then
                    // decodes it with the default charset.
                    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                    byte[] data_content = new byte[1024];
                    int count = -1;
                    while ((count = is.read(data_content)) > 0)
                        outstream.write(data_content, 0, count);

                    data_content = outstream.toByteArray();
                    String newStr = new String(data_content);
                    // Posted rather than set directly; the MSG_GET_JS case replaces the editor
                    // text on the UI thread.
                    Message.obtain(mHandler, MSG_GET_JS, newStr).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Reached for every OK result, matched or not, so super sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 通过uri获取文件的绝对路径
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

}
