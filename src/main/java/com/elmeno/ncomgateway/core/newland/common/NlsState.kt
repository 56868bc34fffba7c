/*
 * Keeps mutable global copies of NhubSettings output mode values.
 */
package com.elmeno.ncomgateway.core.newland.common

import com.newland.nlscan.hub.setting.NhubSettings

/**
 * 全局状态变量, 缓存部分 [NhubSettings] 的常量
 *
 */
object NlsState {
    /**
     * Each copy is set when the object is first loaded, so reassigning it leaves NhubSettings
     * unchanged.
     */
    var OUTPUT_MODE_EMULATE_KEY: Int = NhubSettings.OutputMode.EMULATE_KEY
    var OUTPUT_MODE_MODE_BROADCAST: Int = NhubSettings.OutputMode.BROADCAST
    var OUTPUT_MODE_MODE_FILLING: Int = NhubSettings.OutputMode.FILLING
}
