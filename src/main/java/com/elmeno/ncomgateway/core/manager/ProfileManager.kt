/*
 * Routes each profile setting call to one of two strategies picked in init. The NTS strategy is
 * used when NlsVariate reports NTS support, and the app's own strategy otherwise. init must run
 * first: it loads the NTS parameters from the context and then sets the strategy. Because that
 * field is lateinit, any delegating call made before init throws. Broadcast output parameters are
 * the only values this object alters itself: when NTS is in use, it fills the external scanner
 * fields from the app strategy.
 */
package com.elmeno.ncomgateway.core.manager

import android.content.Context

import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.core.newland.common.NlsVariate
import com.elmeno.ncomgateway.core.newland.common.NlsVariateHelper
import com.elmeno.ncomgateway.core.newland.entity.BroadcastOutputParams
import com.elmeno.ncomgateway.core.newland.profile.IProfileStrategy
import com.elmeno.ncomgateway.core.newland.profile.NtsProfileStrategy
import com.elmeno.ncomgateway.core.profile.AppProfileStrategy

import java.util.HashMap

object ProfileManager : IProfileStrategy {

    /**
     * Set only by init; calling init again re-reads the NTS flag and may switch the strategy.
     */
    private lateinit var strategy: IProfileStrategy

    fun init(context: Context) {
        NlsVariateHelper.initNtsParam(context)
        val supportNts = NlsVariate.supportNts
        strategy = if (supportNts) {
            NtsProfileStrategy
        } else {
            AppProfileStrategy
        }
        NLogUtil.i("init supportNts: $supportNts")
    }

    /**
     * Reads the flag live rather than keeping the value seen in init, and getBroadcastOutputParams
     * uses this result to decide the overlay.
     */
    fun isSupportNts(): Boolean {
        return NlsVariate.supportNts
    }

    fun getProfileName(): String {
        return NlsVariate.profileName
    }

    override fun updateSettings(): HashMap<String, String>? {
        return strategy.updateSettings()
    }

    override fun getOutputMode(): Int {
        return strategy.getOutputMode()
    }

    override fun setOutputMode(mode: Int) {
        strategy.setOutputMode(mode)
    }

    override fun getBroadcastOutputAction(): String {
        return strategy.getBroadcastOutputAction()
    }

    override fun getBroadcastOutputExtraResult(): String {
        return strategy.getBroadcastOutputExtraResult()
    }

    override fun getBroadcastOutputParams(): BroadcastOutputParams {
        // 走原有ntspreference配置
        val params = strategy.getBroadcastOutputParams()
        // ntspreference配置不覆盖的参数
        if (isSupportNts()) {
            // With NTS, the seven exScanner fields come from the app strategy while every other
            // field keeps its NTS value, and the object returned by the NTS strategy is changed in
            // place.
            val appParams = AppProfileStrategy.getBroadcastOutputParams()
            params.exScannerAction = appParams.exScannerAction
            params.exScannerExtraBarcode = appParams.exScannerExtraBarcode
            params.exScannerExtraDeviceName = appParams.exScannerExtraDeviceName
            params.exScannerExtraAddress = appParams.exScannerExtraAddress
            params.exScannerExtraSerialNumber = appParams.exScannerExtraSerialNumber
            params.exScannerExtraBarcodeType = appParams.exScannerExtraBarcodeType
            params.exScannerExtraBarcodeTypeName = appParams.exScannerExtraBarcodeTypeName
        }
        return params
    }

    override fun setBroadcastOutputParams(params: BroadcastOutputParams) {
        // Passes params straight to the current strategy, so under NTS the exScanner fields are
        // written to NTS too, while reads take them from the app strategy.
        strategy.setBroadcastOutputParams(params)
    }

    override fun setIndicateSoundEnable(enable: Boolean): Boolean {
        return strategy.setIndicateSoundEnable(enable)
    }

    override fun getIndicateVibrateEnable(): Boolean {
        return strategy.getIndicateVibrateEnable()
    }

    override fun setIndicateVibrateEnable(enable: Boolean): Boolean {
        return strategy.setIndicateVibrateEnable(enable)
    }

    override fun getIndicateLedEnable(): Boolean {
        return strategy.getIndicateLedEnable()
    }

    override fun setIndicateLedEnable(enable: Boolean): Boolean {
        return strategy.setIndicateLedEnable(enable)
    }

    override fun getPrefix(): String {
        return strategy.getPrefix()
    }

    override fun getPrefixEnable(): Boolean {
        return strategy.getPrefixEnable()
    }

    override fun setPrefixParams(value: String, enable: Boolean): Boolean {
        return strategy.setPrefixParams(value, enable)
    }

    override fun getSuffix(): String {
        return strategy.getSuffix()
    }

    override fun getSuffixEnable(): Boolean {
        return strategy.getSuffixEnable()
    }

    override fun setSuffixParams(value: String, enable: Boolean): Boolean {
        return strategy.setSuffixParams(value, enable)
    }
}
