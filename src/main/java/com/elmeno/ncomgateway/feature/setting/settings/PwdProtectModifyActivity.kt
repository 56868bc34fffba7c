/*
 * Changes the protect password after the user enters the old password, a new one and a
 * confirmation. Both new-password fields get InputCheckHelper's filter. The confirm button is
 * debounced the same way as on the cancel screen before updateProtectPwd runs. updateProtectPwd
 * checks the fields in a fixed order and stops at the first failure with that check's own toast.
 * Only when every check passes does it store the new number in SpUtil and finish.
 */
package com.elmeno.ncomgateway.feature.setting.settings

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import com.blankj.utilcode.util.ToastUtils
import com.elmeno.base.publico.art.mvp.SimpleIPresenter
import com.elmeno.base.publico.art.mvp.TitleBarBaseActivity
import com.elmeno.base.publico.common.InputCheckHelper
import com.elmeno.base.publico.util.SpUtil
import com.elmeno.common.R as CommonR
import com.elmeno.common.base.logD
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.databinding.SettingActivityPwdProtectModifyBinding
import com.velvelix.mvpart.mvp.IPresenter

/**
 * 修改密码保护界面
 */
class PwdProtectModifyActivity : TitleBarBaseActivity<SettingActivityPwdProtectModifyBinding, IPresenter>() {



    override fun getViewBinding(): SettingActivityPwdProtectModifyBinding {
        return SettingActivityPwdProtectModifyBinding.inflate(layoutInflater)
    }

    override fun createPresenter(): IPresenter {
        return SimpleIPresenter
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleBar(getString(R.string.Modify_Password))
    }

    override fun setListener() {
        InputCheckHelper.setNewPwdProtectInputFilter(binding.etConfigProtectPwdNew)
        InputCheckHelper.setNewPwdProtectInputFilter(binding.etConfigProtectPwdConfirm)

        val configBtConfirm: View = binding.configBtConfirm
        val time = 800L
        configBtConfirm.setOnClickListener {
            // 过滤 time 毫秒内的重复点击
            val lastTime = configBtConfirm.getTag(CommonR.id.common_record_time) as? Long ?: 0L
            val currentTime = System.currentTimeMillis()
            val interval = currentTime - lastTime
            if (interval <= time && configBtConfirm !is Checkable) {
                logD("click filter, time: $time, current: $currentTime, last: $lastTime, value: $interval")
            } else {
                configBtConfirm.setTag(CommonR.id.common_record_time, currentTime)
                updateProtectPwd()
            }
        }
    }


    fun updateProtectPwd(){
        val oldPwd = binding.etConfigProtectPwdOld.text.toString()
        val newPwd = binding.etConfigProtectPwdNew.text.toString()
        val confirmPwd = binding.etConfigProtectPwdConfirm.text.toString()

        // The old password is checked first, so a wrong old entry reports PASS_ERROR even when the
        // new fields are empty or differ.
        if(TextUtils.isEmpty(oldPwd) || oldPwd != SpUtil.getInstance().passwordProtectNumber){
            ToastUtils.showShort(R.string.PASS_ERROR)
            return
        }
        if(TextUtils.isEmpty(newPwd)){
            ToastUtils.showShort(R.string.input_pwd)
            return
        }
        if(TextUtils.isEmpty(confirmPwd)){
            ToastUtils.showShort(R.string.input_confirm_pass)
            return
        }
        // Example: new 1234 and confirm 1243 both pass the empty checks but fail here, so nothing
        // is saved.
        if(newPwd != confirmPwd){
            ToastUtils.showShort(R.string.different_password)
            return
        }

        // The flag is set to true again along with the new number.
        SpUtil.getInstance().passwordProtect = true
        SpUtil.getInstance().passwordProtectNumber = newPwd
        ToastUtils.showShort(R.string.modify_pass_success)
        finish()
    }


}
