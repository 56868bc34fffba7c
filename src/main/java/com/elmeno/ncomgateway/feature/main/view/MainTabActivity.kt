/*
 * Hosts the gateway's three bottom-tab pages and routes scanned barcodes and command traffic
 * between Bluetooth scanners and outside consumers. initView starts the SDK, registers a BLE
 * observer, and restores or creates the three fragments before showing the selected one.
 * setListener wires the tab clicks, a command broadcast receiver and a TCP observer, and
 * processLogic then connects TCP or starts the UDP listener depending on the saved protocol. Scan
 * data from the BLE observer goes out by fill or keystroke broadcast, a configurable broadcast,
 * TCP, UDP or HTTP according to the output mode. onDestroy undoes the registrations and releases
 * TCP and UDP.
 */
package com.elmeno.ncomgateway.feature.main.view

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.elmeno.base.publico.art.mvp.BaseMvpActivity
import com.elmeno.ble.NlsBleDefaultEventObserver
import com.elmeno.ble.NlsBleDevice
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.connect.Connection
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.base.App
import com.elmeno.common.util.AppExUtils
import com.elmeno.ncomgateway.core.common.AppState
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.app.ExportApp
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.core.manager.AppBroadcastManager
import com.elmeno.ncomgateway.core.manager.ProfileManager
import com.elmeno.ncomgateway.core.model.entity.getAliasName
import com.elmeno.ncomgateway.core.newland.common.NlsVariateHelper
import com.elmeno.ncomgateway.core.newland.helper.NlsIpCommandHelper
import com.elmeno.ncomgateway.core.sdk.http.HttpManager
import com.elmeno.ncomgateway.core.sdk.tcp.TcpManager
import com.elmeno.ncomgateway.core.sdk.tcp.entity.MsgDataBean
import com.elmeno.ncomgateway.core.sdk.udp.UdpManager
import com.elmeno.ncomgateway.databinding.MainActivityMainTabBinding
import com.elmeno.ncomgateway.feature.device.manage.view.fragment.DeviceManageFragment
import com.elmeno.ncomgateway.feature.main.contract.MainTabContract
import com.elmeno.ncomgateway.feature.main.model.MainTabModel
import com.elmeno.ncomgateway.feature.main.presenter.MainTabPresenter
import com.elmeno.ncomgateway.feature.setting.settings.SettingsFragment
import com.elmeno.ncomgateway.feature.test.test.ScanTestFragment
import com.elmeno.scanner.entity.NlsScanResult
import com.taltalia.qvlib.util.LogUtil
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable
import com.xuhao.didi.core.iocore.interfaces.ISendable
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.Charset

/**
 * 主页 Activity
 */
