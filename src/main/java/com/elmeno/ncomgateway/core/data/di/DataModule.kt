/*
 * Declares a binding method that takes and returns a DeviceRepository.
 */
package com.elmeno.ncomgateway.core.data.di

import com.elmeno.ncomgateway.core.data.repository.DeviceRepository

interface DataModule {

    fun bindsDeviceRepository(
        repository: DeviceRepository
    ): DeviceRepository
}
