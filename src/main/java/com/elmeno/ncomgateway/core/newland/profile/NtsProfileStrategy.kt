package com.elmeno.ncomgateway.core.newland.profile

import android.os.NhubManager

import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.core.newland.common.NlsVariate
import com.elmeno.ncomgateway.core.newland.common.NlsVariateHelper
import com.elmeno.ncomgateway.core.newland.entity.BroadcastOutputParams

import java.util.HashMap

//Profile的API
object NtsProfileStrategy : IProfileStrategy {

    override fun updateSettings(): HashMap<String, String> = NlsVariateHelper.updateSettings()

    /**
     * Read on every access and may be null. When it is null, setters still update the cached
     * value, leave the device profile untouched and return false.
     */
    private val nhubManager: NhubManager?
        get() = NlsVariate.nhubManager

    /**
     * Read each time, so every call targets the current profile.
     */
    private val profileName: String
        get() = NlsVariate.profileName

    override var outputMode: Int
        get() {
            val mode = NlsVariateHelper.outputMode
            return mode
        }
        set(mode) {
            // The mode is cached before the device call. The device result is only logged, never
            // returned.
            NlsVariateHelper.outputMode = mode
            val ret = nhubManager?.setOutpuModeOfProfile(NlsVariate.profileName, mode)
            NLogUtil.i("setOutputMode profile: " + NlsVariate.profileName + ", mode: " + mode + ", ret: " + ret)
        }

    override val broadcastOutputAction: String
        get() = NlsVariateHelper.broadcastOutputAction

    override val broadcastOutputExtraResult: String
        get() = NlsVariateHelper.broadcastOutputExtraResult

    /**
     * The getter builds a new object from the cache on each access, so editing the returned object
     * changes nothing until it is assigned back.
     */
    override var broadcastOutputParams: BroadcastOutputParams
        get() = BroadcastOutputParams(
            scannerAction =  NlsVariateHelper.broadcastOutputAction,
            scannerExtraBarcode =  NlsVariateHelper.broadcastOutputExtraResult,
            scannerExtraBarcode2 =  NlsVariateHelper.broadcastOutputExtraResult2,
            scannerExtraBarcodeType =  NlsVariateHelper.broadcastOutputExtraBarcodeType,
            scannerExtraBarcodeTypeName =  NlsVariateHelper.broadcastOutputExtraBarcodeTypeName,
            ocrAction =  NlsVariateHelper.ocrBroadcastAction,
            ocrExtraResultParamName =  NlsVariateHelper.ocrBroadcastResultParamName,
            ocrExtraConfidence =  NlsVariateHelper.ocrBroadcastExtraConfidence,
            ocrExtraAllConfidence =  NlsVariateHelper.ocrBroadcastExtraAllConfidence,
            ocrExtraCoordinate =  NlsVariateHelper.ocrBroadcastExtraCoordinate,
            ocrExtraOriginalData =  NlsVariateHelper.ocrBroadcastExtraOriginalData,
            ocrExtraImage =  NlsVariateHelper.ocrBroadcastExtraImage
        )
        set(params) {
            // All fields are cached first, then pushed to the device in two separate calls whose
            // results are ignored.
            NlsVariateHelper.broadcastOutputAction = params.scannerAction
            NlsVariateHelper.broadcastOutputExtraResult = params.scannerExtraBarcode
            NlsVariateHelper.broadcastOutputExtraResult2 = params.scannerExtraBarcode2
            NlsVariateHelper.broadcastOutputExtraBarcodeType = params.scannerExtraBarcodeType
            NlsVariateHelper.broadcastOutputExtraBarcodeTypeName = params.scannerExtraBarcodeTypeName
            NlsVariateHelper.ocrBroadcastAction = params.ocrAction
            NlsVariateHelper.ocrBroadcastResultParamName = params.ocrExtraResultParamName
            NlsVariateHelper.ocrBroadcastExtraConfidence = params.ocrExtraConfidence
            NlsVariateHelper.ocrBroadcastExtraAllConfidence = params.ocrExtraAllConfidence
            NlsVariateHelper.ocrBroadcastExtraCoordinate = params.ocrExtraCoordinate
            NlsVariateHelper.ocrBroadcastExtraOriginalData = params.ocrExtraOriginalData
            NlsVariateHelper.ocrBroadcastExtraImage = params.ocrExtraImage

            nhubManager?.setOutputBroadcastParamsSecOfProfile(
                profileName,
                params.scannerAction,
                params.scannerExtraBarcode,
                params.scannerExtraBarcode2,
                params.scannerExtraBarcodeType,
                params.scannerExtraBarcodeTypeName
            )

            // OCR output is set by its own call. Its extra-field names come from
            // NlsVariate.ocrBroadcastExtraMap, not from params.
            nhubManager?.setBroadcastSettings(
                profileName,
                2,
                params.ocrAction,
                params.ocrExtraResultParamName,
                NlsVariate.ocrBroadcastExtraMap
            )
        }

    /**
     * Returns only the device result. The cached flag changes even when this returns false.
     */
    override fun setIndicateSoundEnable(enable: Boolean): Boolean {
        NlsVariateHelper.setIndicateSoundEnable(enable)
        return nhubManager?.setIndicateSoundEnableOfProfile(profileName, enable) ?: false
    }

    override val indicateVibrateEnable: Boolean
        get() = NlsVariateHelper.indicateVibrateEnable

    override fun setIndicateVibrateEnable(enable: Boolean): Boolean {
        NlsVariateHelper.indicateVibrateEnable = enable
        return nhubManager?.setIndicateVibrateEnableOfProfile(profileName, enable) ?: false
    }

    override val indicateLedEnable: Boolean
        get() = NlsVariateHelper.indicateLedEnable

    override fun setIndicateLedEnable(enable: Boolean): Boolean {
        NlsVariateHelper.indicateLedEnable = enable
        return nhubManager?.setIndicateLedEnableOfProfile(profileName, enable) ?: false
    }

    override val prefix: String
        get() = NlsVariateHelper.prefix

    override val prefixEnable: Boolean
        get() = NlsVariateHelper.prefixEnable

    /**
     * The text and the enable flag are cached and sent together, so neither can change without
     * restating the other.
     */
    override fun setPrefixParams(value: String, enable: Boolean): Boolean {
        NlsVariateHelper.prefix = value
        NlsVariateHelper.prefixEnable = enable

        return nhubManager?.setPrefixOfProfile(profileName, value, enable) ?: false
    }

    override val suffix: String
        get() = NlsVariateHelper.suffix

    override val suffixEnable: Boolean
        get() = NlsVariateHelper.suffixEnable

    override fun setSuffixParams(value: String, enable: Boolean): Boolean {
        NlsVariateHelper.suffix = value
        NlsVariateHelper.suffixEnable = enable

        return nhubManager?.setSuffixOfProfile(profileName, value, enable) ?: false
    }
}
