/*
 * Holds the default broadcast action and extra key names used when sending OCR results.
 */
package com.elmeno.ncomgateway.core.newland.common

/**
 * NCOM扫码设置
 *
 */
object NlsConfig {
    /**
     * 默认OCR结果发送广播Action
     */
    const val DEFAULT_OCR_SEND_RESULT_ACTION = "elmeno.action.OCR_RESULT"

    /**
     * 默认OCR结果正则匹配结果Key
     */
    const val DEFAULT_OCR_SEND_RESULT_EXTRA_REGEX_RESULT = "content"
    /**
     * These match the NlsConst.NTS_OCR_BROADCAST_EXTRA_* strings.
     */
    const val DEFAULT_OCR_SEND_RESULT_EXTRA_CONFIDENCE = "confidence"
    const val DEFAULT_OCR_SEND_RESULT_EXTRA_ALL_CONFIDENCE = "allConfidence"
    const val DEFAULT_OCR_SEND_RESULT_EXTRA_COORDINATE = "coordinate"
    const val DEFAULT_OCR_SEND_RESULT_EXTRA_ORIGINAL_DATA = "originalData"
    const val DEFAULT_OCR_SEND_RESULT_EXTRA_IMAGE = "jpegData"
}
