/*
 * Sends one scan result to a configured HTTP endpoint and passes the reply to NlsIpCommandHelper.
 * sendScanData reads the method, path and field names from SettingsPreferenceManager on the
 * calling thread and builds a parameter map. It then launches a GlobalScope coroutine that sends
 * the request on the IO dispatcher and handles the reply on Main. The call returns before the
 * request finishes, and errors are logged, not rethrown.
 */
package com.elmeno.ncomgateway.core.sdk.http

import com.elmeno.ble.NlsBleDevice
import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.core.common.AppStateHelper
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.core.model.entity.getAliasName
import com.elmeno.ncomgateway.core.newland.entity.NlsIpCommand
import com.elmeno.ncomgateway.core.newland.helper.NlsIpCommandHelper
import com.elmeno.scanner.entity.NlsScanResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object HttpManager {

    fun sendScanData(scanResult: NlsScanResult, bleDevice: NlsBleDevice, serialNumber: String){
        val requestMethod = SettingsPreferenceManager.httpOutputRequestMethod
        // Trims one "?" and then one "/": "api/scan/?" becomes "api/scan"; "api/?/" stays "api/?"
        // because the "?" check runs first.
        val correctRequestPathParam = getCorrectRequestPathParam()

        val dataFormatBarcodeField = SettingsPreferenceManager.dataFormatBarcodeField
        val dataFormatDeviceNameField = SettingsPreferenceManager.dataFormatDeviceNameField
        val dataFormatDeviceAddressField = SettingsPreferenceManager.dataFormatDeviceAddressField
        val dataFormatSerialNumberField = SettingsPreferenceManager.dataFormatSerialNumberField
        val dataFormatBarcodeTypeField = SettingsPreferenceManager.dataFormatBarcodeTypeField
        val dataFormatBarcodeTypeNameField = SettingsPreferenceManager.dataFormatBarcodeTypeNameField

        // Keys are user-configured field names; if two are set to the same name, the later entry
        // overwrites the earlier one. The barcode type is turned into a string.
        val map = hashMapOf<String, String>(
            dataFormatBarcodeField to scanResult.barcode,
            dataFormatDeviceNameField to bleDevice.getAliasName(),
            dataFormatDeviceAddressField to bleDevice.address,
            dataFormatSerialNumberField to serialNumber,
            dataFormatBarcodeTypeField to "${scanResult.barcodeType}",
            dataFormatBarcodeTypeNameField to scanResult.barcodeTypeName,
        )

        NLogUtil.i("HttpManager sendScanData requestMethod: $requestMethod, getCorrectRequestPathParam: ${correctRequestPathParam}")

        // All values were captured above, so settings changed after this call do not affect this
        // request.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = withContext(Dispatchers.IO) {
                    // GET sends the map as query parameters; any other method sends it as
                    // form-encoded POST fields.
                    val ret: NlsIpCommand? = if (AppStateHelper.isHttpGetRequest(requestMethod)) {
                        // If httpOutputApi is null, no request is made and ret is null.
                        RetrofitClient.httpOutputApi.run {
                            this?.sendScanDataByGet(correctRequestPathParam, map)
                        }
                    } else {
                        RetrofitClient.httpOutputApi.run {
                            this?.sendScanDataByPost(correctRequestPathParam, map)
                        }
                    }
                    NLogUtil.i("sendScanData result: ${ret.toString()}")
                    return@withContext ret
                }
                // 处理 result
                NlsIpCommandHelper.sendIpCommand(result)
            } catch (e: Exception) {
                // Network, HTTP and parsing failures from the IO block land here and are only
                // logged.
                NLogUtil.e("sendScanData failed! e: ${e.message}")
            }
        }
    }

    /**
     * 去掉请求路径末尾的 "?" 和 "/"
     */
    private fun getCorrectRequestPathParam(): String {
        return SettingsPreferenceManager.httpOutputRequestPathParam.removeSuffix("?").removeSuffix("/")
    }

}
