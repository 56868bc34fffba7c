/*
 * Reads and toggles one scanner setting over the BLE connection of a single device and mirrors it
 * in checkBoxState. initData must run first to look up the connection; if none exists, both
 * commands silently do nothing. The query sends "PACKAG*" and treats a reply ending in "PACKAG2"
 * as enabled. The toggle sends "PACKAG2" or "PACKAG0" depending on the current checkbox value.
 */
package com.elmeno.ncomgateway.feature.device.manage.viewmodel

import androidx.lifecycle.MutableLiveData
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.connect.Connection
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.entity.CheckBoxState
import com.elmeno.ncomgateway.feature.device.manage.contract.DeviceConfigContract

class DeviceConfigViewModel : DeviceConfigContract.ViewModel() {
    private var bleManager: NlsBleManager
    var connection: Connection? = null
    /**
     * Starts with a non-null default state, which the non-null assertion in
     * toggleSymbologyIdEnable relies on.
     */
    val checkBoxState = MutableLiveData(CheckBoxState())

    init {
        bleManager = NlsBleManager.getInstance()
    }

    override fun initData(address: String?) {
        connection = bleManager.getConnection(address)
        if (connection == null) {
            // The failure is only logged; connection stays null and later commands are skipped.
            NLogUtil.e("存在设备connection未生成 address: $address")
        }
    }

    override fun querySymbologyIdEnable() {
        launch {
            connection?.apply {
                val result = sendNlsCmdBlocking("PACKAG*")
                NLogUtil.i("querySymbologyIdEnable status: ${result.code}, result: ${result.result}")
                if (result.retSucceed()) {
                    // Only the suffix is checked, so any reply ending in "PACKAG2" counts as
                    // enabled and every other successful reply as disabled.
                    val isSet = result.result.endsWith("PACKAG2")
                    // copy keeps the other CheckBoxState fields and changes only isChecked.
                    // postValue can be called from any thread.
                    checkBoxState.postValue(
                        checkBoxState.value?.copy(
                            isChecked = isSet
                        )
                    )
                }
            }
        }
    }

    override fun toggleSymbologyIdEnable() {
        launch {
            connection?.apply {
                // The request is the inverse of the current state: if it is checked (true), enable
                // is false and "PACKAG0" is sent.
                val enable = !checkBoxState.value?.isChecked!!
                val result = sendNlsCmdBlocking(
                    if (enable) "PACKAG2" else "PACKAG0"
                )
                NLogUtil.i("setSymbologyIdEnable enable: $enable, status: ${result.code}, result: ${result.result}")
                if (result.retSucceed()) {
                    checkBoxState.postValue(
                        checkBoxState.value?.copy(
                            isChecked = enable
                        )
                    )
                } else {
                    // On failure, the posted value equals the state read before sending, so
                    // observers are pushed back to the unchanged setting.
                    checkBoxState.postValue(
                        checkBoxState.value?.copy(
                            isChecked = !enable
                        )
                    )
                }
            }
        }
    }
}
