/*
 * Supplies the device DAO from a given AppDatabase for manual dependency wiring.
 */
package com.elmeno.ncomgateway.core.database.di

import com.elmeno.ncomgateway.core.database.AppDatabase
import com.elmeno.ncomgateway.core.database.dao.DeviceDao

object DaosModule {
    fun providesDeviceDao(database: AppDatabase): DeviceDao = database.deviceDao()
}
