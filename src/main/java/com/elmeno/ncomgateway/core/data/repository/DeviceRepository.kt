/*
 * Keeps a local Room table of devices in step with a remote Bluetooth source and exposes it to
 * callers. getDevices first walks the devices the remote reports, copies their connection and bond
 * state (and any non-empty name or alias) onto the matching stored rows, then returns an
 * observable view of the table. Writes convert the domain Device to an entity. deleteDevice and
 * setAlias call the remote first and then change the database. All calls run on the caller's
 * thread.
 */
package com.elmeno.ncomgateway.core.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.elmeno.ble.connect.Connection
import com.elmeno.ncomgateway.core.database.dao.DeviceDao
import com.elmeno.ncomgateway.core.database.model.asEntity
import com.elmeno.ncomgateway.core.database.model.asExternalModel
import com.elmeno.ncomgateway.core.model.entity.Device
import com.elmeno.ncomgateway.core.remote.DeviceRemoteDataSource

class DeviceRepository(
    private val deviceDao: DeviceDao,
    private val deviceRemote: DeviceRemoteDataSource
): IDeviceRepository {
    fun addDevice(device: Device) {
        deviceDao.insertDevices(mutableListOf(device.asEntity()))
    }

    fun getDevices(): LiveData<List<Device>> {
        deviceRemote.getDevices().forEach { device ->
            device?.let {
                // Only devices that already have a row are refreshed; a remote device with no
                // stored row is skipped, not inserted.
                val entity = deviceDao.getDeviceEntity(device.address)
                entity?.let {
                    // A row is written only when connection or bond state differs, so a new name
                    // or alias alone is not saved here.
                    if (entity.connectionState != device.connectionState
                        || entity.bondState != device.bondState) {
                        entity.connectionState = device.connectionState
                        entity.bondState = device.bondState
                        // Empty names and aliases never overwrite stored ones.
                        if (device.deviceName.isNotEmpty()) {
                            entity.deviceName = device.deviceName
                        }
                        device.alias?.let {
                            if (device.alias!!.isNotEmpty()) {
                                entity.alias = device.alias
                            }
                        }
                        deviceDao.updateDevices(arrayListOf(entity))
                    }
                }
            }
        }
        // The mapped LiveData re-emits on every table change, ordered by the DAO query.
        return Transformations.map(deviceDao.getDeviceEntities()) {
            it.map { entity ->
                entity.asExternalModel()
            }
        }
    }

    fun getDevice(address: String): Device? {
        val entity = deviceDao.getDeviceEntity(address)
        return entity?.asExternalModel()
    }

    fun getDeviceAddressesFromDb(): List<String>? {
        return deviceDao.getDeviceEntities().value?.map {
            it.address
        }
    }

    fun updateDevice(device: Device) {
        deviceDao.updateDevices(arrayListOf(device.asEntity()))
    }

    fun deleteDevice(address: String) {
        deviceRemote.deleteDevice(address)
        deviceDao.deleteDevices(mutableListOf(address))
    }

    fun getConnection(address: String): Connection? {
        return deviceRemote.getConnection(address)
    }

    fun setAlias(device: Device, newName: String) {
        deviceRemote.setAlias(device, newName)

        // The caller's Device instance is changed in place before being written back.
        device.alias = newName
        updateDevice(device)
    }

    /**
     * Synchronous snapshot with no ordering, unlike getDevices.
     */
    fun getDeviceList(): List<Device> {
        return deviceDao.getDeviceEntityList().map {
            it.asExternalModel()
        }
    }
}
