/*
 * Exercises DeviceRepository against a new in-memory Room database for each test, with the remote
 * data source built on the NlsBleManager singleton. One test adds two devices, updates one,
 * re-adds the other with a serial number and deletes by address, checking the stored rows after
 * each step.
 */
package com.elmeno.ncomgateway.core.data.repository

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import androidx.room.Room
import com.elmeno.ble.NlsBleManager
import com.elmeno.ncomgateway.core.database.AppDatabase
import com.elmeno.ncomgateway.core.model.entity.Device
import com.elmeno.ncomgateway.core.remote.DeviceRemoteDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceRepositoryTest {
    private lateinit var db: AppDatabase
    private lateinit var repository: DeviceRepository

    @Before
    fun setUp() {
        // allowMainThreadQueries lets the repository's blocking calls run on the test thread,
        // which Room refuses by default.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        repository = DeviceRepository(db.deviceDao(), DeviceRemoteDataSource(NlsBleManager.getInstance()))
    }

    @After
    fun tearDown() {
        // Closing drops the in-memory database, so the next test starts with no rows.
        db.close()
    }

    /**
     * Every device is built with id 0, disconnected and bonded, and with an empty serial number
     * unless one is given, so rows can only be told apart by address.
     */
    private fun device(address: String, serialNumber: String = "") = Device(
        0, address, "BS80", null, BluetoothProfile.STATE_DISCONNECTED, BluetoothDevice.BOND_BONDED, serialNumber, -1
    )

    @Test
    fun addUpdateDeleteByAddress() {
        repository.addDevice(device("AA:BB:CC:DD:EE:01"))
        repository.addDevice(device("AA:BB:CC:DD:EE:02"))
        // As after pairing: the device, as added (id 0), is updated with its serial number.
        repository.updateDevice(device("AA:BB:CC:DD:EE:01", "SN001"))
        assertEquals("SN001", repository.getDevice("AA:BB:CC:DD:EE:01")!!.serialNumber)

        // Adding a stored address again replaces its row.
        repository.addDevice(device("AA:BB:CC:DD:EE:02", "SN002"))
        // The list is sorted so the check does not depend on row order; two entries rather than
        // three show that the second add replaced the stored row.
        assertEquals(listOf("SN001", "SN002"), repository.getDeviceList().map { it.serialNumber }.sorted())

        repository.deleteDevice("AA:BB:CC:DD:EE:01")
        // Only the second address remains, and getDevice then gives null for the deleted one.
        assertEquals(listOf("AA:BB:CC:DD:EE:02"), repository.getDeviceList().map { it.address })
        assertEquals(null, repository.getDevice("AA:BB:CC:DD:EE:01"))
    }
}
