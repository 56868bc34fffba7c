/*
 * Answers device questions from fixed build data: the ScanManager API version read by reflection,
 * the terminal model, and whether scanning goes through an external Bluetooth scanner. Model
 * checks compare Build.MODEL, Build.VERSION or system properties with fixed strings, so they are
 * exact and case-sensitive. getExtScannerName returns one of two localized labels, and isBLeDevice
 * accepts both of them plus "BLE", so any label from the first passes the second. No method keeps
 * state, so calls can come in any order.
 */
package com.elmeno.ncomgateway.core.newland.helper

import android.content.Context
import android.os.Build
import android.os.SystemProperties
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import com.elmeno.android.scan.ScanManager

object NlsDeviceHelper {
    /**
     * 通过反射读取ScanManager.VERSION_CODE获取api版本号，失败时返回-1
     */
    fun getScanManagerApiVersionCode(): Int {
        // If ScanManager has no VERSION_CODE, NoSuchFieldException is thrown; if the field holds
        // no Int, ClassCastException is thrown; the catch turns both into -1.
        try {
            val testClass = Class.forName(ScanManager::class.java.name)
            val versionField = testClass.getDeclaredField("VERSION_CODE")
            versionField?.let {
                return it.get(testClass) as Int
            }
        } catch (e: Exception) {
            Log.w("TAG", "Get api version failed.", e)
        }
        return -1
    }

    /**
     * 是否是NQ300
     */
    fun isNquire300(): Boolean {
        return Build.MODEL == "NQuire 300" || Build.MODEL == "NQ300"
    }

    /**
     * 是否是NQ700
     */
    fun isNquire700(): Boolean {
        println("Build.MODEL=${Build.MODEL}")
        return Build.MODEL == "NQ700"
    }

    /**
     * 是否是NW10
     */
    fun isNW10(): Boolean {
        val property = SystemProperties.get("persist.sys.type", "")
        return property.startsWith("NW10_")
    }

    /**
     * 是否使用的是蓝牙扫描
     */
    fun isUseBle(context: Context): Boolean {
        // getString gives null when the setting was never written, and null == "BLE" is false, so
        // such devices count as not using BLE.
        return Settings.Global.getString(
            context.contentResolver,
            "currentSensor"
        ) == "BLE"
    }

    /**
     * 特殊处理：外置扫描器
     */
    fun isBLeDevice(sensor: String): Boolean =
        (sensor == "外置扫描器" || sensor == "Ext-Scanner" || sensor == "BLE")

    fun getExtScannerName(context: Context?): String {
        return if (context != null && context.resources.configuration.locale.country == "CN") {
            "外置扫描器"
        } else {
            "Ext-Scanner"
        }
    }

    /**
     * 是否是NQ1000
     */
    fun isNquire1000(): Boolean {
        // NQ1000-II matches on any Android version, while plain NQ1000 counts only on Android 10
        // (API 29).
        return Build.MODEL == "NQ1000-II" || isAndroid10Nquire1000()
    }

    /**
     * 是否是NQ1000平台的Android10
     */
    private fun isAndroid10Nquire1000(): Boolean {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && Build.MODEL == "NQ1000"
    }

    /**
     * 是否是NQuire框架的设备
     */
    fun isNLSNQuire(): Boolean = !TextUtils.isEmpty(SystemProperties.get("ro.boot.nquire", ""))

}
