/*
 * Beeps and vibrates a connected device on a background thread, repeating up to sixteen rounds,
 * then dismisses the dialog. The volatile findEnable flag, set by startFindDevice and cleared by
 * stopFindDevice, ends the loop early.
 */
package com.elmeno.ncomgateway.feature.device.manage.viewmodel

import com.elmeno.base.publico.art.mvvm.BaseDialogViewModel
import com.elmeno.ble.thread.NThreadPool
import com.elmeno.ncomgateway.app.ExportApp

class FindDeviceViewModel : BaseDialogViewModel() {

    @Volatile
    var findEnable = false

    fun startFindDevice(address: String) {
        findEnable = true
        val connection = ExportApp.getInstance().deviceRepository.getConnection(address)
        NThreadPool.getInstance().defaultExecutor.execute {
            for (i in 0 until 16) {
                // The flag is read only at the start of each round. A null connection still runs
                // every round, sleeping about 19.2 seconds in total (16 × 1.2 s).
                if (!findEnable) break
                connection?.beepAndVibrate(5 * 1000, 1000L, 20, 1000L)
                Thread.sleep(1200L)
            }
            dismissDialog()
        }
    }

    fun stopFindDevice() {
        findEnable = false
        dismissDialog()
    }
}
