/*
 * Application subclass that forwards process lifecycle callbacks to ApplicationLifecycleManager
 * and initializes SpManager at startup. It supplies fixed build metadata to CoreApp through
 * appInfo and appReportInfo. The companion gives static access to the running instance and holds
 * mutable global flags.
 */
package com.elmeno.ncomgateway.app

import android.app.Application

import com.hm.lifecycle.api.ApplicationLifecycleManager
import com.elmeno.base.publico.util.SpUtil
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.base.App
import com.elmeno.common.entity.ApplicationInfo
import com.elmeno.ncomgateway.common.SpManager
import com.elmeno.ncomgateway.core.common.CoreApp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExportApp : CoreApp() {

    companion object {
        fun getContext(): Application = getInstance()
        /**
         * Throws NullPointerException if App.instance is not an ExportApp, for example when the
         * running Application is a different class.
         */
        fun getInstance(): ExportApp = (App.instance as? ExportApp)!!
        var isHidConnMode: Boolean = false
        var GLOBAL_TAG = "NComGateway"
    }


    /**
     * The buildTime literal must match the one in appReportInfo. logDebug is read once on first
     * access, so later debug-mode changes are not reflected.
     */
    private val info by  lazy { ApplicationInfo(false,
        "com.elmeno.ncomgateway",
        1740015417616L,
        SpUtil.getInstance().isDebugMode,
        37,
        "V2.02.024") }

    override fun onCreate() {
        super.onCreate()
        NLogUtil.i("ExportApp onCreate")
        //初始化全局Lifecycle对象
        ApplicationLifecycleManager.init()
        ApplicationLifecycleManager.onCreate(this);
        //初始化SPS
        SpManager.getInstance().init(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        ApplicationLifecycleManager.onTerminate();
    }

    override fun onLowMemory() {
        super.onLowMemory()
        ApplicationLifecycleManager.onLowMemory();
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        ApplicationLifecycleManager.onTrimMemory(level);
    }

    /**
     * Returns the lazily built info, so every read shares the same object.
     */
    override val appInfo: ApplicationInfo get() = info

    override val appReportInfo: String get() {
        // The date string is formatted with the Chinese locale, and the whole report is rebuilt on
        // every read.
        val  buildTimeStr : String = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA).format(Date(1740015417616L))
        return """
            编译时间 $buildTimeStr
            App application id: com.elmeno.ncomgateway
            App Version Code: 37
            """.trimIndent()
    }
}
