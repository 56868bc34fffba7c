/*
 * Holds one wireless serial device's Bluetooth address, names, connection and bond states, serial
 * number and battery level in a mutable data class, and derives a display name and a connected
 * flag from those fields on every read.
 */
package com.elmeno.ncomgateway.core.model.entity

import android.bluetooth.BluetoothProfile

/**
 * 表示无线串口设备
 *
 */
data class Device(
    val id: Int,
    /**
     * 远程蓝牙设备地址
     */
    var address: String,
    var deviceName: String,
    var alias: String?,
    /**
     * 连接状态
     */
    var connectionState: Int,
    /**
     * 绑定状态, [BluetoothDevice.BOND_BONDED], [BluetoothDevice.BOND_NONE], [BluetoothDevice.BOND_BONDING]
     */
    var bondState: Int,
    /**
     * 序列号
     */
    var serialNumber: String,
    /**
     * 设备电量
     */
    var batteryLevel: Int
) {
    /**
     * 获取设备的别名
     *
     * 若设备别名不为空, 则返回别名, 否则返回设备Name
     */
    val aliasOrDeviceName: String
        get() {
            // A null alias and an empty alias both fall back to deviceName.
            return if (alias.isNullOrEmpty()) {
                deviceName
            } else {
                // The assertion holds because isNullOrEmpty returned false, which rules out null.
                alias!!
            }
        }

    /**
     * 是否已经连接
     */
    val isConnected: Boolean
        get() = BluetoothProfile.STATE_CONNECTED == connectionState
}
