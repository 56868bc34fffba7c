/*
 * Shows a connection barcode made by the BLE manager, scans for the device that reads it, and
 * closes with RESULT_OK once a device connects. onCreate registers an event observer with the
 * shared manager and asks it for a bitmap of the stored barcode type. It starts the fine scan at
 * once if location access is already held, and otherwise after the runtime request is granted. The
 * observer's bond and connection callbacks write status text into tvState, and each resume prompts
 * for GPS while it is off. onDestroy stops the scan and unregisters the same observer that
 * onCreate registered.
 */
package com.elmeno.ncomgateway;

import android.bluetooth.BluetoothDevice;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elmeno.badgeservice.BmpData;
import com.elmeno.ble.NlsBleDefaultEventObserver;
import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.callback.NlsGenerateConnCodeBitmapCallback;
import com.elmeno.ble.util.NGpsUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ncomgateway.base.BaseActivity;
import com.elmeno.ncomgateway.common.SpManager;

import java.io.File;

public class ScanToConnectActivity extends BaseActivity {
    private static final String TAG = "<BleSdkDemo>";
    private static final int REQUEST_EXTERNAL_STORAGE = 0x1;
    private static final int PERMISSION_REQUEST_ACCESS_COARSE_LOCATION = 0x1;
    private static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 0x2;
    private static final int PERMISSION_REQUEST_ACCESS_LOCATION = 0x3;
    /**
     * Requested together in verifyStoragePermissions, after location access has been granted.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private BmpData bmpdata = null;
    private NlsBleManager bleManager;

    private IntentFilter filter = null;
    private ImageView ivBarCode;
    private TextView tvState;

    /**
     * Must stay the same instance from registration in onCreate to unregistration in onDestroy.
     */
    private CustomBleEventObserver observer;

    /**
     * Kept so checkGpsOpen does not stack a second dialog over one still showing, and so onDestroy
     * can dismiss it.
     */
    private AlertDialog gpsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Returning here skips all BLE setup and leaves bleManager null, which is why onDestroy
        // checks it.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.notsupportBLE, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setActionBarBackup();
        ivBarCode = findViewById(R.id.iv_bar_code);
        tvState = findViewById(R.id.tv_state);

        bleManager = NlsBleManager.getInstance();
        if (observer == null) {
            observer = new CustomBleEventObserver();
        }
        bleManager.registerBleEventObserver(observer);

        //开始扫码连接
        final int barcodeType = SpManager.getInstance().getBarcodeType();
        // barcodeType is captured as final so the callback sizes the view by the same type that
        // was requested.
        bleManager.generateConnectCodeBitmap(barcodeType,new NlsGenerateConnCodeBitmapCallback() {
            @Override
            public void onReceiveConnCodeBitmap(final Bitmap bitmap) {
                showBarcodeView(barcodeType,bitmap);
            }
        });

