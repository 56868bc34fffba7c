/*
 * Pairs an operation code with two integer resource ids; the companion constants 1 through 6 name
 * each supported device operation code.
 */
package com.elmeno.ncomgateway.feature.device.manage.entity

data class DeviceOperationItem(var operation: Int, var resId: Int, var strId: Int) {
    companion object {
        const val DEVICE_OPERATION_RE_BOND: Int = 1
        const val DEVICE_OPERATION_RENAME: Int = 2
        const val DEVICE_OPERATION_DELETE: Int = 3
        const val DEVICE_OPERATION_SEND_CMD: Int = 4
        const val DEVICE_OPERATION_FIND_DEVICE: Int = 5
        const val DEVICE_OPERATION_DEVICE_CONFIG: Int = 6
    }
}
