/*
 * Route paths; A_SHOW_CONNECT_CODE is /deviceAdd/ShowConnectCodeActivity.
 */
package com.elmeno.ncomgateway.core.router

interface AppRouter {

    object DeviceAdd {
        private const val NAME = "/deviceAdd/"
        const val A_SHOW_CONNECT_CODE = "$NAME${"ShowConnectCodeActivity"}"
    }
}
