/*
 * Shows a generated connect-code image and runs a BLE fine scan so that a device can be found,
 * bonded and connected. A scan result flagged with isScanConnectFindDevice becomes the target
 * device, and the bond-state, connection-state and pairing-request handlers ignore every other
 * device. Listeners and the observer are attached in initView and removed in onDestroy. The
 * pairing receiver is registered in onResume and unregistered in onPause. The scan starts once the
 * required runtime permissions are held, or after the user returns from the location settings
 * screen. When the target reaches connection state 2, the presenter stores it, the result is set
 * to RESULT_OK and the screen finishes.
 */
package com.elmeno.ncomgateway.feature.device.add.view

import android.Manifest
import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.elmeno.base.publico.art.mvp.TitleBarBaseActivity
import com.elmeno.ble.NlsBleDefaultEventObserver
import com.elmeno.ble.NlsBleDevice
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.callback.NlsGenerateConnCodeBitmapCallback
import com.elmeno.ble.callback.NlsScanListener
import com.elmeno.ble.util.NGpsUtil
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.base.App
import com.elmeno.ncomgateway.core.data.preference.GeneralPreferenceManager
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.feature.device.add.R
import com.elmeno.ncomgateway.feature.device.add.contract.ShowConnectCodeContract
import com.elmeno.ncomgateway.feature.device.add.databinding.DaActivityShowConnectCodeBinding
import com.elmeno.ncomgateway.feature.device.add.model.ShowConnectCodeModel
import com.elmeno.ncomgateway.feature.device.add.presenter.ShowConnectCodePresenter
import com.taltalia.qvlib.util.QvToastUtil

import java.io.File

/**
 * Acts as the contract's View, and the presenter is built from a fresh ShowConnectCodeModel; the
 * presenter is used only to add the connected device.
 */
