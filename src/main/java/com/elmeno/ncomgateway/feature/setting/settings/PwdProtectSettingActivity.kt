/*
 * Lets the user set a password and turn on password protection. The confirm button is debounced,
 * and an accepted click runs savePwdProtect. That method checks the fields in order (password
 * empty, confirm empty, mismatch) and stops with a toast at the first failure. If all checks pass,
 * it stores the protection flag and the password through SpUtil and closes the screen.
 */
package com.elmeno.ncomgateway.feature.setting.settings

import android.os.Bundle
import android.text.TextUtils
import android.widget.Checkable
import com.blankj.utilcode.util.ToastUtils
import com.elmeno.base.publico.art.mvp.SimpleIPresenter
import com.elmeno.base.publico.art.mvp.TitleBarBaseActivity
import com.elmeno.base.publico.common.InputCheckHelper
import com.elmeno.base.publico.util.SpUtil
import com.elmeno.common.base.logD
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.databinding.SettingActivityPwdProtectSettingBinding
import com.velvelix.mvpart.mvp.IPresenter
import com.elmeno.common.R as CommonR

class PwdProtectSettingActivity : TitleBarBaseActivity<SettingActivityPwdProtectSettingBinding, IPresenter>() {

    override fun getViewBinding(): SettingActivityPwdProtectSettingBinding {
        return SettingActivityPwdProtectSettingBinding.inflate(layoutInflater)
    }

    override fun createPresenter(): IPresenter? {
        return SimpleIPresenter
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleBar(getString(R.string.PASSWORD_PROTECT))
    }

    override fun setListener() {
        // Both fields get the same filter, so the confirm text can only match a password that the
        // first field would also accept.
        InputCheckHelper.setNewPwdProtectInputFilter(binding.etConfigPwd)
        InputCheckHelper.setNewPwdProtectInputFilter(binding.etConfigPwdConfirm)
        val configBtConfirm = binding.configBtConfirm
        val clickInterval = 800L
        // Ignore repeated clicks within the interval; the last click time is kept in the view's tag
        configBtConfirm.setOnClickListener {
            val lastTime = configBtConfirm.getTag(CommonR.id.common_record_time) as? Long ?: 0L
            val currentTime = System.currentTimeMillis()
            val interval = currentTime - lastTime
            // With the 800 ms window, a click 500 ms after the last accepted one is only logged,
            // while a click at 900 ms saves. The first click finds no tag, so lastTime is 0 and it
            // passes. Views that implement Checkable bypass the check.
            if (interval <= clickInterval && configBtConfirm !is Checkable) {
                logD("click filter, time: $clickInterval, current: $currentTime, last: $lastTime, value: $interval")
            } else {
                // The time is recorded only for accepted clicks, so dropped clicks do not push the
                // window forward.
                configBtConfirm.setTag(CommonR.id.common_record_time, currentTime)
                savePwdProtect()
            }
        }
    }

    fun savePwdProtect() {
        val configPwd = binding.etConfigPwd.text.toString()
        val configConfirmPwd = binding.etConfigPwdConfirm.text.toString()
        if (TextUtils.isEmpty(configPwd)) {
            ToastUtils.showShort(R.string.input_pwd)
            return
        }
        if (TextUtils.isEmpty(configConfirmPwd)) {
            ToastUtils.showShort(R.string.input_confirm_pass)
            return
        }
        if (configPwd != configConfirmPwd) {
            ToastUtils.showShort(R.string.different_password)
            return
        }

        // Both values are written only after all three checks pass. SettingsViewModel.needCheckPwd
        // reads the flag, and checkPwd compares against the stored number.
        SpUtil.getInstance().setPasswordProtect(true)
        SpUtil.getInstance().setPasswordProtectNumber(configPwd)
        finish()
    }

}
