/*
 * Initializes the shared UDP client core once per init/release cycle and attaches the
 * custom-message handler.
 */
package com.elmeno.ncomgateway.core.sdk.udp

import android.content.Context
import net.x52im.mobileimsdk.android.ClientCoreSDK

/**
 * Sets up the UDP core once and registers [UdpCustomEventImpl] for the datagrams that arrive.
 */
class IMClientManager private constructor(private val context: Context) {

    /**
     * Cleared by release, so a later initMobileIMSDK call sets the core up again.
     */
    private var init = false

    @Synchronized
    fun initMobileIMSDK() {
        if (!init) {
            ClientCoreSDK.getInstance().init(context)
            ClientCoreSDK.getInstance().customMessageEvent = UdpCustomEventImpl()
            init = true
        }
    }

    @Synchronized
    fun release() {
        ClientCoreSDK.getInstance().release()
        init = false
    }

    companion object {
        private var instance: IMClientManager? = null

        @Synchronized
        fun getInstance(context: Context): IMClientManager {
            // Keeps the application context, so the singleton does not hold the first caller's
            // activity.
            return instance ?: IMClientManager(context.applicationContext).also { instance = it }
        }
    }
}
