/*
 * Checks at run time which optional features the installed ScanManager and the system offer, so
 * callers can branch before using them. Most checks look up a method by name and exact parameter
 * types through reflection; a missing method throws, and the catch turns that into false rather
 * than letting the exception out. is1DScanner instead asks the scanner instance for its type, and
 * isProfileManagerInstall asks the PackageManager for a package. Nothing is cached, so each call
 * repeats the lookup.
 */
package com.elmeno.ncomgateway.core.newland.helper

import android.content.Context

import com.elmeno.android.scan.ScanManager

/**
 * 特殊扫描设备部分property的获取
 */
object NlsSystemApiHelper {

    /**
     * 判断是否支持设置触发类型
     * @return 支持返回true, 不支持返回false
     */
    fun isSupportSetTriggerFunction(): Boolean {
        var result = true
        try {
            // getMethod finds only public methods, inherited ones included, and the parameter list
            // must match exactly, so an overload with other types counts as unsupported.
            val method = ScanManager::class.java.getMethod(
                "setTriggerFunction",
                String::class.java, String::class.java
            )
            if (method == null) {
                result = false
            }
        } catch (e: Exception) {
            result = false
        }
        return result
    }

    /**
     * 检查是否支持添加触发类型
     */
    fun isSupportAddTriggerFunction(): Boolean {
        var result = true
        try {
            val method = ScanManager::class.java.getMethod(
                "addTriggerFunction",
                String::class.java, String::class.java, String::class.java
            )
            if (method == null) {
                result = false
            }
        } catch (ex: Exception) {
            result = false
        }
        return result
    }

    /**
     * 支持 profile
     */
    fun isSupportProfile(): Boolean {
        var re = true
        try {
            val method = ScanManager::class.java.getMethod(
                "setOutputBroadcastParamsOfProfile",
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java
            )
            if (method == null) {
                re = false
            }
        } catch (e: java.lang.Exception) {
            re = false
        }
        return re
    }


    /**
     * 是否是一维扫描头
     */
    fun is1DScanner(): Boolean {
        val scanManager = ScanManager.getInstance()
        val con = scanManager.scannerType
        // Any scanner type other than 2 counts as one-dimensional, including values this code does
        // not name.
        return con != 2
    }

    fun isProfileManagerInstall(context: Context): Boolean {
        var re = false
        try {
            val packageManager = context.packageManager
            // PackageManager throws NameNotFoundException when the package is absent, and the
            // catch maps that to false.
            val applicationInfo = packageManager.getApplicationInfo("com.elmeno.profilesettings", 0)
            if (applicationInfo != null) {
                re = true
            }
        } catch (e: Exception) {
            re = false
        }
        return re
    }

    /**
     * 支持Action广播
     */
    fun isSupportSendBroadcastOnDirect(): Boolean {
        return try {
            val clazz = Class.forName("com.elmeno.android.scan.ScanManager")
            // getDeclaredMethod sees methods of any visibility but only those declared on
            // ScanManager itself; Boolean::class.java is the primitive boolean type, so the probe
            // needs a (String, boolean) signature.
            clazz.getDeclaredMethod("setSendBroadcastOnDirect", String::class.java, Boolean::class.java)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun isSupportBatchCommit(): Boolean{
        return try {
            // Long::class.java is primitive long, so only a beginBatchSetting(long) overload is
            // found.
            ScanManager::class.java.getMethod("beginBatchSetting", Long::class.java)
            return true
        } catch (e: Exception) {
            return false
        }
    }

}