class MainTabActivity : BaseMvpActivity<MainActivityMainTabBinding, MainTabContract.Presenter>(),
    MainTabContract.View {

    // 当前选择的页面
    private var currentFragmentNo = FRAGMENT_NO_DEVICE_MANAGE
    /**
     * Fragment currently shown in R.id.main_content; switchFragment compares the target against it
     * to decide whether to hide it before showing the target.
     */
    private var currentFragment: Fragment? = null
    /**
     * On restore these are looked up by tag in the FragmentManager; any still null afterwards is
     * created fresh in initView.
     */
    private var deviceManageFragment: Fragment? = null
    private var scanOutputTestFragment: Fragment? = null
    private var settingsFragment: Fragment? = null

    /**
     * Non-null means the receiver is registered with the application context, which onDestroy
     * checks before unregistering.
     */
    private var receiver: CustomBroadcastReceiver? = null
    /**
     * Created once and registered with the BLE manager in initView; onDestroy unregisters this
     * same instance.
     */
    private var observer: CustomBleEventObserver? = null
    /**
     * Assigned in initView; onDestroy and the command handlers use it, so they rely on initView
     * having run first.
     */
    private lateinit var bleManager: NlsBleManager

    override fun getViewBinding(): MainActivityMainTabBinding {
        return MainActivityMainTabBinding.inflate(inflater)
    }

    override fun createPresenter(): MainTabPresenter {
        return MainTabPresenter(MainTabModel(), this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        NLogUtil.i("MainTabActivity initView")

        // The SDK is initialised before NlsBleManager is fetched and the observer registered.
        ExportApp.getInstance().initSdk()
        bleManager = NlsBleManager.getInstance()
        if (observer == null) {
            observer = CustomBleEventObserver()
        }
        bleManager.registerBleEventObserver(observer)

        // Loads profile values carried in the launching intent; onNewIntent repeats this for later
        // intents.
        NlsVariateHelper.updateNlsProfileFromIntent(intent)

        // 恢复 FragmentManager
        if (savedInstanceState != null) {
            // After recreation the FragmentManager brings back the old fragments, so they are
            // reused and all hidden first; the selected one is shown again below, which avoids
            // several pages showing at once.
            deviceManageFragment =
                supportFragmentManager.findFragmentByTag("DeviceManageFragment") as DeviceManageFragment?
            scanOutputTestFragment =
                supportFragmentManager.findFragmentByTag("ScanTestFragment") as ScanTestFragment?
            settingsFragment =
                supportFragmentManager.findFragmentByTag("SettingsFragment") as SettingsFragment?
            hideFragment(deviceManageFragment)
            hideFragment(scanOutputTestFragment)
            hideFragment(settingsFragment)
            // 读取上一次 Fragment
            currentFragmentNo = savedInstanceState.getInt(SAVE_CURRENT_FRAGMENT_NO)
        }
        // A "settings" jump_page extra overrides the restored tab, e.g. a restored index 1 still
        // opens the settings page.
        val jumpToPage = intent.getStringExtra("jump_page")
        if ("settings" == jumpToPage) {
            currentFragmentNo = FRAGMENT_NO_SETTINGS
        }

        // Create any page not recovered from the FragmentManager, so all three fields are non-null
        // from here on; the click listeners and onNewIntent use them.
        if (deviceManageFragment == null) {
            deviceManageFragment = DeviceManageFragment()
        }
        if (scanOutputTestFragment == null) {
            scanOutputTestFragment = ScanTestFragment()
        }
        if (settingsFragment == null) {
            settingsFragment = SettingsFragment()
        }
        // Maps the index to its fragment; an unknown saved index falls back to the device page.
        when (currentFragmentNo) {
            FRAGMENT_NO_DEVICE_MANAGE -> currentFragment = deviceManageFragment
            FRAGMENT_NO_SCAN_OUTPUT_TEST -> currentFragment = scanOutputTestFragment
            FRAGMENT_NO_SETTINGS -> currentFragment = settingsFragment
            else -> currentFragment = deviceManageFragment
        }
        // currentFragment already equals the target here, so switchFragment takes the
        // same-fragment branch and only shows it if not yet visible.
        switchFragment(currentFragment, currentFragmentNo)
    }

    /**
     * 切换 Fragment
     */
    private fun switchFragment(targetFragment: Fragment?, choose: Int) {
        LogUtil.i("switchFragment choose: $choose")
        // A null target leaves both the menu highlight and the stored index untouched.
        if (targetFragment == null) {
            return
        }
        // Menu highlight and index are updated before the visibility check, so tapping the already
        // visible tab still refreshes the colours.
        switchMenu(choose)
        currentFragmentNo = choose

        // 如果当前展示的当前就是要切换的 Fragment
        if (currentFragment == targetFragment && targetFragment.isVisible) {
            return
        }

        // 同一个 Fragment 未显示时直接显示，否则先隐藏当前的再显示目标 Fragment
        if (currentFragment == targetFragment) { // 同一个 Fragment
            if (!targetFragment.isVisible) {
                showFragment(R.id.main_content, targetFragment)
            }
        } else { // 不同的 Fragment
            // The old page is hidden rather than removed, so its state survives tab switches.
            hideFragment(currentFragment)
            showFragment(R.id.main_content, targetFragment)
        }
        // Recorded last so the next switch hides this page.
        currentFragment = targetFragment
    }

    /**
     * Resets all three labels to the normal colour, then paints only the chosen tab with
     * color_bottom_tab_text; an index outside 0 to 2 leaves every label at the normal colour.
     */
    private fun switchMenu(choose: Int) {
        setDefaultView()
        val db = binding ?: return
        val defaultColor = resources.getColor(R.color.color_bottom_tab_text)
        when (choose) {
            FRAGMENT_NO_DEVICE_MANAGE -> {
                db.mainTvDevice.setTextColor(defaultColor)
            }

            FRAGMENT_NO_SCAN_OUTPUT_TEST -> {
                db.mainTvTest.setTextColor(defaultColor)
            }

            FRAGMENT_NO_SETTINGS -> {
                db.mainTvSettings.setTextColor(defaultColor)
            }
        }
    }

    private fun setDefaultView() {
        // Returns quietly when the view binding is not available.
        val db = binding ?: return
        val defaultColor = resources.getColor(R.color.color_bottom_tab_text_normal)
        db.mainTvDevice.setTextColor(defaultColor)
        db.mainTvTest.setTextColor(defaultColor)
        db.mainTvSettings.setTextColor(defaultColor)
    }

    /**
     * Each tab click goes through switchFragment with its fixed index; the null checks skip the
     * switch while that page field is null.
     */
    override fun setListener() {
        val db = binding
        if (db != null) {
            db.mainTvDevice.setOnClickListener {
                if (deviceManageFragment != null) {
                    switchFragment(deviceManageFragment, FRAGMENT_NO_DEVICE_MANAGE)
                }
            }
            db.mainTvSettings.setOnClickListener {
                if (settingsFragment != null) {
                    switchFragment(settingsFragment, FRAGMENT_NO_SETTINGS)
                }
            }
            db.mainTvTest.setOnClickListener {
                if (scanOutputTestFragment != null) {
                    switchFragment(scanOutputTestFragment, FRAGMENT_NO_SCAN_OUTPUT_TEST)
                }
            }
        }

        // Registered once per activity instance on the application context; onDestroy unregisters
        // it from that same context, which has to match.
        if (receiver == null) {
            receiver = CustomBroadcastReceiver()
            NLogUtil.dTag("TAG41", "registerReceiver ACTION_SEND_NLS_CMD")
            App.getInstance()
                .registerReceiver(receiver, IntentFilter("com.elmeno.nhub.action.SEND_CMD"))
        }

        // Incoming TCP messages reach onSocketReadResponse through this observer.
        mTcpObserver = CustomSocketActionObserver()
        TcpManager.registerObserver(mTcpObserver)
    }

    /**
     * When isAppPlatform is false, a saved keystroke-emulation output mode is replaced by
     * broadcast output before any link is started.
     */
    override fun processLogic() {
        if (!isAppPlatform) {
            if (SettingsPreferenceManager.isEmulateKeyOutputMode) {
                SettingsPreferenceManager.outputMode = AppState.OUTPUT_MODE_BROADCAST
            }
        }
        // Only "TCP" and "UDP" start a link here; any other value starts nothing, and IP scan
        // output then goes through HttpManager in onScanDataReceived.
        val protocol = SettingsPreferenceManager.ipOutputProtocol
        if (protocol == "TCP") {
            TcpManager.autoConnect()
        } else if (protocol == "UDP") {
            UdpManager.updateUdpConfigAndStartListenPort()
        }
    }

    /**
     * Recomputed on every read by AppExUtils with the WRITE_SECURE_SETTINGS permission name.
     */
    val isAppPlatform: Boolean
        get() = AppExUtils.isAppPlatform(android.Manifest.permission.WRITE_SECURE_SETTINGS)

    /**
     * Handles a relaunch of the existing activity: profile values are refreshed first, then a
     * missing or empty jump_page stops there and only "settings" switches tabs.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        NlsVariateHelper.updateNlsProfileFromIntent(intent)
        val jumpToPage = intent.getStringExtra("jump_page")
        if (TextUtils.isEmpty(jumpToPage)) {
            return
        }
        if ("settings" == jumpToPage) {
            switchFragment(settingsFragment!!, FRAGMENT_NO_SETTINGS)
        }
    }

    /**
     * Saves the tab index that initView reads back on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SAVE_CURRENT_FRAGMENT_NO, currentFragmentNo)
    }

    /**
     * Back sends the whole task to the background instead of finishing, so the observers, receiver
     * and TCP and UDP links stay alive.
     */
    override fun onBackPressed() {
        moveTaskToBack(false)
    }

    /**
     * Tear-down mirrors the registrations: BLE observer, command receiver, then the TCP and UDP
     * managers, before the base class runs.
     */
    override fun onDestroy() {
        NLogUtil.iTag(TAG, "MainTabActivity onDestroy")

        bleManager.unregisterBleEventObserver(observer)

        // unregisterReceiver throws for a receiver that is not registered, so the failure is only
        // logged instead of aborting the rest of onDestroy.
        try {
            if (receiver != null) {
                App.getInstance().unregisterReceiver(receiver)
                receiver = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            NLogUtil.e("e: " + e.message)
        }
        TcpManager.release()
        UdpManager.release()
        super.onDestroy()
    }

    /**
     * Builds one record of six key/value pairs in fixed order: barcode, device name, serial
     * number, address, barcode type, type name. Each pair is field name, assignor, value; pairs
     * are joined by the separator, the prefix leads and the suffix replaces the last separator.
     * With prefix "[", assignor "=", separator ",", suffix "]" and field names b, n, s, a, t, tn
     * the result is "[b=123,n=Gun,s=SN1,a=AA:BB,t=5,tn=X]". An empty serial number still emits its
     * key with no value.
     */
    fun formatScanData(scanResult: NlsScanResult, bleDevice: NlsBleDevice, serialNumber: String): String {
        val prefix = SettingsPreferenceManager.dataFormatPrefix
        val suffix = SettingsPreferenceManager.dataFormatSuffix
        val barcodeField = SettingsPreferenceManager.dataFormatBarcodeField
        val deviceNameField = SettingsPreferenceManager.dataFormatDeviceNameField
        val deviceAddressField = SettingsPreferenceManager.dataFormatDeviceAddressField
        val serialNumberField = SettingsPreferenceManager.dataFormatSerialNumberField
        val barcodeTypeField = SettingsPreferenceManager.dataFormatBarcodeTypeField
        val barcodeTypeNameField = SettingsPreferenceManager.dataFormatBarcodeTypeNameField
        val fieldAssignor = SettingsPreferenceManager.dataFormatFieldAssignor
        val fieldSeparator = SettingsPreferenceManager.dataFormatFieldSeparator

        val sb = StringBuilder()
        sb.append(prefix).append(barcodeField).append(fieldAssignor).append(scanResult.barcode)
            .append(fieldSeparator)
        sb.append(deviceNameField).append(fieldAssignor).append(bleDevice.getAliasName())
            .append(fieldSeparator)
        sb.append(serialNumberField).append(fieldAssignor).append(serialNumber)
            .append(fieldSeparator)
        sb.append(deviceAddressField).append(fieldAssignor).append(bleDevice.address)
            .append(fieldSeparator)
        sb.append(barcodeTypeField).append(fieldAssignor).append(scanResult.barcodeType)
            .append(fieldSeparator)
        sb.append(barcodeTypeNameField).append(fieldAssignor).append(scanResult.barcodeTypeName)
            .append(suffix)
        return sb.toString()
    }

    /**
     * Sends the text under the SEND_DATA extra on the keystroke-emulation action; null or empty
     * text is logged and dropped.
     */
    fun emulateKeystrokeOutput(data: String?) {
        if (TextUtils.isEmpty(data)) {
            NLogUtil.e("emulateKeystrokeOutput error! data is null")
            return
        }
        val intent = Intent("elmeno.action.senddata.ACTION_EMULATE")
        intent.putExtra("SEND_DATA", data)
        sendBroadcast(intent)
    }

    /**
     * Same contract as emulateKeystrokeOutput, but on the fill action.
     */
    fun directFillOutput(data: String?) {
        if (TextUtils.isEmpty(data)) {
            NLogUtil.e("directFillOutput error! data is null")
            return
        }
        val intent = Intent("elmeno.action.senddata.ACTION_FILL")
        intent.putExtra("SEND_DATA", data)
        sendBroadcast(intent)
    }

    /**
     * Inner class so it can call the activity's output methods; beyond the defaults it handles
     * only Bluetooth state changes and scan data.
     */
    private inner class CustomBleEventObserver : NlsBleDefaultEventObserver() {
        override fun onBluetoothStateChanged(state: Int) {
            NLogUtil.dTag(TAG, "onBluetoothStateChanged state = $state")
            when (state) {
                // Other states, such as turning on or turning off, produce no toast.
                BluetoothAdapter.STATE_OFF -> toast("Bluetooth closed!")
                BluetoothAdapter.STATE_ON -> toast("Bluetooth open!")
            }
        }

        override fun onScanDataReceived(bleDevice: NlsBleDevice, scanResult: NlsScanResult?) {
            super.onScanDataReceived(bleDevice, scanResult)
            val outputMode = ProfileManager.getOutputMode()
            // A null scan result throws here, before any output is attempted.
            val data = scanResult?.barcode!!
            NLogUtil.i("onScanDataReceived data: $data , outputMode: $outputMode")
            var serialNumber = ""
            // 广播和 IP 外发需要设备序列号
            if (outputMode == AppState.OUTPUT_MODE_BROADCAST || outputMode == AppState.OUTPUT_MODE_IP) {
                serialNumber = ExportApp.getInstance().deviceRepository
                    .getDevice(bleDevice.address)?.serialNumber ?: ""
            }

            // An output mode matching none of the four cases sends nothing.
            when (outputMode) {
                AppState.OUTPUT_MODE_FILLING -> {
                    // 直接填充外发
                    directFillOutput(data)
                }
                AppState.OUTPUT_MODE_EMULATE_KEY -> {
                    // 键盘模拟外发
                    emulateKeystrokeOutput(data)
                }
                AppState.OUTPUT_MODE_BROADCAST -> {
                    // 广播外发
                    activity?.run {
                        // Action name and barcode extra key come from the active profile's
                        // broadcast parameters, while the other five extra keys come from
                        // settings.
                        val broadcastParams = ProfileManager.getBroadcastOutputParams()
                        val actionName = broadcastParams.exScannerAction
                        val barcodeLabel = broadcastParams.exScannerExtraBarcode
                        val deviceNameLabel = SettingsPreferenceManager.broadcastOutputExtraDeviceName
                        val deviceAddressLabel = SettingsPreferenceManager.broadcastOutputExtraAddress
                        val serialNumberLabel = SettingsPreferenceManager.broadcastOutputExtraSerialNumber
                        val barcodeTypeLabel = SettingsPreferenceManager.broadcastOutputExtraBarcodeType
                        val barcodeTypeNameLabel = SettingsPreferenceManager.broadcastOutputExtraBarcodeTypeName

                        // Barcode type and type name are copied as stored in the scan result.
                        val intent = Intent(actionName)
                        intent.putExtra(barcodeLabel, data)
                        val deviceName = bleDevice.getAliasName()
                        intent.putExtra(deviceNameLabel, deviceName)
                        intent.putExtra(deviceAddressLabel, bleDevice.address)
                        intent.putExtra(serialNumberLabel, serialNumber)
                        intent.putExtra(barcodeTypeLabel, scanResult?.barcodeType)
                        intent.putExtra(barcodeTypeNameLabel, scanResult?.barcodeTypeName)
                        NLogUtil.i("OUTPUT_MODE_BROADCAST onScanDataReceived name: $deviceName , address: ${bleDevice.address}, serialNumber: $serialNumber ")
                        sendBroadcast(intent)
                    }
                }
                // The protocol text selects the channel: "TCP" and "UDP" send either the raw
                // barcode or, when IP data formatting is on, the formatCommentScanData record; any
                // other value hands the full scan to HttpManager.
                AppState.OUTPUT_MODE_IP -> {
                    // IP 外发
                    val isDataFormatOpen = SettingsPreferenceManager.isIpDataFormatOpen
                    val protocol = SettingsPreferenceManager.ipOutputProtocol
                    if (protocol == "TCP") {
                        // With no TcpManager instance nothing is sent and no message shown; a
                        // disconnected one shows a short toast and the return leaves
                        // onScanDataReceived, dropping this scan.
                        TcpManager.mManager?.run {
                            if (!isConnect()) {
                                ToastUtils.showShort(R.string.set_tcp_disconnect)
                                return
                            }
                            val sendData = if (isDataFormatOpen) {
                                formatScanData(scanResult, bleDevice, serialNumber)
                            } else {
                                data
                            }
                            send(MsgDataBean(sendData))
                        }
                    } else if (protocol == "UDP") {
                        val sendData = if (isDataFormatOpen) {
                            formatScanData(scanResult, bleDevice, serialNumber)
                        } else {
                            data
                        }
                        // UDP is sent without any connection check.
                        UdpManager.sendBytesDataAsync(sendData)
                    } else {
                        // http
                        NLogUtil.i("HttpManager.sendScanData")
                        HttpManager.sendScanData(scanResult, bleDevice, serialNumber)
                    }
                }
            }
        }
    }

    /**
     * Runs a command with Runtime.exec and returns everything it wrote to standard output;
     * standard error is not read. Any exception is printed and yields null, and the finally block
     * closes the readers and destroys the process in every case.
     */
    fun execByRuntime(cmd: String?): String? {
        NLogUtil.i("execByRuntime cmd: $cmd")
        var process: Process? = null
        var reader1: InputStreamReader? = null
        var reader2: BufferedReader? = null
        try {
            process = Runtime.getRuntime().exec(cmd)
            reader1 = InputStreamReader(process.inputStream)
            reader2 = BufferedReader(reader1)
            val buffer = CharArray(4096)
            val sb = StringBuilder()
            var read: Int
            // Reads 4096-character chunks until read returns -1 at end of stream, appending only
            // the characters actually read.
            while ((reader2.read(buffer).also { read = it }) > 0) {
                sb.append(buffer, 0, read)
            }
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                reader1?.close()
            } catch (t: Throwable) {
                // ignore
            }
            try {
                reader2?.close()
            } catch (t: Throwable) {
                // ignore
            }
            try {
                process?.destroy()
            } catch (t: Throwable) {
                // ignore
            }
        }
        return null
    }

    /**
     * Entry point for the SEND_CMD broadcast: a missing or empty DEVICE_ADDRESS sends CMD to every
     * connected device, otherwise only to the listed addresses.
     */
    private fun handleReceiveSendCmdBroadcast(intent: Intent) {
        NLogUtil.i("handleReceiveSendCmdBroadcast")
        val deviceAddressString = intent.getStringExtra("DEVICE_ADDRESS")
        val cmd = intent.getStringExtra("CMD")

        if (deviceAddressString.isNullOrEmpty()) {
            handleBroadcastToAllDevices(cmd)
        } else {
            handleSpecificDevices(deviceAddressString, cmd)
        }
    }

    /**
     * With no connections a single error result with a null address and code -4203 is broadcast;
     * otherwise each non-null connection gets the command.
     */
    private fun handleBroadcastToAllDevices(cmd: String?) {
        val connectedDevices = bleManager.connections.values
        if (connectedDevices.isEmpty()) {
            sendErrorBroadcast(null, cmd, -4203)
            return
        }

        for (device in connectedDevices) {
            device?.let { processDeviceCommand(it, cmd) }
        }
    }

    /**
     * Addresses are split on semicolons, trimmed and blanks skipped, e.g. " A ; ;B" targets "A"
     * and "B"; each address without a connection gets its own -4203 error while the others still
     * receive the command.
     */
    private fun handleSpecificDevices(addresses: String, cmd: String?) {
        addresses.splitToSequence(";")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .forEach { address ->
                val device = bleManager.getConnection(address)
                if (device == null) {
                    sendErrorBroadcast(address, cmd, -4203)
                } else {
                    processDeviceCommand(device, cmd)
                }
            }
    }

    /**
     * A null or empty command fails with -5002 for this device before anything is sent; otherwise
     * the result arrives in the callback and is reported with status 0, carrying cmdResult.result
     * whatever cmdResult.code is.
     */
    private fun processDeviceCommand(device: Connection, cmd: String?) {
        val deviceAddress = device.device.address

        // 前置校验
        if (cmd.isNullOrEmpty()) {
            sendErrorBroadcast(deviceAddress, cmd, -5002)
            return
        }

        // 异步发送命令
        device.sendNlsCmd(cmd) { sendCmd, cmdResult ->
            NLogUtil.dTag("TAG41", "Cmd result - status: ${cmdResult.code}, result: ${cmdResult.result}")

            sendSuccessBroadcast(deviceAddress, sendCmd, cmdResult.result)
        }
    }

    /**
     * Failures carry the given code and a null result; the address is null in the no-connection
     * case.
     */
    private fun sendErrorBroadcast(addr: String?, cmd: String?, code: Int) {
        AppBroadcastManager.sendReceiveCmdResultBroadcast(
            context = this,
            address = addr,
            cmd = cmd,
            status = code,
            result = null
        )
    }

    /**
     * Success results always use status 0 and the device's own address.
     */
    private fun sendSuccessBroadcast(addr: String, cmd: String, result: String?) {
        AppBroadcastManager.sendReceiveCmdResultBroadcast(
            context = this,
            address = addr,
            cmd = cmd,
            status = 0,
            result = result
        )
    }

    /**
     * Only the SEND_CMD action is acted on; null intents and intents without an action are
     * ignored.
     */
    private inner class CustomBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            intent.action?.let { action ->
                NLogUtil.dTag("TAG41", "registerReceiver action: $action")
                when (action) {
                    "com.elmeno.nhub.action.SEND_CMD" -> handleReceiveSendCmdBroadcast(intent)
                }

            }
        }
    }

    /**
     * Set in setListener and handed to TcpManager.
     */
    private lateinit var mTcpObserver: ISocketActionListener

    /**
     * Only reads do work: the other callbacks just log or do nothing.
     */
    inner class CustomSocketActionObserver : ISocketActionListener {
        override fun onSocketConnectionSuccess(info: ConnectionInfo?, action: String?) {
            NLogUtil.dTag("TAG41", "onSocketConnectionSuccess")
        }

        override fun onSocketConnectionFailed(info: ConnectionInfo?, action: String?, e: Exception?) {
            NLogUtil.dTag("TAG41", "onSocketConnectionFailed")
        }

        override fun onSocketDisconnection(info: ConnectionInfo?, action: String?, e: Exception?) {
            NLogUtil.dTag("TAG41", "onSocketDisconnection")
        }

        override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData?) {
            // A null data argument throws; the body bytes are decoded as UTF-8 before parsing.
            val byte = data!!.bodyBytes
            val msg = String(byte, Charset.forName("utf-8"))
            NLogUtil.dTag("TAG41", "onSocketReadResponse msg: $msg")
            // The decoded text is parsed into a command and passed to NlsIpCommandHelper for
            // sending.
            val nlsCmd = NlsIpCommandHelper.parse(msg)
            NlsIpCommandHelper.sendIpCommand(nlsCmd)
        }

        override fun onSocketWriteResponse(info: ConnectionInfo?, action: String?, data: ISendable?) {
            NLogUtil.dTag("TAG41", "onSocketWriteResponse")
        }

        override fun onPulseSend(info: ConnectionInfo?, data: IPulseSendable?) {
            NLogUtil.dTag("TAG41", "onPulseSend")
        }

        override fun onSocketIOThreadShutdown(action: String?, e: Exception?) {
        }

        override fun onSocketIOThreadStart(action: String?) {
        }
    }

    companion object {
        /**
         * Bundle key under which onSaveInstanceState stores the tab index.
         */
        private const val SAVE_CURRENT_FRAGMENT_NO = "current_fragment_no" // Fragment 数
        /**
         * 执行操作的 Fragment 编号
         */
        private const val FRAGMENT_NO_DEVICE_MANAGE = 0
        /**
         * These indices also pick the highlighted tab in switchMenu; 0 is the default when nothing
         * was saved.
         */
        private const val FRAGMENT_NO_SCAN_OUTPUT_TEST = 1
        private const val FRAGMENT_NO_SETTINGS = 2
    }
}
