/*
 * Writes the dialog's choices to SettingsPreferenceManager. The code type is stored as 1 for 2D
 * and 0 otherwise, and the extra code list is parsed from the edit box text.
 */
package com.elmeno.ncomgateway.feature.setting.settings

import com.elmeno.base.publico.art.mvvm.BaseViewModel
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager

/**
 * 条码配置弹窗viewModel
 *
 * description 蓝牙通讯系统符
 */
class ConnectCodeConfigViewModel: BaseViewModel() {

    fun saveConnectCodeType (is2DCode: Boolean) {
        SettingsPreferenceManager.connectCodeType = if (is2DCode) 1 else 0
    }

    fun saveExtraConnectCode (bleCodeChecked: Boolean, customCodes: String) {
        val customCodeList = SettingsPreferenceManager.convertToExtraConnectCodeList(customCodes)
        // The contains check keeps INTERF11 from being added twice when the user also typed it.
        if (bleCodeChecked && !customCodeList.contains("INTERF11")) {
            customCodeList.add("INTERF11")
        }
        SettingsPreferenceManager.extraConnectCodeList = customCodeList
    }

}
