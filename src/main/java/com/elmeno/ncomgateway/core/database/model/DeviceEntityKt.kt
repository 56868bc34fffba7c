/*
 * Converts between the DeviceEntity row and the Device model by copying all eight fields one to
 * one, so a field added to either type must be added to both functions.
 */
@file:JvmName("DeviceEntityKt")

package com.elmeno.ncomgateway.core.database.model

import com.elmeno.ncomgateway.core.model.entity.Device

fun DeviceEntity.asExternalModel(): Device = Device(
    id = this.id,
    address = this.address,
    deviceName = this.deviceName,
    alias = this.alias,
    connectionState = this.connectionState,
    bondState = this.bondState,
    serialNumber = this.serialNumber,
    batteryLevel = this.batteryLevel
)

/**
 * No field is changed or checked, so a round trip returns equal values.
 */
fun Device.asEntity(): DeviceEntity = DeviceEntity (
    id = this.id,
    address = this.address,
    deviceName = this.deviceName,
    alias = this.alias,
    connectionState = this.connectionState,
    bondState = this.bondState,
    serialNumber = this.serialNumber,
    batteryLevel = this.batteryLevel
)
