/*
 * Implements the profile strategy interface by reading and writing output mode and broadcast
 * output settings as SettingsPreferenceManager properties, so this object holds no state of its
 * own. The broadcast parameters are built from seven stored fields and written back one field at a
 * time. Indicator, prefix and suffix operations are not supported here: each logs an error and
 * returns null, false or an empty string without changing any setting.
 */
package com.elmeno.ncomgateway.core.profile

import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.core.newland.entity.BroadcastOutputParams
import com.elmeno.ncomgateway.core.newland.profile.IProfileStrategy

/**
 * A singleton, so every caller reads and writes the same SettingsPreferenceManager values.
 */
object AppProfileStrategy : IProfileStrategy {

    /**
     * Returns null instead of a map, so callers must handle a missing result.
     */
    override fun updateSettings(): java.util.HashMap<String, String>? {
        NLogUtil.e("AppProfileStrategy No support api: updateSettingsMap")
        return null
    }

    override fun getOutputMode(): Int {
        return SettingsPreferenceManager.outputMode
    }

    override fun setOutputMode(mode: Int) {
        SettingsPreferenceManager.outputMode = mode
    }

    override fun getBroadcastOutputAction(): String {
        return SettingsPreferenceManager.broadcastOutputAction
    }

    /**
     * Not part of the interface, so it can only be called on this object directly;
     * setBroadcastOutputParams uses it for the action field.
     */
    fun setBroadcastOutputAction(value: String) {
        SettingsPreferenceManager.broadcastOutputAction = value
    }

    override fun getBroadcastOutputExtraResult(): String {
        return SettingsPreferenceManager.broadcastOutputExtraResult
    }

    fun setBroadcastOutputExtraResult(value: String) {
        SettingsPreferenceManager.broadcastOutputExtraResult = value
    }

    override fun getBroadcastOutputParams(): BroadcastOutputParams {
        // Argument order must match the BroadcastOutputParams constructor: action, result extra,
        // device name, address, serial number, barcode type, barcode type name.
        return BroadcastOutputParams(getBroadcastOutputAction(), getBroadcastOutputExtraResult(),
            SettingsPreferenceManager.broadcastOutputExtraDeviceName,
            SettingsPreferenceManager.broadcastOutputExtraAddress,
            SettingsPreferenceManager.broadcastOutputExtraSerialNumber,
            SettingsPreferenceManager.broadcastOutputExtraBarcodeType,
            SettingsPreferenceManager.broadcastOutputExtraBarcodeTypeName)
    }

    /**
     * Maps each exScanner field to its broadcastOutput setting, with exScannerExtraBarcode going
     * to the result extra; the seven writes happen in sequence.
     */
    override fun setBroadcastOutputParams(params: BroadcastOutputParams) {
        setBroadcastOutputAction(params.exScannerAction)
        setBroadcastOutputExtraResult(params.exScannerExtraBarcode)
        SettingsPreferenceManager.broadcastOutputExtraDeviceName = params.exScannerExtraDeviceName
        SettingsPreferenceManager.broadcastOutputExtraAddress = params.exScannerExtraAddress
        SettingsPreferenceManager.broadcastOutputExtraSerialNumber = params.exScannerExtraSerialNumber
        SettingsPreferenceManager.broadcastOutputExtraBarcodeType = params.exScannerExtraBarcodeType
        SettingsPreferenceManager.broadcastOutputExtraBarcodeTypeName = params.exScannerExtraBarcodeTypeName
    }

    /**
     * Ignores enable and stores nothing, so false here means unsupported.
     */
    override fun setIndicateSoundEnable(enable: Boolean): Boolean {
        NLogUtil.e("AppProfileStrategy No support api: setIndicateSoundEnable")
        return false
    }

    override fun getIndicateVibrateEnable(): Boolean {
        NLogUtil.e("AppProfileStrategy No support api: getIndicateVibrateEnable")
        return false
    }

    override fun setIndicateVibrateEnable(enable: Boolean): Boolean {
        NLogUtil.e("AppProfileStrategy No support api: setIndicateVibrateEnable")
        return false
    }

    override fun getIndicateLedEnable(): Boolean {
        NLogUtil.e("AppProfileStrategy No support api: getIndicateLedEnable")
        return false
    }

    override fun setIndicateLedEnable(enable: Boolean): Boolean {
        NLogUtil.e("AppProfileStrategy No support api: setIndicateLedEnable")
        return false
    }

    /**
     * Callers cannot tell this unsupported result apart from a stored empty prefix.
     */
    override fun getPrefix(): String {
        NLogUtil.e("AppProfileStrategy No support api: getPrefix")
        return ""
    }

    override fun getPrefixEnable(): Boolean {
        NLogUtil.e("AppProfileStrategy No support api: getPrefixEnable")
        return false
    }

    /**
     * Both value and enable are discarded; nothing is saved.
     */
    override fun setPrefixParams(value: String, enable: Boolean): Boolean {
        NLogUtil.e("AppProfileStrategy No support api: setPrefixParams")
        return false
    }

    /**
     * As with getPrefix, the empty string stands for unsupported.
     */
    override fun getSuffix(): String {
        NLogUtil.e("AppProfileStrategy No support api: getSuffix")
        return ""
    }

    override fun getSuffixEnable(): Boolean {
        NLogUtil.e("AppProfileStrategy No support api: getSuffixEnable")
        return false
    }

    /**
     * Both value and enable are discarded; nothing is saved.
     */
    override fun setSuffixParams(value: String, enable: Boolean): Boolean {
        NLogUtil.e("AppProfileStrategy No support api: setSuffixParams")
        return false
    }


}
