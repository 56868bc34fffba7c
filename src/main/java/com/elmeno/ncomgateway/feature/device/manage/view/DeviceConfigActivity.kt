/*
 * Shows and toggles a connected BLE device's symbology-ID setting. Clicks on the checkbox go to
 * the view model, and the view model's checkBoxState LiveData sets the box's checked and enabled
 * state. initData uses the view model created in initView, so initView must run first. initData
 * registers a BLE event observer, then hands the intent's device address to the view model and
 * queries the current setting, but only when the manager already holds a connection for that
 * address. onDestroy unregisters the same observer instance.
 */
package com.elmeno.ncomgateway.feature.device.manage.view

import android.os.Bundle
import com.blankj.utilcode.util.KeyboardUtils
import com.elmeno.base.publico.art.mvvm.BaseMvvmActivity
import com.elmeno.base.publico.widget.dialog.MyDialog2
import com.elmeno.ble.NlsBleDefaultEventObserver
import com.elmeno.ble.NlsBleDevice
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.databinding.DmActivityDeviceConfigBinding
import com.elmeno.ncomgateway.feature.device.manage.adapter.ReceiveDataAdapter
import com.elmeno.ncomgateway.feature.device.manage.viewmodel.DeviceConfigViewModel
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel
import androidx.lifecycle.ViewModelProvider
import java.util.UUID

class DeviceConfigActivity : BaseMvvmActivity<DmActivityDeviceConfigBinding>() {

    private lateinit var viewModel: DeviceConfigViewModel
    private lateinit var bleManager: NlsBleManager
    private var observer: CustomBleEventObserver? = null

    override fun getViewBinding(): DmActivityDeviceConfigBinding =
        DmActivityDeviceConfigBinding.inflate(layoutInflater)

    override fun initView(savedInstanceState: Bundle?) {
        // The provider is scoped to this activity, so the same view model instance survives
        // configuration changes.
        viewModel = ViewModelProvider(this)[DeviceConfigViewModel::class.java]

        setTitleBar(getString(R.string.dm_device_config))

        binding.apply {
        }

        setListener()
    }

    private lateinit var mAdapter: ReceiveDataAdapter
    private var myDialog: MyDialog2? = null
    private fun setListener() {
        mAdapter = ReceiveDataAdapter().apply {
            setOnItemClickListener { _, _, _ ->
                // 隐藏软键盘
                KeyboardUtils.hideSoftInput(this@DeviceConfigActivity)
            }
        }

        binding.let {
            it.cbEnableSymbologyId.setOnClickListener {
                // The click only asks the view model to toggle; the box's real state is then
                // rewritten by the checkBoxState observer below.
                if (binding.cbEnableSymbologyId.isEnabled) {
                    viewModel.toggleSymbologyIdEnable()
                }
            }
        }
        // Observing with the activity as lifecycle owner stops updates once it is destroyed.
        viewModel.checkBoxState.observe(this)
        {// 更新 CheckBox 的状态
            binding.cbEnableSymbologyId.apply {
                isChecked = it.isChecked
                isEnabled = it.isEnabled
            }
        }
    }

    override fun initData() {
        // ble
        bleManager = NlsBleManager.getInstance()
        // Reusing one instance lets onDestroy unregister exactly what was registered here.
        if (observer == null) {
            observer = CustomBleEventObserver()
        }
        bleManager.registerBleEventObserver(observer!!)
        // The double-bang throws if the activity is started without the "device_address" extra.
        val address = intent.getStringExtra("device_address")!!
        val connection = bleManager.getConnection(address)
        // On this early return the observer stays registered, but the view model is never
        // initialised or queried, so the checkbox keeps its layout state.
        if (connection == null) {
            NLogUtil.e("存在设备connection未生成 address: $address")
            return
        }
        viewModel.initData(address)
        viewModel.querySymbologyIdEnable()
    }

    override fun startObserve(): KtxBaseViewModel = viewModel

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        // 解除监听
        bleManager.unregisterBleEventObserver(observer!!)
        super.onDestroy()
    }

    private inner class CustomBleEventObserver : NlsBleDefaultEventObserver() {

        /**
         * Only delegates to the default observer; incoming characteristic values are not used on
         * this screen.
         */
        override fun onCharacteristicChanged(
            bleDevice: NlsBleDevice,
            service: UUID,
            characteristic: UUID,
            value: ByteArray
        ) {
            super.onCharacteristicChanged(bleDevice, service, characteristic, value)
        }
    }
}
