/*
 * Implements IProfileStrategy as one shared object that keeps each profile setting in two places:
 * the local store behind NlsVariateHelper and the NhubManager profile named by
 * NlsVariate.profileName. Getters delegate to NlsVariateHelper and make no hub call here. Setters
 * write the local store first and then the hub, so the local value changes even when the hub is
 * null or rejects the call. The hub and profile name are read again from NlsVariate on every
 * access, so a change there takes effect on the next call.
 */
package com.elmeno.ncomgateway.core.newland.profile

import android.os.NhubManager

import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.core.newland.common.NlsVariate
import com.elmeno.ncomgateway.core.newland.common.NlsVariateHelper
import com.elmeno.ncomgateway.core.newland.entity.BroadcastOutputParams

import java.util.HashMap

//Profile的API
object NtsProfileStrategy : IProfileStrategy {

    override fun updateSettings(): HashMap<String, String>? = NlsVariateHelper.updateSettings()

    /**
     * A null hub turns every ?. call below into a no-op, and the Boolean setters then return false
     * through the elvis operator.
     */
    private val nhubManager: NhubManager?
        get() = NlsVariate.nhubManager

    private val profileName: String
        get() = NlsVariate.profileName

    override fun getOutputMode(): Int {
            val mode = NlsVariateHelper.getOutputMode()
            return mode
        }
        /**
         * The local value is set first and then the hub's; the hub result is only logged, so a
         * failed or skipped hub call (ret null) is never reported to the caller.
         */
        override fun setOutputMode(mode: Int) {
            NlsVariateHelper.setOutputMode(mode)
            val ret = nhubManager?.setOutpuModeOfProfile(NlsVariate.profileName, mode)
            NLogUtil.i("setOutputMode profile: " + NlsVariate.profileName + ", mode: " + mode + ", ret: " + ret)
        }

    override fun getBroadcastOutputAction(): String
        = NlsVariateHelper.getBroadcastOutputAction()

    override fun getBroadcastOutputExtraResult(): String
        = NlsVariateHelper.getBroadcastOutputExtraResult()

    /**
     * Builds a new object from twelve separate local reads and takes nothing from the hub.
     */
    override fun getBroadcastOutputParams(): BroadcastOutputParams
        = BroadcastOutputParams(
            scannerAction =  NlsVariateHelper.getBroadcastOutputAction(),
            scannerExtraBarcode =  NlsVariateHelper.getBroadcastOutputExtraResult(),
            scannerExtraBarcode2 =  NlsVariateHelper.getBroadcastOutputExtraResult2(),
            scannerExtraBarcodeType =  NlsVariateHelper.getBroadcastOutputExtraBarcodeType(),
            scannerExtraBarcodeTypeName =  NlsVariateHelper.getBroadcastOutputExtraBarcodeTypeName(),
            ocrAction =  NlsVariateHelper.getOcrBroadcastAction(),
            ocrExtraResultParamName =  NlsVariateHelper.getOcrBroadcastResultParamName(),
            ocrExtraConfidence =  NlsVariateHelper.getOcrBroadcastExtraConfidence(),
            ocrExtraAllConfidence =  NlsVariateHelper.getOcrBroadcastExtraAllConfidence(),
            ocrExtraCoordinate =  NlsVariateHelper.getOcrBroadcastExtraCoordinate(),
            ocrExtraOriginalData =  NlsVariateHelper.getOcrBroadcastExtraOriginalData(),
            ocrExtraImage =  NlsVariateHelper.getOcrBroadcastExtraImage()
        )
        /**
         * All twelve fields are stored locally before either hub call, so later getters see the
         * new values even when there is no hub.
         */
        override fun setBroadcastOutputParams(params: BroadcastOutputParams) {
            NlsVariateHelper.setBroadcastOutputAction(params.scannerAction)
            NlsVariateHelper.setBroadcastOutputExtraResult(params.scannerExtraBarcode)
            NlsVariateHelper.setBroadcastOutputExtraResult2(params.scannerExtraBarcode2)
            NlsVariateHelper.setBroadcastOutputExtraBarcodeType(params.scannerExtraBarcodeType)
            NlsVariateHelper.setBroadcastOutputExtraBarcodeTypeName(params.scannerExtraBarcodeTypeName)
            NlsVariateHelper.setOcrBroadcastAction(params.ocrAction)
            NlsVariateHelper.setOcrBroadcastResultParamName(params.ocrExtraResultParamName)
            NlsVariateHelper.setOcrBroadcastExtraConfidence(params.ocrExtraConfidence)
            NlsVariateHelper.setOcrBroadcastExtraAllConfidence(params.ocrExtraAllConfidence)
            NlsVariateHelper.setOcrBroadcastExtraCoordinate(params.ocrExtraCoordinate)
            NlsVariateHelper.setOcrBroadcastExtraOriginalData(params.ocrExtraOriginalData)
            NlsVariateHelper.setOcrBroadcastExtraImage(params.ocrExtraImage)

            // Only the five scanner fields go to the hub in this call, and its return value is
            // discarded.
            nhubManager?.setOutputBroadcastParamsSecOfProfile(
                profileName,
                params.scannerAction,
                params.scannerExtraBarcode,
                params.scannerExtraBarcode2,
                params.scannerExtraBarcodeType,
                params.scannerExtraBarcodeTypeName
            )

            // The OCR action and result name are passed directly, while the other OCR extras reach
            // the hub only through NlsVariate.ocrBroadcastExtraMap as it stands now; the return
            // value is discarded.
            nhubManager?.setBroadcastSettings(
                profileName,
                2,
                params.ocrAction,
                params.ocrExtraResultParamName,
                NlsVariate.ocrBroadcastExtraMap
            )
        }