class ShowConnectCodeActivity : TitleBarBaseActivity<DaActivityShowConnectCodeBinding, ShowConnectCodeContract.Presenter>(),
    ShowConnectCodeContract.View {

    companion object {
        /**
         * Request code for the location-source settings screen; onActivityResult restarts the fine
         * scan when it sees this code.
         */
        private const val REQUEST_CODE_LOCATION_SOURCE_SETTINGS = 1

        /**
         * Id to identify a storage permission request.
         */
        private const val PERMISSION_REQUEST_EXTERNAL_STORAGE = 0
        /**
         * Request code for the combined permission request made in initView;
         * onRequestPermissionsResult reacts only to this code.
         */
        private const val PERMISSION_REQUEST_ACCESS_LOCATION = 3

        /**
         * Permissions required to read and write storage.
         */
        private val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                                                  Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Built the first time GPS is found off and reused on later resumes; dismissed once GPS is on
     * and again in onDestroy.
     */
    private var openGpsDialog: AlertDialog? = null

    /**
     * Target device, set by the scan listener and replaced by each later flagged result; while it
     * is null both isFindFineDevice overloads return false, so all bond, connection and pairing
     * events are ignored.
     */
    private var mFindFineBleDevice: NlsBleDevice? = null
    private lateinit var bleManager: NlsBleManager
    /**
     * Nullable so initView creates the listener only once; onDestroy removes it with a non-null
     * assertion.
     */
    private var scanListener: CustomBleScanListener? = null
    private var observer: CustomBleEventObserver? = null
    /**
     * Created in initView, then registered and unregistered on the application context on each
     * resume and pause.
     */
    private lateinit var mReceiver: BroadcastReceiver
    private lateinit var mHandler: Handler

    override fun getViewBinding(): DaActivityShowConnectCodeBinding = DaActivityShowConnectCodeBinding.inflate(inflater)

    override fun createPresenter(): ShowConnectCodePresenter =
        ShowConnectCodePresenter(ShowConnectCodeModel(), this)

    @SuppressLint("InlinedApi")
    override fun initView(savedInstanceState: Bundle?) {
        setTitleBar(getString(R.string.da_scan_to_connect), true)

        //connect code style
        val connectCodeType = SettingsPreferenceManager.connectCodeType

        // The rotation toggle appears only on non-tablets with connect code type 0; for example,
        // type 1 or a tablet leaves the title bar without it.
        if (DeviceUtils.isTablet() || connectCodeType != 0) {
            //not show
        } else {
            setTitleBarRightBtn(R.drawable.da_selector_btn_screen_rotation) {
                if (ScreenUtils.isPortrait()) {
                    ScreenUtils.setLandscape(this)
                } else {
                    ScreenUtils.setPortrait(this)
                }
            }
        }

        mHandler = Handler()


        bleManager =NlsBleManager.getInstance()
        // The listener and observer are registered before the BLE feature check, so they are
        // already attached if that check finishes the activity; onDestroy detaches them.
        if (scanListener == null) {
            scanListener = CustomBleScanListener()
        }
        bleManager.addScanListener(scanListener!!)

        if (observer == null) {
            observer = CustomBleEventObserver()
        }
        bleManager.registerBleEventObserver(observer)

        mReceiver = CustomBroadcastReceiver()


        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            NLogUtil.e("this android device doesn't support ble!")
            QvToastUtil.showS(R.string.notsupportBLE)

            finish()
            return
        }


        var bleDeviceList: List<String>? = SettingsPreferenceManager.extraConnectCodeList
        // The bitmap comes from the code type and the extra code list read from settings, and the
        // callback hands it to showBarcodeView together with the same type.
        bleManager.generateConnectCodeBitmap(connectCodeType, bleDeviceList, NlsGenerateConnCodeBitmapCallback{
            barcodeBitmap ->
            showBarcodeView(connectCodeType, barcodeBitmap)
        })


        // Turns Bluetooth on if it is off; onResume repeats this each time the screen returns.
        if (!bleManager.isBluetoothOpen) {
            bleManager.openBluetooth()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when
            // every checked permission is granted; with one denied it is -1, which triggers the
            // request.
            var permissionResult = checkSelfPermission(permission.ACCESS_COARSE_LOCATION) + checkSelfPermission(permission.ACCESS_FINE_LOCATION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionResult += checkSelfPermission(permission.BLUETOOTH_CONNECT) +
                    checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) +
                    checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE)
            }


            //check permissions
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                NLogUtil.d(TAG, "request permission")

                // The request also asks for the storage permissions, which the sum does not check.
                // Coarse location is added first, so it is grantResults[0] in the callback.
                val permissions: MutableList<String> = ArrayList()
                permissions.add(permission.ACCESS_COARSE_LOCATION)
                permissions.add(permission.ACCESS_FINE_LOCATION)
                permissions.add(permission.READ_EXTERNAL_STORAGE)
                permissions.add(permission.WRITE_EXTERNAL_STORAGE)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissions.add(permission.BLUETOOTH_CONNECT)
                    permissions.add(Manifest.permission.BLUETOOTH_SCAN)
                    permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE)
                }

                // Starting the scan is deferred to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissions.toTypedArray(), PERMISSION_REQUEST_ACCESS_LOCATION)
            } else {
                bleManager.startFineScanToConnect(false)
            }
        } else {
            // Below API 23 permissions are granted at install time, so the scan starts at once.
            bleManager.startFineScanToConnect(false)
        }
    }

    private fun showBarcodeView(barcodeType:Int, barcodeBitmap: Bitmap?) {
        // For type 0 the image view is set to wrap_content, so it takes the bitmap's own size.
        if (barcodeType == 0) {
            val barcodeFl = binding?.ivBarCode?.getLayoutParams()
            barcodeFl?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            barcodeFl?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            binding?.ivBarCode?.setLayoutParams(barcodeFl)
        }

        binding?.ivBarCode?.setImageBitmap(barcodeBitmap)
        // The state label shows the scanning text as soon as the image is set.
        val connectionStateStr: String = getString(R.string.Scanning)
        showConnectStateInfo(connectionStateStr)


        // On screens taller than 480 px the height is forced to 260 dp after layout, which
        // overrides the wrap_content height for type 0. The cast requires the view's parent to be
        // a LinearLayout.
        if (ScreenUtils.getScreenHeight() > 480) {
            binding?.ivBarCode?.post {
                binding?.ivBarCode?.let {
                    val layoutParams = it.layoutParams as LinearLayout.LayoutParams
                    layoutParams.height = ConvertUtils.dp2px(260f)
                    it.layoutParams = layoutParams
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_ACCESS_LOCATION) {
            // Only the first result, coarse location, decides; the scan starts even if later
            // permissions in the request were denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                NLogUtil.i("ACCESS_FINE_LOCATION onRequestPermissionsResult granted")


                // May issue a second request with code 0, which this handler does not act on.
                verifyStoragePermissions(this)

                bleManager.startFineScanToConnect(false)
            } else {
                NLogUtil.i("ACCESS_FINE_LOCATION onRequestPermissionsResult denied")
            }
        }
    }

    /**
     * Checks if the app has permission to write to device storage. If WRITE_EXTERNAL_STORAGE
     * permission is not granted then the app deletes the stored config file and requests the permissions.
     *
     * @param activity Activity requires external storage permission
     */
    private fun verifyStoragePermissions(activity: Activity) {
        try {
            // Check if we have write permission
            val writePermission = ActivityCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE)
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                // Without write permission, the file at this path under external storage is
                // deleted before the storage permissions are requested.
                val f = File(Environment.getExternalStorageDirectory().toString() + "/easyconnect/cnf")
                if (f.exists()) {
                    f.delete()
                }

                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    PERMISSION_REQUEST_EXTERNAL_STORAGE
                )
            }
        } catch (e: Exception) {
            // Any failure, such as a security exception from storage access, is only printed, and
            // the caller goes on to start the scan.
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        // The priority sits just below SYSTEM_HIGH_PRIORITY, so this receiver gets the ordered
        // pairing broadcast ahead of lower-priority receivers and can abort it.
        val filter = IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST)
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY - 1
        // Registered on the application context, so onPause must unregister it on that same
        // context.
        App.getInstance().registerReceiver(mReceiver, filter)

        if (!bleManager.isBluetoothOpen) {
            bleManager.openBluetooth()
        }

        // Checked on every resume, so returning from the settings screen re-evaluates GPS and
        // dismisses or shows the dialog.
        checkGpsOpen()
    }

    private fun checkGpsOpen() {
        val isOpen = NGpsUtil.isOpen(this)

        // If no activity can handle the settings intent, NGpsUtil handles it instead and the
        // dialog is skipped even when GPS is off.
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (packageManager.resolveActivity(intent, 0) == null) {
            NGpsUtil.checkAndOpenGpsForForbidGpsSettings(applicationContext)
            return
        }

        if (!isOpen) {
            // Not cancelable, so only OK (which opens settings for a result) or Cancel closes it.
            if (openGpsDialog == null) {
                openGpsDialog = AlertDialog.Builder(this)
                    .setMessage(getString(R.string.no_gps))
                    .setPositiveButton(getString(R.string.publico_ok)) { _, _ ->
                        startActivityForResult(
                            intent,
                            REQUEST_CODE_LOCATION_SOURCE_SETTINGS
                        )
                    }
                    .setNegativeButton(getString(R.string.publico_cancel), null)
                    .setCancelable(false)
                    .create()
            }

            // Guards against stacking the same dialog on repeated resumes.
            if (openGpsDialog?.isShowing == false) {
                openGpsDialog?.show()
            }
        } else {
            openGpsDialog?.dismiss()
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        NLogUtil.i("onActivityResult requestCode: $requestCode, resultCode: $resultCode")

        // The scan restarts whatever resultCode the settings screen returns.
        if (requestCode == REQUEST_CODE_LOCATION_SOURCE_SETTINGS) {
            bleManager.startFineScanToConnect(false)
        }
    }

    override fun onPause() {
        super.onPause()

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught and logged.
            App.getInstance().unregisterReceiver(mReceiver)
        } catch (e: Exception) {
            NLogUtil.e("e: ${e.message}")
        }
    }

    override fun onDestroy() {
        NLogUtil.iTag(TAG, "ShowConnectCodeActivity onDestroy")
        // Teardown reverses initView: the listener is removed, the scan stopped and the observer
        // unregistered. The dialog is dismissed before super.onDestroy so no window stays attached
        // to the finished activity.
        bleManager.removeScanListener(scanListener!!)
        bleManager.stopFineScanToConnect()
        bleManager.unregisterBleEventObserver(observer)
        openGpsDialog?.dismiss()
        super.onDestroy()
    }

    private fun showConnectStateInfo(state: String) {
        NLogUtil.e("showConnectStateInfo state: $state")
        binding?.tvState?.text = state
    }

    private fun isFindFineDevice(bleDevice: NlsBleDevice): Boolean {
        // Compares with NlsBleDevice.equals; returns false until a target has been found.
        return if (mFindFineBleDevice != null) mFindFineBleDevice!!.equals(bleDevice) else false
    }

    private fun isFindFineDevice(bluetoothDevice: BluetoothDevice): Boolean {
        // Matches the pairing intent's device by address string; returns false when there is no
        // target or its address is null.
        return mFindFineBleDevice?.address?.equals(bluetoothDevice.address) ?: false
    }

    /**
     * Ble manager listener
     */
    private inner class CustomBleScanListener : NlsScanListener {
        override fun onScanStart() {
            NLogUtil.iTag("TAG41", "onScanStart")
        }

        override fun onScanStop() {
            NLogUtil.iTag("TAG41", "onScanStop")
        }

        /**
         * isExisted is not used, so a repeated flagged result simply replaces the target again.
         */
        override fun onScanResult(bleDevice: NlsBleDevice, isExisted: Boolean) {
            NLogUtil.iTag("TAG41", "onScanResult device: $bleDevice")

            if (bleDevice.isScanConnectFindDevice) {
                // From here on, bond and connection events are reported only for this device.
                mFindFineBleDevice = bleDevice

                val deviceMsg: String = getString(R.string.da_found_device)
                showConnectStateInfo(deviceMsg)
            }
        }

        override fun onScanError(errorCode: Int, errorMsg: String) {
            NLogUtil.iTag("TAG41", "onScanError errorCode: $errorCode ,errorMsg: $errorMsg")
        }
    }

    private inner class CustomBleEventObserver : NlsBleDefaultEventObserver() {
        override fun onBondStateChanged(bleDevice: NlsBleDevice, preBondState: Int, bondState: Int) {
            super.onBondStateChanged(bleDevice, preBondState, bondState)

            if (!isFindFineDevice(bleDevice)) return

            NLogUtil.dTag(TAG, "onBondStateChanged device = $bleDevice, preBondState = $preBondState, bondState = $bondState")
            val bondStateStr: String = when (bondState) {
                // BOND_NONE right after BOND_BONDING means the bond failed; BOND_NONE from any
                // other state means the bond was removed.
                BluetoothDevice.BOND_NONE -> if (preBondState == BluetoothDevice.BOND_BONDING) getString(R.string.bond_fail) else getString(R.string.remove_bond)
                BluetoothDevice.BOND_BONDING -> getString(R.string.bonding)
                BluetoothDevice.BOND_BONDED -> getString(R.string.bond_succeed)
                else -> ""
            }
            // Unknown states map to an empty string, which is still written and clears the label.
            showConnectStateInfo(bondStateStr)
        }

        override fun onConnectionStateChanged(bleDevice: NlsBleDevice) {
            super.onConnectionStateChanged(bleDevice)

            if (!isFindFineDevice(bleDevice)) return

            var connStateStr: String? = ""
            // 0: disconnected, 1: connecting, 2: connected
            when (bleDevice.connectionState) {
                // In state 0 the scanning text wins while a scan runs; otherwise errCode 0 means a
                // plain disconnect. Any other code is appended, so errCode 5 shows the
                // connect_fail text followed by ": (5)".
                0 -> connStateStr = if (bleManager.isScanning()) getString(R.string.Scanning) else if (bleDevice.errCode == 0) getString(
                    R.string.publico_disconnected) else getString(R.string.connect_fail) + ": (" + bleDevice.errCode + ")"

                1 -> connStateStr = getString(R.string.publico_connecting)
                2 -> {
                    connStateStr = getString(R.string.publico_connected)
                    // The presenter stores the connected device before the result is set and the
                    // activity finishes.
                    mPresenter.addDevice(bleDevice)

                    setResult(RESULT_OK)

                    //Advanced features - Settings: Automatically hide the app
                    if (SettingsPreferenceManager.isAutoHideAfterPairing) {
                        val launchPkg = GeneralPreferenceManager.getSelectLaunchPkgName()
                        val isLaunchAppAfterPairing = SettingsPreferenceManager.isLaunchAppAfterPairing
                        // The hiding tip is shown only when launching an app after pairing is off
                        // or no launch package is chosen; for example, a selected package with the
                        // launch option on shows no toast.
                        val isHideTipSkip = !isLaunchAppAfterPairing || TextUtils.isEmpty(launchPkg)
                        if (isHideTipSkip) {
                            ToastUtils.showShort(R.string.da_hiding_app_tip)
                        }
                    }

                    // finish() does not end this method, so the connected text is still logged and
                    // written to the label below.
                    finish()
                }
                else -> {}
            }


            NLogUtil.iTag(TAG, "onConnectionStateChanged device = $bleDevice, connectionState = ${bleDevice.connectionState}, connStateStr: $connStateStr")
            // The empty string left for unknown states is not written, so the label keeps its last
            // text.
            if (!TextUtils.isEmpty(connStateStr)) {
                showConnectStateInfo(connStateStr!!)
            }
        }
    }

    private inner class CustomBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return

            var device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            // Pairing requests for any device other than the current target are left to the system
            // untouched.
            if (device == null || !isFindFineDevice(device)) {
                return
            }

            val action = intent.action
            when (action) {
                BluetoothDevice.ACTION_PAIRING_REQUEST -> {
                    // abortBroadcast only has an effect on ordered broadcasts, so
                    // auto-confirmation is tried only then.
                    if (isOrderedBroadcast) {
                        var isAutoPairSucceed = false
                        try {
                            // Can throw, for example a SecurityException when the app lacks the
                            // needed privilege; that is caught and leaves the flag false.
                            isAutoPairSucceed = device.setPairingConfirmation(true)
                        } catch (e: Exception) {
                            NLogUtil.e("setPairingConfirmation failed. msg: ${e.message}")
                        }

                        NLogUtil.i("isAutoPairSucceed: $isAutoPairSucceed")
                        // When confirmation fails, the broadcast is passed on unchanged so the
                        // user can confirm pairing manually.
                        if (isAutoPairSucceed) {
                            NLogUtil.i("abortBroadcast")
                            //interrupt system dialog
                            abortBroadcast()
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
