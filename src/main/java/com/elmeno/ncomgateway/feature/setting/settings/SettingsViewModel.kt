/*
 * Backs the settings screen. It reads and writes the secure show_ime_with_hard_keyboard setting,
 * builds the output-mode choices, removes devices through the app's device repository, and gates
 * access behind the stored protection password. hasCheckedPwd is the only mutable state: once
 * checkPwd succeeds, needCheckPwd reports false for the rest of this instance's life.
 */
package com.elmeno.ncomgateway.feature.setting.settings

import android.Manifest
import android.provider.Settings
import com.elmeno.base.publico.art.mvvm.BaseViewModel
import com.elmeno.base.publico.util.SpUtil
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.base.App
import com.elmeno.common.util.AppExUtils
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.app.ExportApp
import com.elmeno.ncomgateway.core.manager.ProfileManager
import com.elmeno.ncomgateway.core.model.entity.Device
import com.elmeno.ncomgateway.core.newland.common.NlsVariate

class SettingsViewModel : BaseViewModel(), SettingsContract.ViewModel {

    private var hasCheckedPwd = false

    val isAppPlatform: Boolean
        get() {
            return AppExUtils.isAppPlatform(Manifest.permission.WRITE_SECURE_SETTINGS)
        }

    val isShowIme: Boolean
        get() {
            try {
                // Only a stored value of 1 counts as shown. An unset setting makes getInt without
                // a default throw, which lands in the catch and yields false.
                return Settings.Secure.getInt(appContext.contentResolver, "show_ime_with_hard_keyboard") == 1
            } catch (e: Exception) {
                NLogUtil.e("isShowIme error! msg: ${e.message}")
            }
            return false
        }

    fun switchShowIme(enable: Boolean) {
        try {
            // Writing secure settings needs WRITE_SECURE_SETTINGS, the permission isAppPlatform is
            // tested with. Failures are only logged, so callers get no result.
            Settings.Secure.putInt(App.getContext().contentResolver, "show_ime_with_hard_keyboard", if (enable) 1 else 0)
        } catch (e: Exception) {
            NLogUtil.e("switchShowIme error! e.msg: " + e.message)
        }
    }

    /**
     * This list and getOutputModeEntries are built in the same order and pair by index. With
     * isAppPlatform they hold 2, 1, 3, 5 against emulate key, fill, broadcast and IP; without it,
     * only 3 and 5 remain.
     */
    fun getOutputModeValues(): MutableList<String> {
        val values = mutableListOf<String>()
        if (isAppPlatform) {
            values.add("2")
            values.add("1")
        }
        values.add("3")
        values.add("5")
        return values
    }

    fun getOutputModeEntries(): MutableList<String> {
        val values = mutableListOf<String>()
        if (isAppPlatform) {
            values.add(appContext.getString(R.string.set_output_mode_emulate_key))
            values.add(appContext.getString(R.string.ouput_mode_fill))
        }
        values.add(appContext.getString(R.string.set_output_mode_broadcast))
        values.add(appContext.getString(R.string.set_output_mode_ip))
        return values
    }

    fun deleteAllDevices() {
        val deviceRepository = ExportApp.getInstance().deviceRepository
        val deviceList = deviceRepository.getDeviceList()
        deviceList.forEach {
            // Devices are removed one call per address; an empty list leaves the repository
            // untouched.
            deviceRepository.deleteDevice(it.address)
        }
    }

    fun deleteDevices(list: List<Device>) {
        val deviceRepository = ExportApp.getInstance().deviceRepository
        list.forEach {
            deviceRepository.deleteDevice(it.address)
        }
    }

    override fun updateNtsSettings() {
        // Does nothing unless NTS support is flagged.
        if (!NlsVariate.supportNts) return
        ProfileManager.updateSettings()
    }

    override fun needCheckPwd(): Boolean {
        return SpUtil.getInstance().passwordProtect && !hasCheckedPwd
    }

    override fun checkPwd(pwd: String): Boolean {
        // A wrong password leaves hasCheckedPwd unchanged, so needCheckPwd keeps returning true.
        if (!SpUtil.getInstance().passwordProtectNumber.equals(pwd)) {
            return false
        }
        hasCheckedPwd = true
        return true
    }
}
