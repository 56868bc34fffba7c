package com.elmeno.ncomgateway.core.manager

import android.content.Context
import android.content.Intent

/**
 * A null context skips the send silently, and no error is reported.
 */
object AppBroadcastManager {
    /**
     * 发送接收命令结果广播
     *
     * 此方法用于发送一个特定的广播，告知其他组件或服务某个命令的执行结果。广播中包含设备地址、命令、状态和结果。
     * @param address 设备地址，用于标识目标设备
     * @param cmd 命令字符串，表示要执行的命令
     * @param status 命令执行的状态，默认为0，具体状态含义需根据实现定义
     * @param result 命令执行的结果，可以为空，表示没有具体结果或结果未知
     */
    fun sendReceiveCmdResultBroadcast(
        context: Context?,
        address: String?,
        cmd: String?,
        status: Int = 0,
        result: String? = null
    ) {
        // 创建广播意图，指定广播动作为接收命令结果
        val intent = Intent("com.elmeno.nhub.action.RECEIVE_CMD_RESULT")

        // 将设备地址放入广播意图中
        intent.putExtra("DEVICE_ADDRESS", address)

        // 将命令放入广播意图中
        intent.putExtra("CMD", cmd)

        // 将命令执行状态放入广播意图中
        intent.putExtra("STATUS", status)

        // 如果结果不为空，则将结果放入广播意图中
        if (result != null) {
            // RESULT is left out when null, so receivers must treat a missing extra as no result
            // rather than an empty string.
            intent.putExtra("RESULT", result)
        }

        // 发送广播
        context?.sendBroadcast(intent)
    }
}
