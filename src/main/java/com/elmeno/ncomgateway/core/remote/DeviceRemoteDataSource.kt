/*
 * Wraps an NlsBleManager to list, remove and look up BLE connections by address, converting each
 * connection's device to the app's Device model. setAlias instead goes through the system
 * Bluetooth adapter, renaming a bonded device, and only logs failures.
 */
package com.elmeno.ncomgateway.core.remote

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.connect.Connection
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.util.BluetoothUtils
import com.elmeno.ncomgateway.core.model.entity.Device
import com.elmeno.ncomgateway.core.model.entity.asDevice

class DeviceRemoteDataSource(
    private val bleManager: NlsBleManager,
) {


    fun getDevices(): List<Device?> {
        // Each pair's second element may be null; a null connection or device gives a null entry
        // rather than being dropped, so the list has one entry per connection.
        return bleManager.connections.toList().map { it.second?.device?.asDevice() }
    }

    fun deleteDevice(address: String) {
        bleManager.removeDevice(address)
    }

    fun getConnection(address: String): Connection? {
        return bleManager.getConnection(address)
    }

    /**
     * 修改名称（昵称）
     */
    fun setAlias(device: Device, newName: String) {
        try {
            // getDefaultAdapter returns null on hardware without Bluetooth; the bondedDevices
            // access below then throws and is caught.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            var bluetoothDevice: BluetoothDevice? = null
            // 获取已经配对的蓝牙设备
            val devices: Set<BluetoothDevice> = bluetoothAdapter.bondedDevices
            //遍历，查找蓝牙设备
            for (bondedDevice in devices) {
                // Addresses are compared by exact string equality, so letter case must match.
                if (device.address == bondedDevice.address) {
                    bluetoothDevice = bondedDevice
                    break
                }
            }
            // If no bonded device matches, nothing is renamed and nothing is logged.
            bluetoothDevice?.let { blueDev ->
                NLogUtil.dTag("TAG21","findDevice start name: ${blueDev.name}")
                NLogUtil.dTag("TAG21","findDevice start aliasName: ${BluetoothUtils.getAliasName(blueDev)}")
                BluetoothUtils.setAliasName(blueDev, newName)
                NLogUtil.dTag("TAG21","findDevice rename aliasName: ${BluetoothUtils.getAliasName(blueDev)}")
            }
        } catch (e: Exception) {
            // The caller gets no sign of failure; the error is only logged.
            NLogUtil.e("setAlias error! msg: ${e.message}",)
        }
    }


}
