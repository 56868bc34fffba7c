/*
 * Declares the profile operations the gateway uses: output mode, broadcast output names for scan
 * and OCR results, success indications, and prefix and suffix. Getters return the current values
 * and setters write new ones. Setters that return Boolean pass back the implementation's result
 * for that write.
 */
package com.elmeno.ncomgateway.core.newland.profile

import com.elmeno.ncomgateway.core.newland.entity.BroadcastOutputParams

import java.util.HashMap

/**
 * profile 执行策略类
 */
interface IProfileStrategy {
    /**
     * Returns a map of settings, or null; the keys and values depend on the implementation.
     */
    fun updateSettings(): HashMap<String, String>?

    /**
     * 输出方式
     */
    fun getOutputMode(): Int

    fun setOutputMode(mode: Int)

    /**
     * 获取Broadcast输出的Action
     */
    fun getBroadcastOutputAction(): String

    /**
     * 获取Broadcast输出的参数名
     */
    fun getBroadcastOutputExtraResult(): String

    /**
     * 获取Broadcast输出的参数
     */
    fun getBroadcastOutputParams(): BroadcastOutputParams

    /**
     * Takes the whole BroadcastOutputParams at once and is the counterpart of
     * getBroadcastOutputParams.
     */
    fun setBroadcastOutputParams(params: BroadcastOutputParams)

    /**
     * 设置扫描成功的提示音
     */
    fun setIndicateSoundEnable(enable: Boolean): Boolean

    /**
     * 获取扫描成功后是否振动
     */
    fun getIndicateVibrateEnable(): Boolean

    /**
     * 设置扫描成功振动
     */
    fun setIndicateVibrateEnable(enable: Boolean): Boolean

    /**
     * 获取扫描成功后LED灯是否闪烁
     */
    fun getIndicateLedEnable(): Boolean

    /**
     * 设置扫描成功后LED灯闪烁
     */
    fun setIndicateLedEnable(enable: Boolean): Boolean

    /**
     * 获取前缀
     */
    fun getPrefix(): String

    /**
     * 前缀是否打开
     */
    fun getPrefixEnable(): Boolean

    /**
     * 设置前缀内容
     */
    fun setPrefixParams(value: String, enable: Boolean): Boolean

    /**
     * 获取后缀
     */
    fun getSuffix(): String

    /**
     * 后缀是否打开
     */
    fun getSuffixEnable(): Boolean

    /**
     * 设置后缀内容
     */
    fun setSuffixParams(value: String, enable: Boolean): Boolean
}