    /**
     * Returns the hub's answer, or false when there is no hub, even though the local value has
     * already changed.
     */
    override fun setIndicateSoundEnable(enable: Boolean): Boolean {
        NlsVariateHelper.setIndicateSoundEnable(enable)
        return nhubManager?.setIndicateSoundEnableOfProfile(profileName, enable) ?: false
    }

    /**
     * Like the other getters, this reads only the local value, so after a failed set it can differ
     * from the hub.
     */
    override fun getIndicateVibrateEnable(): Boolean
        = NlsVariateHelper.getIndicateVibrateEnable()

    override fun setIndicateVibrateEnable(enable: Boolean): Boolean {
        NlsVariateHelper.setIndicateVibrateEnable(enable)
        return nhubManager?.setIndicateVibrateEnableOfProfile(profileName, enable) ?: false
    }

    override fun getIndicateLedEnable(): Boolean
        = NlsVariateHelper.getIndicateLedEnable()

    override fun setIndicateLedEnable(enable: Boolean): Boolean {
        NlsVariateHelper.setIndicateLedEnable(enable)
        return nhubManager?.setIndicateLedEnableOfProfile(profileName, enable) ?: false
    }

    override fun getPrefix(): String
        = NlsVariateHelper.getPrefix()

    override fun getPrefixEnable(): Boolean
        = NlsVariateHelper.getPrefixEnable()

    /**
     * Value and flag are stored locally as two writes and sent to the hub in one call; a false
     * result leaves the local pair already changed.
     */
    override fun setPrefixParams(value: String, enable: Boolean): Boolean {
        NlsVariateHelper.setPrefix(value)
        NlsVariateHelper.setPrefixEnable(enable)

        return nhubManager?.setPrefixOfProfile(profileName, value, enable) ?: false
    }

    override fun getSuffix(): String
        = NlsVariateHelper.getSuffix()

    override fun getSuffixEnable(): Boolean
        = NlsVariateHelper.getSuffixEnable()

    override fun setSuffixParams(value: String, enable: Boolean): Boolean {
        NlsVariateHelper.setSuffix(value)
        NlsVariateHelper.setSuffixEnable(enable)

        return nhubManager?.setSuffixOfProfile(profileName, value, enable) ?: false
    }
}
