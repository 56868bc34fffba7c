/*
 * Defines the Room row kept in table tb_device, one row per device, which the mapping functions
 * convert to and from the Device model.
 */
package com.elmeno.ncomgateway.core.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The primary key is address, not id, so id is a plain column that need not be unique.
 */
@Entity(tableName = "tb_device")
data class DeviceEntity(
    @ColumnInfo(name = "id") val id: Int,
    @PrimaryKey @ColumnInfo(name = "address") var address: String,
    @ColumnInfo(name = "deviceName") var deviceName: String,
    @ColumnInfo(name = "alias") var alias: String?,
    @ColumnInfo(name = "connection_state") var connectionState: Int,
    @ColumnInfo(name = "bondState") var bondState: Int,
    @ColumnInfo(name = "serial_number") var serialNumber: String,
    @ColumnInfo(name = "batteryLevel") var batteryLevel: Int,
)
