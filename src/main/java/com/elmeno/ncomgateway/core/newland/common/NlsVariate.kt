package com.elmeno.ncomgateway.core.newland.common

import android.os.NhubManager

import java.util.HashMap

/**
 * 新大陆设备SDK相关的全局变量对象
 *
 */
object NlsVariate {
    /**
     * 扫码配置Map对象缓存
     */
    @Volatile
    var settingsMap: HashMap<String, String>? = null

    /**
     * 扫码配置组名称
     */
    @Volatile
    var profileName: String = NlsConst.DEFAULT_PROFILE_NAME

    /**
     * [NhubManager] 对象实例
     */
    @Volatile
    var nhubManager: NhubManager? = null

    /**
     * OCR附加参数表
     */
    @Volatile
    var ocrBroadcastExtraMap: HashMap<String, String>? = null

    /**
     * 缓存: 设备是否支持NTS
     */
    @Volatile
    var supportNts: Boolean = false
}
