package com.elmeno.common.entity

/**
 * 应用程序配置信息
 */

 data  class  ApplicationInfo(
    /**
     * 是否处于调试模式
     */
    var isDebug  : Boolean,

    /**
     * appId配置信息
     */
    var applicationId  : String,

    /**
     * App build编译时间
     */
    var buildTime : Long,

    /**
     * App 是否要显示低层的debug log
     */
    var logDebug  : Boolean,

    /**
     * App版本号
     */
    var versionCode  : Int,

    /**
     * App版本名称
     */
    var versionName  : String)
