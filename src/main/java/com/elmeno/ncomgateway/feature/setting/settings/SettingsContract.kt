/*
 * Declares the settings screen's two sides: View holds the dialogs and port state displays the
 * screen can show, and ViewModel holds the NTS update and the password gate, where needCheckPwd
 * says whether checkPwd must succeed first.
 */
package com.elmeno.ncomgateway.feature.setting.settings

interface SettingsContract {
    interface View {
        fun updateProfileView()
        fun showFillSettingDialog()
        fun showPrefixSuffixSettingDialog()
        fun showUdpLocalPortStateView(port: Int, state: Int)
        fun showUdpLocalPortStateView()
        fun showEmulateKeyOutputSettingDialog()
        fun showScanPromptSettingDialog()
        fun showPwdProtectDialog()
    }

    interface ViewModel {
        fun updateNtsSettings()
        fun needCheckPwd(): Boolean
        fun checkPwd(pwd: String): Boolean
    }
}
