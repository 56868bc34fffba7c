/*
 * Base Application that each app extends by supplying appInfo and appReportInfo. onCreate
 * initializes the keystore, report logging, crash log collection, crash reporting and then the
 * qvlib helpers, in that order. The companion gives static access to the running instance.
 */
package com.elmeno.common.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log

import com.cysavo.cn.clog.CollectLog
import com.elmeno.common.R
import com.elmeno.common.entity.ApplicationInfo
import com.taltalia.qvlib.QvLibCore
import com.taltalia.qvlib.base.QvBaseApp
import com.taltalia.qvlib.helper.QvAppReportHelper
import com.taltalia.qvlib.util.QvEncryptKeyStoreUtil
import com.taltalia.qvlib.util.QvPermissionUtils
import com.taltalia.qvlib.util.QvWifiUtil
import com.tencent.bugly.crashreport.CrashReport

abstract class App : QvBaseApp() {

    companion object {
        @get:JvmName("contextValue")
        val context get() = instance as Application

        @get:JvmName("instanceValue")
        val instance: App
            get() = (QvBaseApp.getInstance() as? App)!!

        fun getInstance(): App = instance

        fun getContext(): Application = context
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        QvEncryptKeyStoreUtil.initKeyStore()
        val appInfo = appInfo
        // appReportInfo is passed inside a lambda, so it is read whenever the helper invokes it,
        // not here.
        QvAppReportHelper.getInstance().initLogUtil(appInfo.logDebug) {
            appReportInfo
        }
        if (appInfo.logDebug) {
            logI(appReportInfo)
        }
        // Crash logs are written to log/crash/ under the app-specific external files directory.
        val filesPath = "${getExternalFilesDir("")}/log/crash/"
        CollectLog.getInstance().init(this, filesPath)
        Log.d("TAG41", "TAG BUGLY debugenable: false")
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        initQvLib()
    }

    /**
     * Activity start and stop events do nothing in this class.
     */
    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    private fun initQvLib() {
        QvWifiUtil.getInstance().init(this)
        // The id comes from the subclass's appInfo, so appInfo must be ready before onCreate runs.
        QvLibCore.getInstance().init(applicationId)
        QvPermissionUtils.init(
            R.string.key_permission_title_permission_failed,
            R.string.key_permission_message_permission_failed,
            R.string.key_permission_resume,
            R.string.key_cancel,
            R.string.key_setting,
        )
    }

    val applicationId: String
        get() = appInfo.applicationId

    abstract val appInfo: ApplicationInfo

    abstract val appReportInfo: String
}
