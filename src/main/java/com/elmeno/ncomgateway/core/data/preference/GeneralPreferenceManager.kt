/*
 * Singleton store of small settings in an NSpUtil file named sp_general, holding the selected
 * launch package name and two boolean switches. Each getter and setter goes through getSpUtil,
 * which builds the NSpUtil from App.getInstance() on first use, so callers need not call
 * getInstance first. Defaults are an empty package name, data package on and hex send off.
 */
package com.elmeno.ncomgateway.core.data.preference

import android.content.Context
import com.elmeno.ble.util.NSpUtil
import com.elmeno.common.base.App

/**
 * 通用小配置项管理类
 */
object GeneralPreferenceManager {

    private const val SP_NAME = "sp_general"

    /**
     * KEY: 当前选中的启动包名。
     */
    private const val KEY_SELECT_LAUNCH_PKG_NAME = "key_select_launch_pkg_name"

    /**
     * KEY: 数据包开关
     */
    private const val KEY_DATA_PACKAGE_ENABLE = "key_data_package_enable"

    /**
     * KEY: 发送内容是否是Hex
     */
    private const val KEY_HEX_SEND_ENABLE = "key_hex_send_enable"
    private var spUtil: NSpUtil? = null


    /**
     * Returns the object itself so calls can be chained; the null check mirrors getSpUtil.
     */
    fun getInstance(): GeneralPreferenceManager {
        if (spUtil == null) {
            spUtil = NSpUtil(App.getInstance() as Context?, SP_NAME)
        }
        return this
    }


    /**
     * 获取保存的启动包名。
     * @return 默认为空字符串 ""
     */
    fun getSelectLaunchPkgName(): String {
        return getSpUtil().getString(KEY_SELECT_LAUNCH_PKG_NAME, "")
    }

    /**
     * 保存所选的启动包名。
     * @param name 应用的包名
     */
    fun setSelectLaunchPkgName(name: String) {
        getSpUtil().putString(KEY_SELECT_LAUNCH_PKG_NAME, name)
    }

    fun isDataPackage(): Boolean {
        // Reads true when nothing has been saved yet.
        return getSpUtil().getBoolean(KEY_DATA_PACKAGE_ENABLE, true)
    }

    fun setDataPackage(enable: Boolean) {
        getSpUtil().putBoolean(KEY_DATA_PACKAGE_ENABLE, enable)
    }

    fun isHexSend(): Boolean {
        return getSpUtil().getBoolean(KEY_HEX_SEND_ENABLE, false)
    }

    fun setHexSend(enable: Boolean) {
        getSpUtil().putBoolean(KEY_HEX_SEND_ENABLE, enable)
    }

    /**
     * 私有延迟初始化，返回 NSpUtil。
     */
    private fun getSpUtil(): NSpUtil {
        if (spUtil == null) {
            spUtil = NSpUtil(App.getInstance() as Context?, SP_NAME)
        }
        // Non-null here because the branch above assigns it when empty.
        return spUtil!!
    }
}
