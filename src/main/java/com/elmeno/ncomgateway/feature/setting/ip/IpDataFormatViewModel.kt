/*
 * Stores the values confirmed in the IP data format dialog into SettingsPreferenceManager, one
 * property per argument. Trimming and the required-field checks happen in the dialog before this
 * call; here each argument is written exactly as given.
 */
package com.elmeno.ncomgateway.feature.setting.ip

import com.elmeno.base.publico.art.mvvm.BaseViewModel
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager

class IpDataFormatViewModel : BaseViewModel() {

    /**
     * Ten of the parameters are Strings, so swapping two arguments at the call site still
     * compiles. The dialog's argument order must match this list.
     */
    fun saveIpDataFormatParam(usePacketHeader: Boolean, prefix: String, suffix: String,
                              barcodeField: String, deviceNameField: String, deviceAddressField: String,
                              serialNumberField: String, barcodeTypeField: String, barcodeTypeNameField: String,
                              fieldAssignor: String, fieldSeparator: String) {
        // Written even when the switch was hidden outside TCP mode, in which case it carries the
        // previously stored value.
        SettingsPreferenceManager.isIpDataFormatUsePacketHeader = usePacketHeader
        SettingsPreferenceManager.dataFormatPrefix = prefix
        SettingsPreferenceManager.dataFormatSuffix = suffix
        SettingsPreferenceManager.dataFormatBarcodeField = barcodeField
        SettingsPreferenceManager.dataFormatDeviceNameField = deviceNameField
        SettingsPreferenceManager.dataFormatDeviceAddressField = deviceAddressField
        SettingsPreferenceManager.dataFormatSerialNumberField = serialNumberField
        SettingsPreferenceManager.dataFormatBarcodeTypeField = barcodeTypeField
        SettingsPreferenceManager.dataFormatBarcodeTypeNameField = barcodeTypeNameField
        SettingsPreferenceManager.dataFormatFieldAssignor = fieldAssignor
        SettingsPreferenceManager.dataFormatFieldSeparator = fieldSeparator
    }
}
