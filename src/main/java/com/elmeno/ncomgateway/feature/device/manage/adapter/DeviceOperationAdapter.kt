/*
 * Shows each DeviceOperationItem as a row with the text of its strId resource. The given list is
 * copied into a mutable list for the base adapter.
 */
package com.elmeno.ncomgateway.feature.device.manage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.feature.device.manage.entity.DeviceOperationItem

class DeviceOperationAdapter(data: List<DeviceOperationItem>) :
    BaseQuickAdapter<DeviceOperationItem, BaseViewHolder>(
        R.layout.dm_item_device_operation, data.toMutableList()
    ) {
    override fun convert(helper: BaseViewHolder, item: DeviceOperationItem) {
        helper.setText(R.id.tv_item, item.strId)
    }
}
