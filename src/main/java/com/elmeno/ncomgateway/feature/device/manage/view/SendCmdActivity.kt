/*
 * Sends one typed command to every BLE connection found for the addresses passed in the intent,
 * and shows the lines each device sends back. initData builds parallel per-device lists and an
 * address-to-index map. The spinner picks which device's received lines the adapter shows. The
 * inner observer files each incoming characteristic value under its device and also adds it to the
 * adapter when that device is the one selected. The hex and data-package switches are stored in
 * GeneralPreferenceManager and read again on each send.
 */
package com.elmeno.ncomgateway.feature.device.manage.view

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.elmeno.base.publico.art.mvvm.BaseMvvmActivity
import com.elmeno.base.publico.widget.dialog.MyDialog2
import com.elmeno.ble.NlsBleDefaultEventObserver
import com.elmeno.ble.NlsBleDevice
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.connect.Connection
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.base.App
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.core.data.preference.GeneralPreferenceManager
import com.elmeno.ncomgateway.core.model.entity.getAliasName
import com.elmeno.ncomgateway.databinding.DmActivitySendCmdBinding
import com.elmeno.ncomgateway.feature.device.manage.adapter.ReceiveDataAdapter
import com.elmeno.ncomgateway.feature.device.manage.viewmodel.SendCmdViewModel
import com.taltalia.qvlib.util.ClickFilter
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel
import java.text.SimpleDateFormat
import java.util.UUID

class SendCmdActivity : BaseMvvmActivity<DmActivitySendCmdBinding>() {
    private lateinit var viewModel: SendCmdViewModel
    private lateinit var mAdapter: ReceiveDataAdapter
    private lateinit var bleManager: NlsBleManager
    private var observer: CustomBleEventObserver? = null
    private var myDialog: MyDialog2? = null
    /**
     * Connections, names and received-line lists are parallel: index i in each of them belongs to
     * the same device, as filled together in initData.
     */
    private val mConnectionList = mutableListOf<Connection>()
    private val mDeviceNameList = mutableListOf<String>()
    /**
     * Holds one line list per device; the observer appends to all of them, while the spinner
     * listener points the adapter at only one.
     */
    private val mReceiveDataLists = mutableListOf<MutableList<String>>()
    // device address -> index in the device and receive data lists
    private val mAddressToPositionMap = mutableMapOf<String, Int>()

    override fun initView(savedInstanceState: Bundle?) {
        viewModel =
            ViewModelProvider(this)[SendCmdViewModel::class.java]
        setTitleBar(getString(R.string.dm_send_cmd))
        binding.btSend.setOnClickListener {
            // When ClickFilter.filter reports true for this view id, the click is dropped and
            // nothing is sent.
            if (ClickFilter.filter(it.id)) {
                return@setOnClickListener
            }
            handleSendCmd()
        }

        val isDataPackageSend = GeneralPreferenceManager.isDataPackage()
        val isHexSend = GeneralPreferenceManager.isHexSend()
        // The stored states are applied before the change listeners are attached, so restoring
        // them neither writes back to preferences nor clears the input.
        binding.swDataPackage.isChecked = isDataPackageSend
        binding.swHexSend.isChecked = isHexSend
        binding.swDataPackage.setOnCheckedChangeListener { _, isChecked ->
            GeneralPreferenceManager.setDataPackage(isChecked)
        }
        binding.swHexSend.setOnCheckedChangeListener { _, isChecked ->
            GeneralPreferenceManager.setHexSend(isChecked)
            // Switching encoding empties the field, so text typed for one mode is not sent under
            // the other.
            binding.etCmd.setText("")
        }
        setListener()
    }

    private fun handleSendCmd() {
        val cmd = binding.etCmd.text.toString().trim()
        if (TextUtils.isEmpty(cmd)) {
            showMessage(R.string.dm_cmd_empty)
            return
        }

        // The switches are read from preferences at send time rather than from the views, so they
        // match what the listeners last saved.
        val isDataPackageSend = GeneralPreferenceManager.isDataPackage()
        val isHexSend = GeneralPreferenceManager.isHexSend()
        NLogUtil.i("handleSendCmd original cmd: $cmd")
        // In hex mode a string that fails to parse becomes an empty byte array instead of
        // throwing.
        val cmdBytes = if (isHexSend) {
            try {
                ConvertUtils.hexString2Bytes(cmd)
            } catch (e: Exception) {
                ByteArray(0)
            }
        } else {
            cmd.toByteArray()
        }
        // sendNlsCmd takes a String, so hex input is turned back into a string from its bytes; for
        // example "4142" becomes bytes 0x41 0x42 and then "AB". Text input is passed on trimmed
        // but otherwise unchanged.
        val cmdSend = if (isHexSend) {
            ConvertUtils.bytes2String(cmdBytes)
        } else {
            cmd
        }
        NLogUtil.i("handleSendCmd cmd: $cmdSend")
        // The command goes to every connection in the list, not just the device chosen in the
        // spinner.
        mConnectionList.forEach {
            if (isDataPackageSend) {
                it?.sendNlsCmd(cmdSend)
            } else {
                it?.sendBleData(cmdBytes)
            }
        }
    }

    private fun setListener() {
        mAdapter = ReceiveDataAdapter()
        mAdapter.setOnItemClickListener { _, _, _ ->
            KeyboardUtils.hideSoftInput(this)
        }
        binding.rvList.layoutManager = LinearLayoutManager(this)
        binding.rvList.adapter = mAdapter
    }

