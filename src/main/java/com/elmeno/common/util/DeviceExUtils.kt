/*
 * Classifies the device by combining the library's tablet check with screen height. A
 * tablet-reported device taller than 480 counts as a tablet, and one at or below 480 counts as a
 * watch.
 */
package com.elmeno.common.util

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ScreenUtils

/**
 * 本类主要用来获取设备定义信息，
 *
 */
object  DeviceExUtils {


    /**
     * 是否平板(屏幕高度大于480)
     */
    fun  isTable() : Boolean
    {
        return  (DeviceUtils.isTablet() && ScreenUtils.getScreenHeight() > 480)
    }


    /**
     * 是否手表(屏幕高度不超过480)
     */
    fun  isWatch() : Boolean
    {
        return  (DeviceUtils.isTablet() && ScreenUtils.getScreenHeight() <= 480)
    }


    /**
     * 是否手表或平板
     */
    fun  isTableOrWatch() : Boolean
    {
        return  DeviceUtils.isTablet()
    }
}
