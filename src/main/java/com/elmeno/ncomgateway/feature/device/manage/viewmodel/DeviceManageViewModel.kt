/*
 * Keeps the stored device records in step with live BLE events and builds each device's action
 * menu. handleConnectStateChange copies the connection and bond state into the repository record.
 * On connect it also reads the serial number and starts a per-address battery Timer; on disconnect
 * that timer is cancelled. Battery levels from an immediate query, from timer ticks and from
 * pushed changes are written only when they differ from the stored level. batteryTimerMap holds at
 * most one Timer per address.
 */
package com.elmeno.ncomgateway.feature.device.manage.viewmodel

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import androidx.lifecycle.LiveData
import com.elmeno.base.publico.art.mvvm.BaseViewModel
import com.elmeno.ble.NlsBleDevice
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.NlsResult
import com.elmeno.ble.observer.NlsCmdEvent
import com.elmeno.ble.util.NBluetoothUtil
import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.core.data.repository.DeviceRepository
import com.elmeno.ncomgateway.core.model.entity.Device
import com.elmeno.ncomgateway.feature.device.manage.entity.DeviceOperationItem
import java.util.Timer
import java.util.TimerTask

class DeviceManageViewModel(private val repository: DeviceRepository) : BaseViewModel() {
    var devicesLiveData: LiveData<List<Device>> = repository.getDevices()

    /**
     * Keyed by device address; an entry means battery polling is running for that device.
     */
    var batteryTimerMap = HashMap<String, Timer>()

    fun deleteDevice(address: String?) {
        if (address != null) {
            repository.deleteDevice(address)
        }
    }

