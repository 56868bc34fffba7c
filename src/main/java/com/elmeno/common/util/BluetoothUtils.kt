/*
 * Reads and writes a Bluetooth device's alias through the public API where the release has it, and
 * through reflection before that.
 */
package com.elmeno.common.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.os.Build

/**
 * The user-given alias of a paired Bluetooth device.
 */
@SuppressLint("MissingPermission")
object BluetoothUtils {

    fun getAliasName(device: BluetoothDevice?): String? {
        device ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            device.alias
        } else {
            device.javaClass.getMethod("getAliasName").invoke(device) as String?
        }
    }

    fun setAliasName(device: BluetoothDevice, name: String) {
        // Writing switches at API 31, one release later than reading at API 30, so on API 30 the
        // write still goes through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            device.setAlias(name)
        } else {
            device.javaClass.getMethod("setAlias", String::class.java).invoke(device, name)
        }
    }
}
