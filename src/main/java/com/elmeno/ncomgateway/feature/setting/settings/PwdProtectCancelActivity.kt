/*
 * Lets the user turn password protection off by entering the stored protect password. setListener
 * debounces the confirm button and then calls commitCancelProtectPwd. On a match, that method
 * clears the flag and the stored number in SpUtil and finishes; otherwise it shows an error toast.
 * PwdProtectActivity re-reads the flag in onResume after this screen closes.
 */
package com.elmeno.ncomgateway.feature.setting.settings

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import com.blankj.utilcode.util.ToastUtils
import com.elmeno.base.publico.art.mvp.SimpleIPresenter
import com.elmeno.base.publico.art.mvp.TitleBarBaseActivity
import com.elmeno.base.publico.util.SpUtil
import com.elmeno.common.R as CommonR
import com.elmeno.common.base.logD
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.databinding.SettingActivityPwdProtectCancelBinding
import com.velvelix.mvpart.mvp.IPresenter

/**
 * 取消密码保护界面
 */
class PwdProtectCancelActivity : TitleBarBaseActivity<SettingActivityPwdProtectCancelBinding, IPresenter>() {


    override fun getViewBinding(): SettingActivityPwdProtectCancelBinding {
        return SettingActivityPwdProtectCancelBinding.inflate(layoutInflater)
    }

    override fun createPresenter(): IPresenter {
        return SimpleIPresenter
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleBar(getString(R.string.PASSWORD_PROTECT))
    }

    override fun setListener() {
        val configBtConfirm: View = binding.configBtConfirm
        val time = 800L
        configBtConfirm.setOnClickListener {
            // 过滤 time 毫秒内的重复点击
            val lastTime = configBtConfirm.getTag(CommonR.id.common_record_time) as? Long ?: 0L
            val currentTime = System.currentTimeMillis()
            val interval = currentTime - lastTime
            // Example: clicks at 1000 and 1500 ms give an interval of 500, which is within 800, so
            // the second click is dropped. A Checkable view is never filtered.
            if (interval <= time && configBtConfirm !is Checkable) {
                logD("click filter, time: $time, current: $currentTime, last: $lastTime, value: $interval")
            } else {
                configBtConfirm.setTag(CommonR.id.common_record_time, currentTime)
                commitCancelProtectPwd()
            }
        }
    }


    fun commitCancelProtectPwd(){
        val pwd = binding.etConfigProtectPwd.text.toString()
        // Empty input fails before any comparison. Any failure leaves both SpUtil values
        // untouched.
        if(!TextUtils.isEmpty(pwd) && pwd == SpUtil.getInstance().passwordProtectNumber){
            SpUtil.getInstance().passwordProtect = false
            SpUtil.getInstance().passwordProtectNumber = null
            finish()
        }else{
            ToastUtils.showShort(R.string.PASS_ERROR)
        }
    }


}
