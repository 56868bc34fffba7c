/*
 * Maps an NlsBleDevice into the app's Device model, taking the alias from BluetoothUtils through
 * getAliasName.
 */
@file:JvmName("DeviceKt")

package com.elmeno.ncomgateway.core.model.entity

import android.bluetooth.BluetoothDevice

import com.elmeno.ble.NlsBleDevice
import com.elmeno.ble.util.NBluetoothUtil
import com.elmeno.common.util.BluetoothUtils

/**
 * 将NlsBleDevice转换为Device
 *
 */
fun NlsBleDevice.asDevice(): Device {
    // id, serialNumber and batteryLevel are fixed placeholders not read from the device; bond
    // state is only ever BONDED or NONE, never BONDING.
    return Device(
        id = 0,
        address = this.address,
        deviceName = this.originDevice?.name ?: "",
        alias = this.getAliasName(),
        connectionState = this.connectionState,
        bondState = if (NBluetoothUtil.checkDeviceHasBond(this.address)) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE,
        serialNumber = "",
        batteryLevel = -1
    )
}

/**
 * 获取设备的别名, 无则返回空字符串
 */
fun NlsBleDevice.getAliasName(): String {
    // A null alias becomes an empty string, which Device.aliasOrDeviceName then treats as no
    // alias.
    return BluetoothUtils.getAliasName(this.originDevice)?: ""
}