    override fun getViewBinding(): DmActivitySendCmdBinding {
        return DmActivitySendCmdBinding.inflate(layoutInflater)
    }

    override fun initData() {
        bleManager = NlsBleManager.getInstance()
        // Reuses an existing observer, so the instance registered here is the same one
        // unregistered in onDestroy.
        if (observer == null) {
            observer = CustomBleEventObserver()
        }
        bleManager.registerBleEventObserver(observer)

        // The `!!` throws if the activity was started without this extra.
        val deviceList = intent.getStringArrayListExtra("bk_device_address_list")!!
        // only devices with a connection get a position
        var position = 0
        // For example, with addresses [A, B, C] where B has no connection, A maps to 0 and C maps
        // to 1, and B is only logged.
        deviceList.forEach { address ->
            val connection = bleManager.getConnection(address)
            if (connection == null) {
                NLogUtil.e("存在设备connection未生成 address: $address")
            }
            connection?.let {
                mConnectionList.add(connection)
                // A device with no alias, or a connection with no device, is listed under an empty
                // name.
                mDeviceNameList.add(connection.device?.getAliasName() ?: "")
                mReceiveDataLists.add(mutableListOf())
                mAddressToPositionMap.put(address, position)
                position++
            }
        }

        val spinnerDevice = binding.spinnerDevice
        spinnerDevice.setItems(mDeviceNameList)
        // With zero or one device there is nothing to choose, so the spinner is made unclickable
        // and its arrow is greyed.
        if (mDeviceNameList.size <= 1) {
            spinnerDevice.isClickable = false
            spinnerDevice.setArrowColor(spinnerDevice.context.resources.getColor(R.color.publico_disable_color))
        }
        // 设置下拉菜单的选择监听
        spinnerDevice.setOnItemSelectedListener { _, position, _, _ ->
            mAdapter.setList(mReceiveDataLists[position])
        }
    }

    override fun startObserve(): KtxBaseViewModel {
        return viewModel
    }

    override fun onResume() {
        super.onResume()
    }

    private fun checkShowImeWithHardKeyboard() {
        // The secure setting defaults to 0 when absent, which counts as off and leads to the
        // dialog.
        val showIme =
            Settings.Secure.getInt(App.instance.contentResolver, "show_ime_with_hard_keyboard", 0)
        if (showIme != 1) {
            // The dialog is built and shown only while myDialog is null; later calls with the
            // setting still off neither rebuild it nor show it again.
            if (myDialog == null) {
                myDialog = MyDialog2(this)
                myDialog!!.setTitle(R.string.dm_open_show_ime_title)
                myDialog!!.setMessage(R.string.dm_open_show_ime_message)
                myDialog!!.setPositiveClickListener(R.string.publico_ok) {
                    // On the app platform the view model turns the setting on directly; otherwise
                    // the user is sent to the system hard-keyboard settings screen.
                    if (viewModel.isAppPlatform) {
                        viewModel.switchShowIme(true)
                    } else {
                        jumpToHardKeyboardSettings()
                    }
                    myDialog!!.dismiss()
                }
                myDialog!!.setNegativeClickListener(R.string.publico_cancel) {
                    myDialog?.dismiss()
                }
                myDialog!!.show()
            }
        } else {
            myDialog?.dismiss()
        }
    }

    private fun jumpToHardKeyboardSettings() {
        try {
            // If no activity handles this action, the exception is logged rather than crashing the
            // screen.
            startActivity(Intent("android.settings.HARD_KEYBOARD_SETTINGS"))
        } catch (e: Exception) {
            NLogUtil.e("jumpToHardKeyboardSettings failed! e.msg: ${e.message}")
        }
    }

    override fun onDestroy() {
        bleManager.unregisterBleEventObserver(observer)
        super.onDestroy()
    }

    private inner class CustomBleEventObserver : NlsBleDefaultEventObserver() {
        override fun onCharacteristicChanged(
            bleDevice: NlsBleDevice,
            service: UUID,
            characteristic: UUID,
            value: ByteArray
        ) {
            super.onCharacteristicChanged(bleDevice, service, characteristic, value)
            // An address missing from the map becomes -1, which the range check below rejects.
            val position = mAddressToPositionMap[bleDevice.address] ?: -1
            if (position < 0 || position > (mReceiveDataLists.size -1)) {
                NLogUtil.e("Receive other device info! device: $bleDevice")
                return
            }
            val receiveDataList = mReceiveDataLists[position]
            // Each line is prefixed with the local time, e.g. "<14:03:07> ok", and the bytes are
            // decoded with the platform default charset.
            val data =
                "<${TimeUtils.getNowString(SimpleDateFormat("HH:mm:ss"))}> ${String(value)}"
            receiveDataList.add(data)
            // The line is always stored in its device's list, but it only goes into the adapter
            // when that device is the one currently selected.
            val devicePosition = binding.spinnerDevice.selectedIndex
            if (devicePosition == position) {
                mAdapter.addData(data)
                // The scroll to the newest line is posted 50 ms later rather than run straight
                // after the insert.
                binding.rvList.postDelayed({
                    binding.rvList.smoothScrollToPosition(
                        mAdapter.data.size - 1
                    )
                }, 50)
            }
        }
    }

}