    fun handleConnectStateChange(bleDevice: NlsBleDevice?) {
        if (bleDevice != null) {
            val address = bleDevice.address
            // Only devices already in the repository are updated, but the timer handling below
            // still runs for unknown addresses.
            getDevice(address)?.let {
                // Bond state is reduced to BONDED or NONE, so a device that is still bonding is
                // stored as NONE.
                val bondState: Int = if (NBluetoothUtil.checkDeviceHasBond(it.address)) {
                    BluetoothDevice.BOND_BONDED
                } else {
                    BluetoothDevice.BOND_NONE
                }
                // Writes only when either state actually changed, avoiding redundant repository
                // updates.
                if (it.connectionState != bleDevice.connectionState || it.bondState != bondState) {
                    it.connectionState = bleDevice.connectionState
                    it.bondState = bondState
                    updateDevice(it)
                }
            }
            // Intermediate states such as connecting or disconnecting leave the timers untouched.
            when (bleDevice.connectionState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    autoUpdateSerialNumber(bleDevice.address)
                    addUpdateBatteryTimer(bleDevice.address)
                }

                BluetoothProfile.STATE_DISCONNECTED -> removeUpdateBatteryTimer(bleDevice.address)
            }
        }
    }

    private fun getDevice(address: String): Device? {
        return repository.getDevice(address)
    }

    private fun updateDevice(device: Device?) {
        if (device != null) {
            repository.updateDevice(device)
        }
    }

    private fun autoUpdateSerialNumber(address: String) {
        NlsBleManager.getInstance().getConnection(address)?.queryProductSerialNumber { _, nlsResult ->
            if (nlsResult.retSucceed()) {
                NLogUtil.i("autoUpdateSerialNumber sn: ${nlsResult.result}")
                // Runs inside the asynchronous callback and re-reads the record, so the latest
                // stored device is updated.
                getDevice(address)?.let {
                    if (it.serialNumber != nlsResult.result) {
                        it.serialNumber = nlsResult.result
                        updateDevice(it)
                    }
                }
            }
        }
    }

    private fun addUpdateBatteryTimer(address: String) {
        // Prevents a second timer when a connected event repeats without a disconnect in between.
        if (!batteryTimerMap.containsKey(address)) {
            // Immediate read, so a level appears before the first timer tick.
            updateBatteryLevelTemp(address)
            val task: TimerTask = object : TimerTask() {
                override fun run() {
                    updateBatteryLevel(address)
                }
            }
            // java.util.Timer runs its tasks on its own background thread, so updateBatteryLevel
            // executes off the main thread.
            val timer = Timer()
            //增加一個延時動作
            val delay = 5500
            val period = 360 * 1000 //每六分鐘執行一次
            // First tick after 5500 ms, then every 360000 ms.
            timer.schedule(task, delay.toLong(), period.toLong())
            NLogUtil.i("addUpdateBatteryTimer address: $address")
            batteryTimerMap[address] = timer
        }
    }

    /**
     * Ignores readings of 999, 11, 50 or 100 and stores any other value that differs from the
     * record, including null. Example: with 80 stored, a reading of 50 is dropped, while 72 is
     * written.
     */
    fun updateBatteryLevelTemp(address: String) {
        val connection = NlsBleManager.getInstance().getConnection(address)
        connection?.innerQueryBatteryLevelByCmd(object : NlsCmdEvent.BatteryLevelObserver {
            override fun onBatteryLevelRead(nlsResult: NlsResult<Int>) {
                if (nlsResult.retSucceed()) {
                    val battery = nlsResult.result
                    NLogUtil.i("updateBatteryLevel battery: $battery")
                    if (battery == null || battery != 999) {
                        if (battery == null || battery != 11) {
                            if (battery == null || battery != 50) {
                                if (battery == null || battery != 100) {

                                    val device = getDevice(address)
                                    if (device != null) {
                                        if (battery == null || device.batteryLevel != battery) {
                                            device.batteryLevel = battery
                                            updateDevice(device)
                                        }
                                    }
                                }
                            }
                        }
                    }


                }
            }

            override fun onBatteryLevelRead(bleDevice: NlsBleDevice, nlsResult: NlsResult<Int>) {}
        })
    }

    fun updateBatteryLevel(address: String) {
        val connection = NlsBleManager.getInstance().getConnection(address)
        connection?.innerQueryBatteryLevelByCmd(object : NlsCmdEvent.BatteryLevelObserver {
            override fun onBatteryLevelRead(nlsResult: NlsResult<Int>) {
                if (nlsResult.retSucceed()) {
                    val battery = nlsResult.result
                    NLogUtil.i("updateBatteryLevel battery: $battery")
                    // Unlike updateBatteryLevelTemp, only 999 is skipped here, so 11, 50 and 100
                    // are stored.
                    if (battery != null && battery == 999) {
                        return
                    }
                    getDevice(address)?.let {
                        if (battery == null || it.batteryLevel != battery) {
                            it.batteryLevel = battery
                            updateDevice(it)
                        }
                    }
                }
            }

            override fun onBatteryLevelRead(bleDevice: NlsBleDevice, nlsResult: NlsResult<Int>) {}
        })
    }

    private fun removeUpdateBatteryTimer(address: String) {
        // Removing before cancelling is harmless when no timer exists, because timer is then null.
        val timer = batteryTimerMap.remove(address)
        NLogUtil.i("removeUpdateBatteryTimer address: $address")
        timer?.cancel()
    }

    override fun onCleared() {
        // Cancelling every timer keeps no Timer thread polling after the view model is gone.
        batteryTimerMap.values.forEach { it.cancel() }
        batteryTimerMap.clear()
        super.onCleared()
    }

    fun handleBatteryLevelChange(bleDevice: NlsBleDevice?, batteryLevel: Int) {
        if (bleDevice != null) {
            val address = bleDevice.address
            getDevice(address)?.let {
                // The pushed level is written only when it differs from the stored one.
                if (batteryLevel != it.batteryLevel) {
                    it.batteryLevel = batteryLevel
                    updateDevice(it)
                }
            }
        }
    }

    /**
     * Unbonded devices get the re-scan item and bonded ones get rename. Config, send-command and
     * find are added only while connected, and delete is always last. Example: a bonded, connected
     * device gives items with first arguments 2, 6, 4, 5, 3; an unbonded, disconnected one gives
     * 1, 3.
     */
    fun getDeviceOperationItems(device: Device): List<DeviceOperationItem> {
        val operationList = ArrayList<DeviceOperationItem>()
        if (!NBluetoothUtil.checkDeviceHasBond(device.address)) {
            operationList.add(DeviceOperationItem(1, 0, R.string.dm_re_scan_to_connect))
        }else{
            operationList.add(DeviceOperationItem(2, 0, R.string.dm_rename))
        }
        val deviceOperationItem = DeviceOperationItem(6, 0, R.string.dm_device_config)
        val deviceOperationItem2 = DeviceOperationItem(4, 0, R.string.dm_send_cmd)
        val deviceOperationItem3 = DeviceOperationItem(5, 0, R.string.dm_find_device)
        val deviceOperationItem4 = DeviceOperationItem(3, 0, R.string.dm_delete_device)
        if (device.isConnected) {
            operationList.add(deviceOperationItem)
            operationList.add(deviceOperationItem2)
            operationList.add(deviceOperationItem3)
        }
        operationList.add(deviceOperationItem4)
        return operationList
    }

    fun disconnect(address: String) {
        // The connection comes from the repository; if it has none, nothing happens.
        val connection = repository.getConnection(address)
        connection?.disconnect()
    }

    fun setAlias(device: Device, newName: String) {
        repository.setAlias(device, newName)
    }

    fun deleteDevices(list: List<Device>) {
        list.forEach {
            deleteDevice(it.address)
        }
        // One message is shown after the whole list, even if it was empty.
        showMessage(R.string.publico_delete_succeed)
    }
}
