package com.elmeno.ncomgateway.core.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "device")
data class DeviceEntity(
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo(name = "address") var address: String,
    @ColumnInfo(name = "deviceName") var deviceName: String,
    @ColumnInfo(name = "alias") var alias: String?,
    @ColumnInfo(name = "connectionState") var connectionState: Int,
    @ColumnInfo(name = "bondState") var bondState: Int,
    @ColumnInfo(name = "serialNumber") var serialNumber: String,
    @ColumnInfo(name = "batteryLevel") var batteryLevel: Int,
)
