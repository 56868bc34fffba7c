/*
 * Keeps one shared OkSocket TCP connection manager plus a list of socket-action listeners, so
 * listeners added before or after a connection is created all get its events. createTcpConnection
 * must run before connect; it replaces any existing manager and moves every stored listener onto
 * the new one. Library callbacks are posted through mHandler onto the looper of the thread that
 * first touched this object. autoConnect takes host and port from settings and runs both steps,
 * while connect itself reports a missing manager or an already-open link straight to the
 * listeners.
 */
package com.elmeno.ncomgateway.core.sdk.tcp

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.base.App
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager

object TcpManager {
    const val CONNECTION_STATE_IDLE = -1
    const val CONNECTION_STATE_DISCONNECTED = 0
    const val CONNECTION_STATE_CONNECTING = 1
    const val CONNECTION_STATE_CONNECTED = 2
    const val CONNECTION_STATE_DISCONNECTING = 3

    var mManager: IConnectionManager? = null
    /**
     * The list is what lets listeners survive a manager swap: each register or unregister updates
     * both the list and the live manager so the two stay in step.
     */
    var observers: MutableList<ISocketActionListener> = ArrayList()
    /**
     * Bound once, when the object is first initialized, so the calling thread must have a looper,
     * such as the main thread.
     */
    var mHandler: Handler = Handler(Looper.myLooper()!!)

    /**
     * Kept so the hand-made notifications below can pass the same connection info the library
     * would.
     */
    var mConnectionInfo: ConnectionInfo? = null

    @Synchronized
    fun registerObserver(observer: ISocketActionListener) {
        observers.add(observer)
        mManager?.registerReceiver(observer)
    }

    @Synchronized
    fun unregisterObserver(observer: ISocketActionListener) {
        observers.remove(observer)
        mManager?.unRegisterReceiver(observer)
    }

    @Synchronized
    fun unregisterAll() {
        for (listener in observers) {
            mManager?.unRegisterReceiver(listener)
        }
        observers.clear()
    }

    @Synchronized
    fun createTcpConnection(hostname: String, iPort: Int) {
        mConnectionInfo = ConnectionInfo(hostname, iPort)
        val builder = OkSocketOptions.Builder()
        // Reuses the library's default reconnection manager and allows 10 seconds per connect
        // attempt.
        val options = builder.setReconnectionManager(OkSocketOptions.getDefault().reconnectionManager)
            .setConnectTimeoutSecond(10)
            .setCallbackThreadModeToken(object: OkSocketOptions.ThreadModeToken() {
                override fun handleCallbackEvent(runnable: ActionDispatcher.ActionRunnable?) {
                    // Every library callback runs on mHandler's looper rather than on the socket's
                    // own thread.
                    runnable?.let { mHandler.post(runnable) }
                }
            }).build()
        // The old manager is disconnected and stripped of listeners first, so its late events no
        // longer reach them.
        if (mManager != null) {
            mManager?.disconnect()
            for (listener in observers) {
                mManager?.unRegisterReceiver(listener)
            }
        }
        mManager = OkSocket.open(mConnectionInfo).option(options)
        // Re-attaches every listener, including those registered while no manager existed.
        for (listener in observers) {
            mManager?.registerReceiver(listener)
        }
    }

    @Synchronized
    fun connect() {
        if (mManager == null) {
            // With no manager there is nothing to connect, so a failure event with an empty action
            // string is sent to listeners.
            notifySocketConnectionFailed(Exception("tcp connection no create!"))
        } else {
            if (mManager!!.isConnect) {
                NLogUtil.dTag("TAG41", "tcp 已连接")
                // An open link is not reconnected; listeners still get a success event, so callers
                // waiting on it are answered.
                notifySocketConnectionSuccess()
            } else {
                mManager!!.connect()
            }
        }
    }

    fun isConnect(): Boolean {
        return mManager?.isConnect ?: false
    }

    fun getConnectState(): Int{
        // Only two states come out here: CONNECTED when a manager exists and is connected,
        // otherwise DISCONNECTED, including when there is no manager.
        var state = CONNECTION_STATE_DISCONNECTED
        mManager?.let {
            if (it.isConnect) {
                state = CONNECTION_STATE_CONNECTED
            }
        }
        return state
    }

    fun autoConnect() {
        val hostname = SettingsPreferenceManager.ipOutputHostname
        val port = SettingsPreferenceManager.ipOutputPort
        // Runs only when both settings are non-empty; otherwise no connection is created or
        // attempted.
        if (hostname.isNotEmpty() && port.isNotEmpty()) {
            NLogUtil.i("auto connect");
            createTcpConnection(hostname, port.toInt())
            connect()
        }
    }

    private fun getAppContext(): Context {
        return App.getInstance() as Context
    }

    /**
     * The manager object is kept after disconnecting, so connect can later reuse it without
     * createTcpConnection.
     */
    fun release() {
        mManager?.disconnect()
        unregisterAll()
    }

    /**
     * These loops run on the caller's thread, not through mHandler.
     */
    private fun notifySocketConnectionFailed(e: Exception) {
        for (listener in observers) {
            listener.onSocketConnectionFailed(mConnectionInfo, "", e)
        }
    }

    private fun notifySocketConnectionSuccess() {
        for (listener in observers) {
            listener.onSocketConnectionSuccess(mConnectionInfo, "")
        }
    }

    class CustomSocketActionAdapter : SocketActionAdapter()
    {
        override fun onSocketConnectionSuccess(info: ConnectionInfo?, action: String?) {
            super.onSocketConnectionSuccess(info, action)
        }

        override fun onSocketConnectionFailed(info: ConnectionInfo?, action: String?, e: Exception?) {
            super.onSocketConnectionFailed(info, action, e)
        }
    }
}
