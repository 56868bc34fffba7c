/*
 * Turns the secure setting that shows the on-screen keyboard alongside a hardware keyboard on or
 * off. It also exposes a check through AppExUtils tied to WRITE_SECURE_SETTINGS.
 */
package com.elmeno.ncomgateway.feature.device.manage.viewmodel

import android.provider.Settings
import com.elmeno.base.publico.art.mvvm.BaseViewModel
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.base.App
import com.elmeno.common.util.AppExUtils

class SendCmdViewModel : BaseViewModel() {
    val isAppPlatform: Boolean
        get() = AppExUtils.isAppPlatform("android.permission.WRITE_SECURE_SETTINGS")

    fun switchShowIme(enable: Boolean) {
        // Writing a secure setting throws without that permission; the error is only logged, so
        // callers get no failure signal.
        try {
            Settings.Secure.putInt(
                App.getContext().getContentResolver(),
                "show_ime_with_hard_keyboard",
                if (enable) 1 else 0
            )
        } catch (e: Exception) {
            NLogUtil.e("switchShowIme error! e.msg: " + e.message)
        }
    }
}