        // Below API 23 there are no runtime permissions, so scanning starts immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only fine location is checked here; if it is missing, scanning is deferred to
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG,"请求位置权限");
                //申请位置权限
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_ACCESS_LOCATION);
            }else{
                bleManager.startFineScanToConnect();
            }
        }else{
            bleManager.startFineScanToConnect();
        }
    }



    /**
     * Type 0 switches the image view to wrap_content so the bitmap shows at its own size; other
     * types keep the layout's size. The status text is set to Scanning once the code is on screen.
     */
    private void showBarcodeView(int barcodeType, Bitmap bitmap) {
        if(barcodeType== 0){
            ViewGroup.LayoutParams layoutParams = ivBarCode.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ivBarCode.setLayoutParams(layoutParams);
        }

        ivBarCode.setImageBitmap(bitmap);
        tvState.setText(getString(R.string.Scanning));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults[0] is the result for ACCESS_COARSE_LOCATION, the first entry in the
        // requested array. On denial nothing starts, so this screen does not scan until it is
        // opened again.
        if (requestCode == PERMISSION_REQUEST_ACCESS_LOCATION) {
            // Request for location permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG,"ACCESS_FINE_LOCATION onRequestPermissionsResult granted");
                // requestPermissions does not block, so the scan starts without waiting for the
                // storage answer.
                verifyStoragePermissions(this);
                bleManager.startFineScanToConnect();
            } else {
                // Permission request was denied.
                Log.i(TAG,"ACCESS_FINE_LOCATION onRequestPermissionsResult denied");
            }
        }
    }

    /**
     * 检查权限
     */
    private void verifyStoragePermissions(Activity activity) {
        //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        try {
            // Runs only when write access is missing. It removes the cnf path under external
            // storage if it exists, then requests both storage permissions. File.delete on a
            // directory only succeeds when the directory is empty.
            if (ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //这里保留你项目自己的cnf文件夹的路径
                File file11 = new File(Environment.getExternalStorageDirectory() + "/easyconnect/cnf");
                if (file11.exists()) {
                    file11.delete();
                }
                //申请WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            // Any failure is only printed, so the permission flow cannot crash the activity.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats on every resume, including the return from the location settings screen opened
        // by the dialog.
        checkGpsOpen();
    }

    /**
     * If no activity can handle the location settings intent, NGpsUtil handles GPS instead.
     * Otherwise the user is asked, and only when GPS is off and no prompt is already showing.
     */
    private void checkGpsOpen(){
        boolean gpsOpen = NGpsUtil.isOpen(this);
        // Built up front and final so the OK button's lambda can launch the same intent that was
        // resolved.
        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
        if(resolveInfo==null){
            //位置设置页不可用
            NGpsUtil.checkAndOpenGpsForForbidGpsSettings(getApplicationContext());
        }else{
            if (!gpsOpen && (gpsDialog == null || !gpsDialog.isShowing())) {
                // The dialog cannot be dismissed by touching outside it, and it appears again on
                // a later resume while GPS stays off, unless it is still showing.
                gpsDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.no_gps))
                        .setPositiveButton(getString(R.string.publico_ok), (dialog, which) -> startActivity(intent))
                        .setNegativeButton(getString(R.string.publico_cancel), null)
                        .setCancelable(false)
                        .create();
                gpsDialog.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // bleManager is null when onCreate stopped early on a device without BLE.
        if (bleManager != null) {
            // Scanning is stopped before the observer is removed, so nothing keeps the scan
            // running for this screen.
            bleManager.stopScan();
            bleManager.unregisterBleEventObserver(observer);
        }
        // Dismissing avoids leaking the dialog's window when the activity is destroyed while the
        // dialog is shown.
        if (gpsDialog != null) {
            gpsDialog.dismiss();
        }
        super.onDestroy();
    }

    
    /**
     * Inner class so callbacks can update tvState and finish this activity.
     */
    private class CustomBleEventObserver extends NlsBleDefaultEventObserver {
        @Override
        public void onBondStateChanged(NlsBleDevice device, int preBondState, int bondState) {
            super.onBondStateChanged(device, preBondState, bondState);
            Log.d(TAG, "onBondStateChanged device = " + device.toString() + ", preBondState = " + preBondState + ", bondState = " + bondState);
            String bondStateStr = "";
            // Any other bond state leaves the string empty and clears the text.
            switch (bondState) {
                case BluetoothDevice.BOND_NONE:
                    // A move from BOND_BONDING to BOND_NONE is an attempt that ended without a
                    // bond and shows bond_fail; a move from BOND_BONDED shows remove_bond. While
                    // the manager is still scanning, Scanning is shown instead.
                    boolean isBonding = preBondState == BluetoothDevice.BOND_BONDING;
                    if(bleManager.isScanning()){
                        bondStateStr = getString(R.string.Scanning);
                    }else{
                        bondStateStr = getString(isBonding?R.string.bond_fail:R.string.remove_bond);
                    }
                    break;
                case BluetoothDevice.BOND_BONDING:
                    //"正在绑定"
                    bondStateStr = getString(R.string.bonding);
                    break;
                case BluetoothDevice.BOND_BONDED:
                    //"绑定成功"
                    bondStateStr = getString(R.string.bond_succeed);
                    break;
            }
            tvState.setText(bondStateStr);
        }


        @Override
        public void onConnectionStateChanged(NlsBleDevice device) {
            super.onConnectionStateChanged(device);
            String connStateStr = "";
            // Any state not listed leaves the string empty, and the check before setText then
            // keeps the previous text.
            switch (device.getConnectionState()) {
                case NlsBleManager.CONNECTION_STATE_CONNECTED:
                    //已连接
                    connStateStr = getString(R.string.publico_connected);
                    // Returns RESULT_OK to the caller and closes; the connected text is still
                    // logged and set just before the activity goes away.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case NlsBleManager.CONNECTION_STATE_CONNECTING:
                    //"正在连接"
                    connStateStr = getString(R.string.publico_connecting);
                    break;
                case NlsBleManager.CONNECTION_STATE_DISCONNECTED:
                    //已断开 "未连接"
                    if(bleManager.isScanning()){
                        connStateStr = getString(R.string.Scanning);
                    }else{
                        // An error code of 0 counts as a plain disconnect. Any other value is
                        // appended, so an error code of 5 shows the connect_fail text followed by
                        // ": (5)".
                        if(device.getErrCode()==0){
                            connStateStr = getString(R.string.publico_disconnected);
                        }else{
                            connStateStr = getString(R.string.connect_fail) + ": ("+device.getErrCode()+")";
                        }

                    }
                    break;
            }
            NLogUtil.i("TAG41 onConnectionStateChanged device = " + device + ", connectionState = " + device.getConnectionState()+", connStateStr: " + connStateStr);
            // Unlike the bond handler, an empty string keeps the old text instead of clearing it.
            if (!TextUtils.isEmpty(connStateStr)) {
                tvState.setText(connStateStr);
            }
        }
    }


}
