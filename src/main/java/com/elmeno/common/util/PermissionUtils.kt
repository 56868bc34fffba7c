/*
 * Checks whether the BLUETOOTH_CONNECT runtime permission is granted, using the global context
 * from UtilEx.
 */
package com.elmeno.common.util

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

object PermissionUtils {

    /**
     * 判断经典蓝牙连接权限是否已授权
     */
    fun isGrantedBluetoothConnect(): Boolean {
        // Below Android 12 (API 31) this runtime permission does not exist, so the check reports
        // true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true
        } else {
            return ContextCompat.checkSelfPermission(
                UtilEx.context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
