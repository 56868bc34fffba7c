/*
 * Shows the password protection toggle screen. It only reads SpUtil's passwordProtect flag and
 * hands off to the setting, cancel or modify screens, which change that flag. onResume re-syncs
 * the checkbox and the modify row from the flag, so coming back from any of those screens resets
 * whatever state the click left behind, whether or not the flag changed.
 */
package com.elmeno.ncomgateway.feature.setting.settings

import android.os.Bundle
import android.view.View
import com.elmeno.base.publico.art.mvp.SimpleIPresenter
import com.elmeno.base.publico.art.mvp.TitleBarBaseActivity
import com.elmeno.base.publico.util.SpUtil
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.databinding.SettingActivityPwdProtectSwitchBinding
import com.velvelix.mvpart.mvp.IPresenter

/**
 * 密码保护设置界面
 * 设置保护密码
 */
class PwdProtectActivity : TitleBarBaseActivity<SettingActivityPwdProtectSwitchBinding, IPresenter>() {

    override fun getViewBinding(): SettingActivityPwdProtectSwitchBinding {
        return SettingActivityPwdProtectSwitchBinding.inflate(layoutInflater)
    }

    override fun createPresenter(): IPresenter {
        return SimpleIPresenter
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleBar(getString(R.string.PASSWORD_PROTECT))
    }

    override fun setListener() {
        super.setListener()
        binding.cbConfigPwdProtect.setOnClickListener {
            // isChecked has already flipped by the time the click arrives, so checked means turn
            // protection on and unchecked means turn it off.
            if (binding.cbConfigPwdProtect.isChecked) {
                startActivity(PwdProtectSettingActivity::class.java)
            } else {
                startActivity(PwdProtectCancelActivity::class.java)
            }
        }
        binding.tvConfigModifyPwdProtect.setOnClickListener {
            // This guard blocks the modify screen while protection is off, even though onResume
            // also hides its row in that case.
            if (SpUtil.getInstance().passwordProtect) {
                startActivity(PwdProtectModifyActivity::class.java)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        binding.llConfigPwdProtectModify.visibility = if (SpUtil.getInstance().passwordProtect) View.VISIBLE else View.GONE
        binding.cbConfigPwdProtect.isChecked = SpUtil.getInstance().passwordProtect
    }
}
