/*
 * Room data-access interface for tb_device rows matched by address. getDeviceEntities returns
 * LiveData that Room re-queries whenever the table changes, with higher connection_state values
 * first. The other methods run synchronously on the calling thread.
 */
package com.elmeno.ncomgateway.core.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.elmeno.ncomgateway.core.database.model.DeviceEntity

@Dao
interface DeviceDao {
    @Query("SELECT * FROM tb_device ORDER BY connection_state DESC")
    fun getDeviceEntities(): LiveData<List<DeviceEntity>>

    @Query("SELECT * FROM tb_device WHERE address = :address")
    fun getDeviceEntity(address: String): DeviceEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDevices(entities: List<DeviceEntity>):List<Long>

    /**
     * Rows are matched by primary key; an entity with no stored row changes nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDevices(entities: List<DeviceEntity>)

    @Query("DELETE FROM tb_device WHERE address in (:addresses)")
    fun deleteDevices(addresses: List<String>)

    @Query("SELECT * FROM tb_device")
    fun getDeviceEntityList(): List<DeviceEntity>
}
