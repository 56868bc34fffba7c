/*
 * Loads the scanner settings of one named profile from the "nlsdatahubservice" system service into
 * the shared NlsVariate fields, then serves typed getters and setters over them. Call initNtsParam
 * first: it stores the service handle and decides whether the feature is supported.
 * updateNlsProfileFromIntent then picks the profile, and updateSettings copies that profile's map
 * into NlsVariate.settingsMap and parses its OCR extra JSON into NlsVariate.ocrBroadcastExtraMap.
 * Getters return fixed defaults while a map is null, and setters edit the live maps in place or do
 * nothing when the map is null.
 */
package com.elmeno.ncomgateway.core.newland.common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.NhubManager
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elmeno.android.scan.ScanSettings
import com.elmeno.ble.util.NLogUtil
import java.util.HashMap

object NlsVariateHelper {
    private const val TAG = "NlsVariateHelper"
    /**
     * Stays true here, so every settings refresh logs each key and value of both maps.
     */
    private const val DEBUG_LOG = true

    /**
     * When the context is null or the service lookup returns null, nothing is assigned, so
     * supportNts keeps whatever value it had before.
     */
    fun initNtsParam(context: Context?) {
        val nhubManager = context?.getSystemService("nlsdatahubservice")
        if (nhubManager != null) {
            // The safe cast gives null for an object of another type, which makes supportNts false
            // below.
            NlsVariate.nhubManager = nhubManager as? NhubManager
            NlsVariate.supportNts = NlsVariate.nhubManager != null
                    && isAppPlatform(context)
        }
    }

