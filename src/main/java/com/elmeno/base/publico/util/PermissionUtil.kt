/*
 * Requests location permission. When PublicoConfig.IS_FORBID_ACCESS_FINE_LOCATION is set, only
 * coarse location is requested and only success reaches the callback; otherwise the request goes
 * to QvPermissionUtils.location.
 */
package com.elmeno.base.publico.util

import android.Manifest
import android.content.Context

import com.elmeno.base.publico.common.PublicoConfig
import com.taltalia.qvlib.util.QvPermissionUtils

object PermissionUtil {
    fun location(context: Context, callback: QvPermissionUtils.CheckCallBack) {
        if (PublicoConfig.IS_FORBID_ACCESS_FINE_LOCATION) {
            QvPermissionUtils.requestPermission(context, object : QvPermissionUtils.SimpleRequestPermission(context) {
                override fun onRequestPermissionSuccess() {
                    callback.onRequestSuccess()
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION)
            // Returning here stops the fine-location request from also running.
            return
        }
        QvPermissionUtils.location(context, callback)
    }
}
