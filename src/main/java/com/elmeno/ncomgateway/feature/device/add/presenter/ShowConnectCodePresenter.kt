/*
 * Saves a scanned BLE device to the app's device repository, then asks that device's connection
 * for the product serial number and writes it onto the same device record once the query succeeds.
 */
package com.elmeno.ncomgateway.feature.device.add.presenter

import com.elmeno.base.publico.art.mvp.NlsBasePresenter
import com.elmeno.ble.NlsBleDevice
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.core.common.CoreApp
import com.elmeno.ncomgateway.core.model.entity.asDevice
import com.elmeno.ncomgateway.feature.device.add.contract.ShowConnectCodeContract
import com.elmeno.ncomgateway.feature.device.add.contract.ShowConnectCodeContract.Model
import com.elmeno.ncomgateway.feature.device.add.contract.ShowConnectCodeContract.View

class ShowConnectCodePresenter(model: Model, rootView: View) :
    NlsBasePresenter<Model, View>(
        model, rootView
    ), ShowConnectCodeContract.Presenter {
    override fun addDevice(bleDevice: NlsBleDevice) {
        bleDevice.asDevice().let { device ->
            CoreApp.instance.deviceRepository.addDevice(device)
            // The device is stored before the query, so if no connection exists for its address
            // (null) or the query fails, it stays stored without a serial number.
            NlsBleManager.getInstance().getConnection(device.address)
                ?.queryProductSerialNumber { _, nlsResult ->
                    if (nlsResult.retSucceed()) {
                        NLogUtil.i("addDevice queryProductSerialNumber sn: " + nlsResult.result as String)
                        device.serialNumber = nlsResult.result
                        CoreApp.instance.deviceRepository.updateDevice(device)
                    }
                }
        }
    }
}
