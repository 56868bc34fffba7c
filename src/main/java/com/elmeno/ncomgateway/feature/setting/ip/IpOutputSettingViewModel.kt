/*
 * Holds the actions behind the IP output dialog: it saves the entered settings and then applies
 * them to the TCP, UDP or HTTP output components. The fragment first calls saveIpOutputParam and
 * then exactly one of connectTcpSocket, setUdpConfig or setHttpOrHttpsConfig. Each of these
 * reports back through showMessage and dismissDialog from BaseDialogViewModel. For TCP, the result
 * arrives later through a socket observer registered with TcpManager, and loading is shown until
 * then.
 */
package com.elmeno.ncomgateway.feature.setting.ip

import com.elmeno.base.publico.art.mvvm.BaseDialogViewModel
import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.core.sdk.http.RetrofitClient
import com.elmeno.ncomgateway.core.sdk.tcp.TcpManager
import com.elmeno.ncomgateway.core.sdk.udp.UdpManager
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

class IpOutputSettingViewModel : BaseDialogViewModel() {

    /**
     * Created on the first TCP connect and reused afterwards, so repeated connects register only
     * one observer with TcpManager.
     */
    var tcpObserver: SocketActionAdapter? = null

    // 保存参数
    fun saveIpOutputParam(
        ipProtocol: String,
        hostname: String,
        port: String,
        requestMethod: String,
        requestPathParam: String
    ) {
        // Protocol and hostname are always stored. The port and the HTTP fields are stored only
        // for their own modes, and the other group keeps its previous values.
        SettingsPreferenceManager.ipOutputProtocol = ipProtocol
        SettingsPreferenceManager.ipOutputHostname = hostname
        if ("TCP" == ipProtocol
            || "UDP" == ipProtocol
        ) {
            SettingsPreferenceManager.ipOutputPort = port
        } else {
            SettingsPreferenceManager.httpOutputRequestMethod = requestMethod
            SettingsPreferenceManager.httpOutputRequestPathParam = requestPathParam
        }
    }

    /**
     * If the stored connection already has the same ip and port and is connected, the dialog
     * closes at once with a success message. Otherwise a new connection to hostname:iPort is
     * created and started.
     */
    fun connectTcpSocket(hostname: String, iPort: Int) {
        //当选择TCP时需要判断ip和port是否有改变，如果没有改变且连接成功了，则不再重连
        if (TcpManager.mConnectionInfo != null
            && TcpManager.mConnectionInfo?.ip == hostname
            && TcpManager.mConnectionInfo?.port == iPort
            && TcpManager.isConnect()
        ) {
            NLogUtil.i("connectTcpSocket TCP原先已连接，且ip和port未变化，不做重连")
            dismissDialog()
            showMessage(R.string.publico_connect_succeed)
            return
        }
        // The loading indicator is hidden only in the observer callbacks below, once the
        // connection succeeds or fails.
        showOrHideLoading(true)
        if (tcpObserver == null) {
            tcpObserver = object : SocketActionAdapter() {
                override fun onSocketConnectionSuccess(info: ConnectionInfo?, action: String?) {
                    super.onSocketConnectionSuccess(info, action)
                    NLogUtil.dTag("TAG31", "onSocketConnectionSuccess")
                    showOrHideLoading(false)
                    // Only a successful connection closes the dialog; on failure the user stays in
                    // it to retry.
                    dismissDialog()
                    showMessage(R.string.publico_connect_succeed)
                }

                override fun onSocketConnectionFailed(
                    info: ConnectionInfo?,
                    action: String?,
                    e: Exception?
                ) {
                    super.onSocketConnectionFailed(info, action, e)
                    NLogUtil.dTag("TAG31", "onSocketConnectionFailed msg: ${e?.message}")
                    showOrHideLoading(false)
                    showMessage(R.string.publico_connect_failed)
                }

                // A disconnection is only logged and changes no dialog state.
                override fun onSocketDisconnection(
                    info: ConnectionInfo?,
                    action: String?,
                    e: Exception?
                ) {
                    super.onSocketDisconnection(info, action, e)
                    NLogUtil.dTag("TAG31", "onSocketDisconnection msg: ${e?.message}")
                }
            }
            TcpManager.registerObserver(tcpObserver!!)
        }
        TcpManager.createTcpConnection(hostname, iPort)
        TcpManager.connect()
    }

    /**
     * UDP setup does no connection check: it applies the config, starts listening on the local
     * port, and reports success right away.
     */
    fun setUdpConfig(hostname: String, iPort: Int) {
        UdpManager.setUdpConfig(hostname, iPort)
        UdpManager.startListenLocalPort()
        showMessage(R.string.publico_setting_succeed)
        dismissDialog()
    }

    fun setHttpOrHttpsConfig() {
        // The HTTP output API is rebuilt so that it picks up the newly saved preferences before
        // being read.
        RetrofitClient.resetHttpOutputApi()
        val api = RetrofitClient.httpOutputApi
        NLogUtil.i("setHttpOrHttpsConfig api == null ? ${api == null}")
        showMessage(R.string.publico_setting_succeed)
        dismissDialog()
    }

    /**
     * A socket observer that only logs success and failure, with no loading or dialog handling.
     */
    inner class CustomSocketActionAdapter : SocketActionAdapter() {
        override fun onSocketConnectionSuccess(info: ConnectionInfo?, action: String?) {
            super.onSocketConnectionSuccess(info, action)
            NLogUtil.dTag("TAG31", "onSocketConnectionSuccess")
        }

        override fun onSocketConnectionFailed(
            info: ConnectionInfo?,
            action: String?,
            e: Exception?
        ) {
            super.onSocketConnectionFailed(info, action, e)
            NLogUtil.dTag("TAG31", "onSocketConnectionFailed msg: ${e?.message}")
        }
    }
}
