/*
 * Decides whether an app is privileged by asking the PackageManager whether a given permission is
 * granted to it. The one-argument overload checks the running app's own package by delegating to
 * the two-argument one.
 */
package com.elmeno.common.util

import android.content.pm.PackageManager

import com.blankj.utilcode.util.Utils

/**
 * 应用相关的扩展工具
 *
 */
object  AppExUtils
{

    /**
     * 使用提供的权限来判断应用是不是特权应用，如果我们指定的权限已授予，则我们就是特权应用
     * @param signLevelPermName 指定的权限
     */
    fun  isAppPlatform(signLevelPermName : String?) : Boolean
    {

        return  isAppPlatform(Utils.getApp().packageName,signLevelPermName)
    }


    /**
     * 使用提供的权限来判断指定包名的应用是不是特权应用，如果指定的权限已授予，则它就是特权应用
     * @param pkgName 要检查的应用包名
     * @param signLevelPermName 指定的权限
     */
    fun  isAppPlatform(pkgName:String?,signLevelPermName : String?) : Boolean
    {
        // A null or empty package name or permission name returns false before the PackageManager
        // is queried.
        if (pkgName.isNullOrEmpty())
            return false

        if (signLevelPermName.isNullOrEmpty())
            return false


        return  if (Utils.getApp().packageManager.checkPermission(signLevelPermName,pkgName) == PackageManager.PERMISSION_GRANTED)
                   true
                else
                   false
    }
}
