package com.elmeno.ncomgateway.feature.device.manage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elmeno.ncomgateway.R

/**
 * Lists the data received from a device, one text row per reply.
 */
class ReceiveDataAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.dm_item_receive_data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_item, item)
    }
}
