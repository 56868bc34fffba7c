/*
 * Callbacks a device-management screen implements to refresh itself and open configuration.
 */
package com.elmeno.ncomgateway.feature.device.manage.view.fragment

interface IDeviceManageView {

    fun updateProfileView()

    fun jumpToDeviceConfigView(address: String)
}
