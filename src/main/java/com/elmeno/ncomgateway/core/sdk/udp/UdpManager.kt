/*
 * Wraps the MobileIMSDK UDP client. init and release go through IMClientManager. setUdpConfig
 * writes the server host and port and a fixed local port into the global ConfigEntity, then resets
 * the local socket. start and stop toggle the local data receiver.
 * updateUdpConfigAndStartListenPort runs these in order: configure first, then listen.
 */
package com.elmeno.ncomgateway.core.sdk.udp

import android.content.Context
import com.elmeno.ble.util.NLogUtil
import com.elmeno.ble.util.Utils
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import net.x52im.mobileimsdk.android.ClientCoreSDK
import net.x52im.mobileimsdk.android.conf.ConfigEntity
import net.x52im.mobileimsdk.android.core.LocalDataReciever
import net.x52im.mobileimsdk.android.core.LocalDataSender
import net.x52im.mobileimsdk.android.core.LocalSocketProvider
import java.net.DatagramSocket

object UdpManager {
    fun init(context: Context) {
        IMClientManager.getInstance(context.applicationContext).initMobileIMSDK()
    }

    fun release() {
        IMClientManager.getInstance(Utils.getApp()).release()
    }

    fun setUdpConfig() {
        // The port setting is stored as a string and is parsed with toInt here.
        setUdpConfig(SettingsPreferenceManager.ipOutputHostname, SettingsPreferenceManager.ipOutputPort.toInt())
    }

    fun setUdpConfig(hostname: String, iPort: Int) {
        ConfigEntity.serverIP = hostname;
        ConfigEntity.serverPort = iPort;
        // The local port is a fixed constant and is not read from settings.
        val localPort = 45054;
        ConfigEntity.localPort = localPort;
        //绑定本地端口
        LocalSocketProvider.getInstance().resetLocalSocket();
    }

    fun sendBytesDataAsync(data: String) {
        // Kotlin's toByteArray encodes the string as UTF-8.
        val task = object : LocalDataSender.SendBytesDataAsync(data.toByteArray()) {
            override fun onPostExecute(code: Int) {
                // A result code of 0 is logged as success; any other code is logged as a failure
                // together with its value.
                if (code == 0) {
                    NLogUtil.i("SendBytesDataAsync send udp data succeed");
                } else {
                    NLogUtil.e("SendBytesDataAsync send udp data failed! code: $code");
                }
            }
        }
        task.execute()
    }

    fun getLocalSocket(): DatagramSocket? {
        return LocalSocketProvider.getInstance().getLocalSocket();
    }

    fun getLocalPort(): Int {
        val localSocket = getLocalSocket();
        // Returns -1 when no local socket exists.
        return localSocket?.localPort ?: -1;
    }
    fun startListenLocalPort() {
        ClientCoreSDK.autoListenPort = true;
        LocalSocketProvider.getInstance().getLocalSocket()
        LocalDataReciever.getInstance().startup()
    }

    fun stopListenLocalPort() {
        NLogUtil.i("stopListenLocalPort");
        // Clears the flag that startListenLocalPort sets, then stops the receiver.
        ClientCoreSDK.autoListenPort = false;
        LocalDataReciever.getInstance().stop()
    }

    fun getLocalDataReceiver(): LocalDataReciever {
        return LocalDataReciever.getInstance();
    }

    fun updateUdpConfigAndStartListenPort() {
        setUdpConfig();
        startListenLocalPort();
    }

}
