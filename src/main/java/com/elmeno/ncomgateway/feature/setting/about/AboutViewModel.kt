/*
 * Builds the about-screen text: the package version name followed by a fixed build date, and the
 * device's IPv4 address or a placeholder.
 */
package com.elmeno.ncomgateway.feature.setting.about

import android.annotation.SuppressLint
import android.text.TextUtils
import com.blankj.utilcode.util.NetworkUtils
import com.elmeno.base.publico.art.mvvm.BaseViewModel
import com.elmeno.ble.util.NLogUtil
import java.text.SimpleDateFormat
import java.util.Date

class AboutViewModel : BaseViewModel() {
    @SuppressLint("SimpleDateFormat")
    fun getAppVersionInfo(): String {
        var info: String = ""
        try {
            val appVersionName =
                appContext!!.packageManager.getPackageInfo(appContext!!.packageName, 0).versionName
            // The timestamp is a constant, so the shown date never changes at runtime; it is
            // formatted in the device's default time zone.
            val date = Date(1740015417616L) // 将时间戳转换为Date对象
            val str = SimpleDateFormat("yyyy-MM-dd").format(date) // 使用SimpleDateFormat格式化日期
            info = "$appVersionName\n($str)"
        } catch (e: Exception) {
            NLogUtil.e("getAppVersionInfo error! msg: " + e.message)
        }
        return info
    }

    fun getDeviceIpAddress(): String {
        var ip = NetworkUtils.getIPAddress(true)
        if (TextUtils.isEmpty(ip)) {
            ip = "UNKNOWN"
        }
        return ip
    }
}
