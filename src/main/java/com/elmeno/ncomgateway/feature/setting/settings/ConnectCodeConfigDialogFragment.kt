/*
 * Builds an AlertDialog for choosing the connect code type and the extra connect codes. It reads
 * the current values from SettingsPreferenceManager and saves the user's choices through
 * ConnectCodeConfigViewModel. onCreateDialog must inflate the binding first, because initView
 * wraps the binding's root in mDialog and fills the controls, and setListener then attaches
 * handlers to mDialog. The type switch toggles the 2D section. OK always saves the type, saves the
 * extra codes only in 2D mode, then dismisses.
 */
package com.elmeno.ncomgateway.feature.setting.settings

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.elmeno.base.publico.art.mvvm.BaseMvvmDialogFragment
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.databinding.SetDialogFragmentConnectCodeConfigBinding
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel

/**
 * 条码配置弹窗
 *
 * description 蓝牙通讯系统符
 *
 */
class ConnectCodeConfigDialogFragment: BaseMvvmDialogFragment<SetDialogFragmentConnectCodeConfigBinding>() {

    private lateinit var viewModel: ConnectCodeConfigViewModel

    override fun startObserve(): KtxBaseViewModel {
        // viewModel is lateinit, so the OK handler would throw if it ran before this.
        viewModel = ViewModelProvider(this).get(ConnectCodeConfigViewModel::class.java)
        return viewModel
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = SetDialogFragmentConnectCodeConfigBinding.inflate(LayoutInflater.from(requireContext()))
        initView()
        setListener()
        // The cast relies on mDialog being the AlertDialog built in initView.
        return mDialog as AlertDialog
    }

    private fun initView() {
        mDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.set_connect_code_config)
            .setView(binding?.root)
            .setPositiveButton(R.string.publico_ok, null)
            .setNegativeButton(R.string.publico_cancel, null)
            .create()

        val codeType = SettingsPreferenceManager.connectCodeType
        val customCodeList = SettingsPreferenceManager.extraConnectCodeList

        binding?.apply {
            // Only stored type 1 counts as 2D; for example, 0 shows 1D mode with the 2D section
            // hidden.
            swCodeType.isChecked = codeType == 1
            showBarcodeTypeChangeView(codeType == 1)

            // 显示自定义列表，如果有 BLE（INTERF11），选中开关并从编辑框移除
            if (customCodeList.isNotEmpty()) {
                // 如果包含 INTERF11，选中开关并从列表中移除
                if (customCodeList.contains("INTERF11")) {
                    // Example: [A, INTERF11, B] turns the BLE switch on and leaves A and B for the
                    // edit box.
                    customCodeList.remove("INTERF11")
                    swBleCode.isChecked = true
                }
                if (customCodeList.isNotEmpty()) {
                    // The codes are joined here by convertToExtraConnectCodeStr, and on save they
                    // are split back by convertToExtraConnectCodeList.
                    etCustomCode.setText(SettingsPreferenceManager.convertToExtraConnectCodeStr(customCodeList))
                }
            }
        }
    }

    private fun setListener() {
        binding?.apply {
            swCodeType.setOnCheckedChangeListener { _, isChecked ->
                showBarcodeTypeChangeView(isChecked)
            }
        }

        mDialog?.setOnShowListener {
            // The buttons exist only once the dialog is shown, so the positive click is replaced
            // here. Replacing it skips AlertDialog's auto-dismiss, which is why dismiss is called
            // explicitly.
            mDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                binding?.apply {
                    val is2DCode = swCodeType.isChecked
                    viewModel.saveConnectCodeType(is2DCode)
                    if (is2DCode) {
                        val isBleChecked = swBleCode.isChecked
                        val customCodes = etCustomCode.text.trim().toString()
                        viewModel.saveExtraConnectCode(isBleChecked, customCodes)
                    }
                    ToastUtils.showShort(R.string.publico_setting_succeed)
                    mDialog?.dismiss()
                }
            }
        }
    }

    private fun showBarcodeTypeChangeView (is2DCode: Boolean) {
        binding?.apply {
            ll2dCodeConfig.isVisible = is2DCode
            // The tip appears only in 1D mode, alongside the hidden 2D section.
            tvTipInfo.text = if (is2DCode) "" else getString(R.string.set_1d_code_unsupport_config)
        }
    }

}
