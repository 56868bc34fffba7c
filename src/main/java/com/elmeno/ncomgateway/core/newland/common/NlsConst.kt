package com.elmeno.ncomgateway.core.newland.common

import com.elmeno.android.scan.ScanSettings

/**
 * 公共常量
 *
 */
object NlsConst {
    /**
     * 默认Profile名称
     */
    const val DEFAULT_PROFILE_NAME = "default"

    //nhub service at nts
    const val NLS_DATA_HUB_SERVICE = "nlsdatahubservice"

    const val EXTRA_PROFILE_NAME = "profile"

    // 扫码结果发送相关设置 start ~~~~~~~~~~~~~~

    var NTS_OUTPUT_MODE: String = ScanSettings.Global.OUT_PUT_MODE
    /**
     * Unlike the const keys, these are var copies of ScanSettings.Global fields. Any code may
     * reassign them.
     */
    var NTS_BROADCAST_OUTPUT_ACTION: String = ScanSettings.Global.BROADCAST_OUTPUT_ACTION
    var NTS_BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1: String = ScanSettings.Global.BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1
    var NTS_BROADCAST_OUTPUT_EXTRA_KEY_RESULT_2: String = ScanSettings.Global.BROADCAST_OUTPUT_EXTRA_KEY_RESULT_2
    /**
     * Names keep the double underscore of the ScanSettings.Global fields they are read from.
     */
    var NTS_BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE: String = ScanSettings.Global.BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE
    var NTS_BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE_NAME: String = ScanSettings.Global.BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE_NAME
    /**
     * Prefix and suffix each pair a text key with its own separate enable key.
     */
    const val NTS_PREFIX = "prefix"
    const val NTS_PREFIX_ENABLE = "prefixEnable"
    const val NTS_SUFFIX = "suffix"
    const val NTS_SUFFIX_ENABLE = "suffixEnable"
    /**
     * Keys for the sound, vibration and LED feedback toggles of a scan.
     */
    const val NTS_SOUND_ENABLE = "soundEnable"
    const val NTS_VIBRATE_ENABLE = "vibrateEnable"
    const val NTS_LED_ENABLE = "ledEnable"

    // 扫码结果发送相关设置 end ~~~~~~~~~~~~~~

    // OCR相关 ~~~~~~~~~~~~~~~~~~~
    /**
     * Setting key: OCR结果发送广播Action
     *
     * Setting value: 字符串
     */
    var NTS_OCR_BROADCAST_ACTION: String = "ocrBroadcastAction"

    /**
     * Setting key: OCR结果发送广播正则匹配结果Key名称
     *
     * Setting value: 字符串
     */
    var NTS_OCR_BROADCAST_RESULT_PARAM_NAME: String = "ocrBroadcastResultParamName"

    /**
     * Setting key: jsonMapString  String   额外keyName对应的键值对
     * <pre>
     * "confidence",  //String   默认识别结果置信度
     * "allConfidence",  //Array ALL置信度
     * "coordinate",  //Object 默认识别结果坐标信息
     * "originalData",  // String   原始识别内容
     * "jpegData"  // Int  识别时的照片
    </pre> *
     *
     * Setting value: 字符串
     */
    var NTS_OCR_BROADCAST_EXTRA_MAP: String = "ocrBroadcastExtraMap"

    // OCR广播参数keyName - 置信度字符串
    val NTS_OCR_BROADCAST_EXTRA_CONFIDENCE: String = "confidence"

    // OCR广播参数keyName - ALL置信度
    val NTS_OCR_BROADCAST_EXTRA_ALL_CONFIDENCE: String = "allConfidence"

    // OCR广播参数keyName - OCR结果的坐标信息
    val NTS_OCR_BROADCAST_EXTRA_COORDINATE: String = "coordinate"

    // OCR广播参数keyName - OCR的原始结果字符串
    val NTS_OCR_BROADCAST_EXTRA_ORIGINAL_DATA: String = "originalData"

    // OCR广播参数keyName - OCR的图片
    val NTS_OCR_BROADCAST_EXTRA_IMAGE: String = "jpegData"
    // OCR相关 ~~~~~~~~~~~~~~~~~~~
}