    /**
     * WRITE_SECURE_SETTINGS is normally granted only to platform-signed or privileged apps, so a
     * granted check here stands for a system-level install.
     */
    private fun isAppPlatform(context: Context?): Boolean {
        return context != null
                && context.applicationContext.packageManager.checkPermission(
                    "android.permission.WRITE_SECURE_SETTINGS",
                    context.applicationContext.packageName
                ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns early until initNtsParam has set supportNts. A null intent or a missing "profile"
     * extra both select "default".
     */
    fun updateNlsProfileFromIntent(intent: Intent?) {
        if (!isSupportNts()) {
            return
        }
        NlsVariate.profileName = intent?.getStringExtra("profile") ?: "default"
        Log.i(TAG, "updateNlsProfileFromIntent profile: ${NlsVariate.profileName}")
        updateSettings()
        updateOcrBroadcastExtraMap()
    }

    /**
     * The map is looked up by profile name in settingsOfAllProfile. A null manager or an unknown
     * profile leaves the previous profile's settingsMap in place, and the OCR map is rebuilt from
     * it anyway. The return value is the map now in NlsVariate, which may be null.
     */
    fun updateSettings(): HashMap<String, String>? {
        val nhubManager: NhubManager? = getNhubManager()
        val value: Any? = nhubManager?.settingsOfAllProfile?.get(getProfileName())
        // Only replace the stored settings when the current profile has an entry
        if (value != null) {
            // An entry that is not a HashMap clears settingsMap to null. The cast does not check
            // key or value types.
            NlsVariate.settingsMap = if (value is HashMap<*, *>) value as? HashMap<String, String> else null
        }
        if (DEBUG_LOG) {
            NLogUtil.d("updateSettings profile: ${getProfileName()}, settingsMap is null? ${NlsVariate.settingsMap == null}")
        }
        if (DEBUG_LOG) {
            NlsVariate.settingsMap?.entries?.forEach { entry ->
                NLogUtil.d("NhubSettings key: ${entry.key}, value: ${entry.value}")
            }
        }
        updateOcrBroadcastExtraMap()
        return NlsVariate.settingsMap
    }

    /**
     * A missing settings map or a missing key parses "{}", which gives an empty map. A stored
     * empty string makes Gson return null, and malformed JSON makes Gson throw
     * JsonSyntaxException.
     */
    private fun updateOcrBroadcastExtraMap(): HashMap<String, String>? {
        // 小票识别信息添加额外自定义插值Map
        val jsonExtraMap = NlsVariate.settingsMap?.get(NlsConst.NTS_OCR_BROADCAST_EXTRA_MAP) ?: "{}"
        // A new map object replaces the old one on each call, so values written through the OCR
        // extra setters are lost on the next refresh.
        NlsVariate.ocrBroadcastExtraMap = Gson().fromJson(jsonExtraMap, object : TypeToken<HashMap<String, String>?>() {}.type)
        if (DEBUG_LOG) {
            NLogUtil.d("updateOcrBroadcastExtraMap profile: ${getProfileName()}, ocrBroadcastExtraMap is null? ${NlsVariate.ocrBroadcastExtraMap == null}, size: ${NlsVariate.ocrBroadcastExtraMap?.size}")
        }
        if (DEBUG_LOG) {
            NlsVariate.ocrBroadcastExtraMap?.entries?.forEach { entry ->
                NLogUtil.d("ocrBroadcastExtraMap key: ${entry.key}, value: ${entry.value}")
            }
        }

        return NlsVariate.ocrBroadcastExtraMap
    }

    // =============================================================
    // 从NlsVariate中获取profile配置的相关配置
    // =============================================================
    /**
     * 获取当前配置信息中保存的输出方式[NlsConst.NTS_OUTPUT_MODE]
     * @return 未配置时返回广播方式
     */
    fun getOutputMode(): Int {
        // A stored value that is not a whole number, such as "abc", makes toInt throw
        // NumberFormatException; "2" gives 2.
        return getSettingsMap()?.get(NlsConst.NTS_OUTPUT_MODE)?.toInt() ?: ScanSettings.Global.VALUE_OUT_PUT_MODE_BROADCAST
    }

    fun setOutputMode(mode: Int) {
        // When no settings map is loaded, the put is skipped and the value is dropped without
        // error. Every setter below behaves the same way.
        getSettingsMap()?.put(NlsConst.NTS_OUTPUT_MODE, mode.toString())
    }

    //=============广播输出==================================================================
    /**
     * 获取当前配置信息中保存的广播动作
     */
    fun getBroadcastOutputAction(): String {
        // Returns an empty string, not null, when the key or the map is missing. The other
        // broadcast key getters follow the same rule.
        return getSettingsMap()?.get(NlsConst.NTS_BROADCAST_OUTPUT_ACTION) ?: ""
    }

    fun setBroadcastOutputAction(value: String) {
        NlsVariateHelper.getSettingsMap()?.put(NlsConst.NTS_BROADCAST_OUTPUT_ACTION, value)
    }

    /**
     * 获取当前配置信息中保存的额外串结果扫码参数名
     */
    fun getBroadcastOutputExtraResult(): String {
        return getSettingsMap()?.get(NlsConst.NTS_BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1) ?: ""
    }

    fun setBroadcastOutputExtraResult(value: String) {
        getSettingsMap()?.put(NlsConst.NTS_BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1, value)
    }

    /**
     * 获取当前配置信息中保存的额外结果扫码参数名
     */
    fun getBroadcastOutputExtraResult2(): String {
        return getSettingsMap()?.get(NlsConst.NTS_BROADCAST_OUTPUT_EXTRA_KEY_RESULT_2) ?: ""
    }

    fun setBroadcastOutputExtraResult2(value: String) {
        getSettingsMap()?.put(NlsConst.NTS_BROADCAST_OUTPUT_EXTRA_KEY_RESULT_2, value)
    }

    /**
     * 获取当前配置信息中保存的额外条码类型参数名
     */
    fun getBroadcastOutputExtraBarcodeType(): String {
        return getSettingsMap()?.get(NlsConst.NTS_BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE) ?: ""
    }

    fun setBroadcastOutputExtraBarcodeType(value: String) {
        getSettingsMap()?.put(NlsConst.NTS_BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE, value)
    }

    /**
     * 获取当前配置信息中保存的额外条码类型名参数名
     */
    fun getBroadcastOutputExtraBarcodeTypeName(): String {
        return getSettingsMap()?.get(NlsConst.NTS_BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE_NAME) ?: ""
    }

    fun setBroadcastOutputExtraBarcodeTypeName(value: String) {
        getSettingsMap()?.put(NlsConst.NTS_BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE_NAME, value)
    }

    //=============小票识别==============================================================
    /**
     * 获取当前配置信息中保存的小票识别广播动作
     */
    fun getOcrBroadcastAction(): String {
        val result = getSettingsMap()?.get(NlsConst.NTS_OCR_BROADCAST_ACTION)
        // The stored text "null" is treated like an absent value. An empty string is returned as
        // is, without falling back to "elmeno.action.OCR_RESULT".
        return if ("null" != result) {
            "${result ?: "elmeno.action.OCR_RESULT"}"
        } else {
            "elmeno.action.OCR_RESULT"
        }
    }

    fun setOcrBroadcastAction(value: String) {
        getSettingsMap()?.put(NlsConst.NTS_OCR_BROADCAST_ACTION, value)
    }

    /**
     * 获取当前配置信息中保存的小票识别扫码参数名
     */
    fun getOcrBroadcastResultParamName(): String {
        // Same rule as the OCR action: a missing value or the text "null" gives "content", while
        // an empty string is returned unchanged.
        val result = getSettingsMap()?.get(NlsConst.NTS_OCR_BROADCAST_RESULT_PARAM_NAME)
        return if ("null" != result) {
            "${result ?: "content"}"
        } else {
            "content"
        }
    }

    fun setOcrBroadcastResultParamName(value: String) {
        getSettingsMap()?.put(NlsConst.NTS_OCR_BROADCAST_RESULT_PARAM_NAME, value)
    }

    /**
     * 获取当前配置信息中保存的小票识别置信度参数名
     */
    fun getOcrBroadcastExtraConfidence(): String {
        // Reads the parsed OCR extra map, not settingsMap. Unlike the settings-based getters, an
        // empty value also falls back, so "" gives "confidence" and "conf" gives "conf".
        val result =
            getOcrBroadcastExtraMap()?.get(NlsConst.NTS_OCR_BROADCAST_EXTRA_CONFIDENCE) ?: ""
        return if (TextUtils.isEmpty(result) || "null" == result) {
            "confidence"
        } else {
            result
        }
    }

    fun setOcrBroadcastExtraConfidence(value: String) {
        // Writes only to the in-memory OCR extra map. The JSON text in settingsMap is not updated,
        // so updateOcrBroadcastExtraMap overwrites this value.
        getOcrBroadcastExtraMap()?.put(NlsConst.NTS_OCR_BROADCAST_EXTRA_CONFIDENCE, value)
    }

    /**
     * 获取当前配置信息中保存的小票识别单字符置信度参数名
     */
    fun getOcrBroadcastExtraAllConfidence(): String {
        val result = getOcrBroadcastExtraMap()?.get(NlsConst.NTS_OCR_BROADCAST_EXTRA_ALL_CONFIDENCE) ?: ""
        return if (TextUtils.isEmpty(result) || "null" == result) {
            "allConfidence"
        } else {
            result
        }
    }

    fun setOcrBroadcastExtraAllConfidence(value: String) {
        getOcrBroadcastExtraMap()?.put(NlsConst.NTS_OCR_BROADCAST_EXTRA_ALL_CONFIDENCE, value)
    }

    /**
     * 获取当前配置信息中保存的小票识别坐标参数名
     */
    fun getOcrBroadcastExtraCoordinate(): String {
        val result =
            getOcrBroadcastExtraMap()?.get(NlsConst.NTS_OCR_BROADCAST_EXTRA_COORDINATE) ?: ""
        // A missing value, an empty value or the text "null" all give "coordinate".
        return if (TextUtils.isEmpty(result) || "null" == result) "coordinate" else result
    }

    fun setOcrBroadcastExtraCoordinate(value: String) {
        getOcrBroadcastExtraMap()?.put(NlsConst.NTS_OCR_BROADCAST_EXTRA_COORDINATE, value)
    }

    /**
     * 获取当前配置信息中保存的小票识别原始数据参数名
     */
    fun getOcrBroadcastExtraOriginalData(): String {
        val result =
            getOcrBroadcastExtraMap()?.get(NlsConst.NTS_OCR_BROADCAST_EXTRA_ORIGINAL_DATA) ?: ""
        // A missing value, an empty value or the text "null" all give "originalData".
        return if (TextUtils.isEmpty(result) || "null" == result) "originalData" else result
    }

    fun setOcrBroadcastExtraOriginalData(value: String) {
        getOcrBroadcastExtraMap()?.put(NlsConst.NTS_OCR_BROADCAST_EXTRA_ORIGINAL_DATA, value)
    }

    /**
     * 获取当前配置信息中保存的小票识别原始图片参数名
     */
    fun getOcrBroadcastExtraImage(): String {
        val result = getOcrBroadcastExtraMap()?.get(NlsConst.NTS_OCR_BROADCAST_EXTRA_IMAGE) ?: ""
        // A missing value, an empty value or the text "null" all give "jpegData".
        return if (TextUtils.isEmpty(result) || "null" == result) {
            "jpegData"
        } else {
            result
        }
    }

    fun setOcrBroadcastExtraImage(value: String) {
        getOcrBroadcastExtraMap()?.put(NlsConst.NTS_OCR_BROADCAST_EXTRA_IMAGE, value)
    }

    //=============提示==================================================================
    /**
     * 设置声音指示的开启与关闭
     */
    fun setIndicateSoundEnable(enable: Boolean) {
        // Stores the flag as the text "true" or "false", which is the form that the Boolean
        // getters parse.
        getSettingsMap()?.put("soundEnable", enable.toString())
    }

    fun getIndicateVibrateEnable(): Boolean {
        // toBoolean is true only for "true" in any letter case, so "1" or "yes" read as false. A
        // missing key or map also gives false.
        return getSettingsMap()?.get("vibrateEnable")?.toBoolean() ?: false
    }

    fun setIndicateVibrateEnable(enable: Boolean) {
        getSettingsMap()?.put("vibrateEnable", enable.toString())
    }

    fun getIndicateLedEnable(): Boolean {
        return getSettingsMap()?.get("ledEnable")?.toBoolean() ?: false
    }

    fun setIndicateLedEnable(enable: Boolean) {
        getSettingsMap()?.put("ledEnable", enable.toString())
    }

    //=============码值设置==================================================================
    fun getPrefix(): String {
        val result = getSettingsMap()?.get("prefix")
        // The text "null" and a missing value both give an empty prefix.
        return if ("null" != result) result ?: "" else ""
    }

    fun setPrefix(value: String) {
        getSettingsMap()?.put("prefix", value)
    }

    fun getPrefixEnable(): Boolean {
        return getSettingsMap()?.get("prefixEnable")?.toBoolean() ?: false
    }

    fun setPrefixEnable(enable: Boolean) {
        getSettingsMap()?.put("prefixEnable", enable.toString())
    }

    fun getSuffix(): String {
        val result = getSettingsMap()?.get("suffix")
        // Same handling as getPrefix: the text "null" or a missing value gives "".
        return if ("null" != result) result ?: "" else ""
    }

    fun setSuffix(value: String) {
        getSettingsMap()?.put("suffix", value)
    }

    fun getSuffixEnable(): Boolean {
        return getSettingsMap()?.get("suffixEnable")?.toBoolean() ?: false
    }

    fun setSuffixEnable(enable: Boolean) {
        getSettingsMap()?.put("suffixEnable", enable.toString())
    }

    /**
     * Reflects only the last initNtsParam call. Until that call, the value is whatever NlsVariate
     * holds by default.
     */
    private fun isSupportNts(): Boolean {
        return NlsVariate.supportNts
    }

    private fun getNhubManager(): NhubManager? {
        return NlsVariate.nhubManager
    }

    /**
     * Set by updateNlsProfileFromIntent and used as the key into settingsOfAllProfile.
     */
    private fun getProfileName(): String? {
        return NlsVariate.profileName
    }

    /**
     * Returns the shared map itself, not a copy, so puts through the setters are seen by every
     * reader of NlsVariate.settingsMap.
     */
    private fun getSettingsMap(): java.util.HashMap<String, String>? {
        return NlsVariate.settingsMap
    }

    /**
     * Returns the shared OCR extra map, which updateOcrBroadcastExtraMap replaces on each settings
     * refresh.
     */
    private fun getOcrBroadcastExtraMap(): java.util.HashMap<String, String>? {
        return NlsVariate.ocrBroadcastExtraMap
    }

}
