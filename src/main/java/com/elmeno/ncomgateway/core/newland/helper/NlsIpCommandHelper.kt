/*
 * Turns JSON text into an NlsIpCommand and forwards its cmd string to the open Bluetooth
 * connections held by the NlsBleManager singleton. A null from parse can be handed straight to
 * sendIpCommand, which then sends nothing. An empty or missing id sends the command to every
 * connection; otherwise it goes only to connections whose device address equals the id.
 */
package com.elmeno.ncomgateway.core.newland.helper

import android.text.TextUtils

import com.google.gson.Gson
import com.elmeno.ble.NlsBleDevice
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.connect.Connection
import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.core.newland.entity.NlsIpCommand

/**
 * 解析和下发蓝牙命令
 */
object NlsIpCommandHelper {
    /**
     * 解析JSON格式的命令，失败返回null
     */
    fun parse(input: String): NlsIpCommand? {
        val gson = Gson()
        return try {
            gson.fromJson(input, NlsIpCommand::class.java)
        } catch (e: Exception) {
            // Malformed JSON makes Gson throw, so the error is logged and null is returned instead
            // of the exception.
            NLogUtil.e("NlsIpCommandHelper parse error!!")
            null
        }
    }

    fun sendIpCommand(ipCommand: NlsIpCommand?) {
        NLogUtil.i("sendIpCommand start")
        // A null command is only logged and not returned from, so id and cmd both become null; the
        // empty-id branch then runs with an empty command and sends nothing.
        ipCommand ?: NLogUtil.i("sendIpCommand ipCommand is null")

        val id: String? = ipCommand?.id
        val command: String? = ipCommand?.cmd

        val manager = NlsBleManager.getInstance()

        if (TextUtils.isEmpty(id)) {
            val connections: Map<String, Connection> = manager.connections
            if (connections.isNotEmpty()) {
                for (connection in connections.values) {
                    if (!TextUtils.isEmpty(command)) {
                        connection.sendNlsCmd(command)
                    }
                }
            }
        } else {
            val connections: Map<String, Connection> = manager.connections
            if (connections.isNotEmpty()) {
                for (connection in connections.values) {
                    var address: String? = null
                    if (connection != null && connection.device != null) {
                        val bleDevice: NlsBleDevice? = connection.device
                        address = bleDevice?.address
                    }
                    // The match is case-sensitive, so an id whose letters differ in case from the
                    // device address selects no connection; connections with no device or no
                    // address are skipped.
                    if (!TextUtils.isEmpty(address) && address?.equals(id, ignoreCase = false) == true) {
                        if (!TextUtils.isEmpty(command)) {
                            connection.sendNlsCmd(command)
                        }
                    }
                }
            }
        }
    }
}
