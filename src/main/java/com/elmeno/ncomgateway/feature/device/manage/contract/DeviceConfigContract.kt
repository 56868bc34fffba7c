/*
 * Declares the device configuration view model, which is set up by device address and can query or
 * toggle symbology ID enable.
 */
package com.elmeno.ncomgateway.feature.device.manage.contract

import com.elmeno.base.publico.art.mvvm.BaseViewModel

interface DeviceConfigContract {

    abstract class ViewModel : BaseViewModel() {
        abstract fun initData(deviceAddress: String?)
        abstract fun querySymbologyIdEnable()
        abstract fun toggleSymbologyIdEnable()
    }
}
