package com.elmeno.ncomgateway.core.newland.profile

import com.elmeno.ncomgateway.core.newland.entity.BroadcastOutputParams

import java.util.HashMap

/**
 * profile 执行策略类
 */
interface IProfileStrategy {
    /**
     * Returns a map of setting names to values. In NtsProfileStrategy the getters read cached
     * values and the setters write the cache before the device, so a false return can leave the
     * cache and the device out of step.
     */
    fun updateSettings(): HashMap<String, String>

    /**
     * 输出方式
     */
    var outputMode: Int

    /**
     * 获取Broadcast输出的Action
     */
    val broadcastOutputAction: String

    /**
     * 获取Broadcast输出的参数名
     */
    val broadcastOutputExtraResult: String

    /**
     * 获取Broadcast输出的参数
     */
    var broadcastOutputParams: BroadcastOutputParams

    /**
     * 设置扫描成功的提示音
     */
    fun setIndicateSoundEnable(enable: Boolean): Boolean

    /**
     * 获取扫描成功后是否振动
     */
    val indicateVibrateEnable: Boolean

    /**
     * 设置扫描成功振动
     */
    fun setIndicateVibrateEnable(enable: Boolean): Boolean

    /**
     * 获取扫描成功后LED灯是否闪烁
     */
    val indicateLedEnable: Boolean

    /**
     * 设置扫描成功后LED灯闪烁
     */
    fun setIndicateLedEnable(enable: Boolean): Boolean

    /**
     * 获取前缀
     */
    val prefix: String

    /**
     * 前缀是否打开
     */
    val prefixEnable: Boolean

    /**
     * 设置前缀内容
     */
    fun setPrefixParams(value: String, enable: Boolean): Boolean

    /**
     * 获取后缀
     */
    val suffix: String

    /**
     * 后缀是否打开
     */
    val suffixEnable: Boolean

    /**
     * 设置后缀内容
     */
    fun setSuffixParams(value: String, enable: Boolean): Boolean
}
