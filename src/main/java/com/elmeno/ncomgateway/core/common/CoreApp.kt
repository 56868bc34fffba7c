/*
 * Base Application that, on creation, opens the device DAO, sets up the Bluetooth SDK and the UDP
 * and profile managers, and builds the device repository. The companion object gives static access
 * to the running instance by casting App.instance. The DAO must be set before initSdk runs,
 * because the Bluetooth setup reads the stored device addresses through it and passes them to the
 * SDK's init.
 */
package com.elmeno.ncomgateway.core.common

import android.app.Application

import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.NlsReportHelper
import com.elmeno.ble.common.NlsBleConfig
import com.elmeno.ble.common.SdkConfig
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.base.App
import com.elmeno.ncomgateway.core.data.repository.DeviceRepository
import com.elmeno.ncomgateway.core.database.AppDatabase
import com.elmeno.ncomgateway.core.database.dao.DeviceDao
import com.elmeno.ncomgateway.core.manager.ProfileManager
import com.elmeno.ncomgateway.core.remote.DeviceRemoteDataSource
import com.elmeno.ncomgateway.core.sdk.udp.UdpManager

abstract class CoreApp : App() {
    companion object {
        val context: Application
            get() {
                return instance
            }
        val instance: CoreApp
            get() {
                // Throws a NullPointerException if App.instance is null or is not a CoreApp.
                return (App.instance as? CoreApp)!!
            }
    }

    lateinit var deviceDao: DeviceDao

    lateinit var deviceRepository: DeviceRepository

    override fun onCreate() {
        super.onCreate()
        NLogUtil.i("CoreApp onCreate")

        deviceDao = AppDatabase.get(this).deviceDao()

        initSdk()
        deviceRepository = DeviceRepository(
            deviceDao = deviceDao,
            deviceRemote = DeviceRemoteDataSource(
                NlsBleManager.getInstance()
            )
        )
    }

    fun initSdk() {
        // A failure in the Bluetooth setup is logged and swallowed, so the UDP and profile
        // managers are still initialised.
        try {
            initNlsBleSdk()
        } catch (e: Exception) {
            NLogUtil.e("initNlsBleSdk e: ${e.message}")
        }
        UdpManager.init(this)
        ProfileManager.init(this)
    }

    fun initNlsBleSdk() {
        SdkConfig.needCreateAliveService = true
        NlsReportHelper.getInstance().init(this)
        NlsReportHelper.getInstance().setSaveLogEnable(true)

        val nlsBleConfig = NlsBleConfig.Builder()
            .setSupportMultiConnect(true)
            .build()
        val addressList = getDeviceAddressListFromDb(deviceDao) ?: arrayListOf()
        NlsBleManager.getInstance().init(this, nlsBleConfig, addressList)
    }


    fun getDeviceAddressListFromDb(deviceDao: DeviceDao): List<String> {
        val list = deviceDao.getDeviceEntityList()
        NLogUtil.i("list size： ${list.size}")
        // Only the address of each stored device is kept, and an empty table yields an empty list.
        val addressList = list.map { deviceEntity ->
            deviceEntity.address
        }
        return addressList
    }

}
