/*
 * Shows an about screen whose text comes from AboutViewModel. The version text is set once in
 * initView, while the IP address is set in onResume, so it refreshes each time the screen returns
 * to the foreground.
 */
package com.elmeno.ncomgateway.feature.setting.about

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.elmeno.base.publico.art.mvvm.BaseMvvmActivity
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.databinding.SetActivityAboutBinding
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel

class AboutActivity : BaseMvvmActivity<SetActivityAboutBinding>() {
    private lateinit var mViewModel: AboutViewModel

    override fun getViewBinding(): SetActivityAboutBinding {
        return SetActivityAboutBinding.inflate(layoutInflater)
    }

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        // startObserve returns this lateinit field, so it must be assigned here before the base
        // class asks for it, or access throws.
        mViewModel = ViewModelProvider(this).get(AboutViewModel::class.java)

        setTitleBar(getString(R.string.publico_about))
        binding.tvConfigAppVersion.text = mViewModel.getAppVersionInfo()
    }

    override fun startObserve(): KtxBaseViewModel? {
        return mViewModel
    }

    override fun onResume() {
        super.onResume()
        binding.tvDeviceIpAddress.text = "IP: " + mViewModel.getDeviceIpAddress()
    }
}
