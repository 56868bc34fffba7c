/*
 * Binds each MultiSelectItem<Device> to a row showing the name, address, connection or bond state
 * in text and color, and the battery level with an icon. The adapter has two display modes held in
 * showMode: 0 for normal and 1 for edit, where each row shows a checkbox instead of the more icon.
 * Selection lives in each item's isSelected flag. The select and unselect methods change these
 * flags, recount them, tell the listener the count and whether all items are selected, and then
 * redraw the affected rows. changeShowMode switches the mode and redraws every row.
 */
package com.elmeno.ncomgateway.feature.device.manage.adapter

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elmeno.ble.NlsBleManager
import com.elmeno.common.entity.MultiSelectItem
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.core.model.entity.Device

class DeviceListAdapter @JvmOverloads constructor(
    data: MutableList<MultiSelectItem<Device>>? = null
) : BaseQuickAdapter<MultiSelectItem<Device>, BaseViewHolder>(
    R.layout.dm_item_device, data
) {

    // 0：普通模式，1：编辑模式
    var showMode = 0
        private set
    private var isAllSelected = false
    /**
     * Null until setSelectChangeListener is called; until then, selection changes are made but not
     * reported.
     */
    private var selectChangeListener: SelectChangeListener? = null

    /**
     * Counts the selected items on each call rather than keeping a cached count.
     */
    fun isAllSelected(): Boolean {
        return isAllSelected(getSelectedCount())
    }

    private fun getSelectedCount(): Int {
        var count = 0
        for (index in data.indices) {
            if (data[index].isSelected) {
                ++count
            }
        }
        return count
    }

    /**
     * An empty list is never all selected, because a count of 0 fails the first test. For example,
     * 3 of 3 selected gives true and 2 of 3 gives false.
     */
    private fun isAllSelected(selectedCount: Int): Boolean {
        return selectedCount > 0 && selectedCount == data.size
    }

    override fun convert(holder: BaseViewHolder, item: MultiSelectItem<Device>) {
        val device = item.item
        holder.setText(R.id.tv_device_name, device.aliasOrDeviceName)
        holder.setText(R.id.tv_device_address, device.address)

        // An unbonded device shows the no-bond text only while Bluetooth is on; otherwise the text
        // follows the connection state. The color below always follows the connection state, so an
        // unbonded, disconnected device shows no-bond in red.
        val connectionStateTextId = if (device.bondState == BluetoothDevice.BOND_NONE
            && NlsBleManager.getInstance().isBluetoothOpen
        ) {
            R.string.no_bond
        } else {
            when (device.connectionState) {
                BluetoothProfile.STATE_CONNECTING -> R.string.publico_connecting
                BluetoothProfile.STATE_CONNECTED -> R.string.publico_connected
                else -> R.string.publico_disconnected
            }
        }
        val connectionStateColorId = when (device.connectionState) {
            BluetoothProfile.STATE_CONNECTING -> R.color.publico_text_color
            BluetoothProfile.STATE_CONNECTED -> R.color.green
            else -> R.color.red
        }
        holder.setText(R.id.dm_tv_connect_state, connectionStateTextId)
        holder.setTextColorRes(R.id.dm_tv_connect_state, connectionStateColorId)

        // 设置电池电量
        val batteryLevelText = if (device.connectionState == BluetoothProfile.STATE_CONNECTED
            && device.batteryLevel > -1
        ) {
            "${device.batteryLevel}%"
        } else {
            ""
        }
        holder.setText(
            R.id.dm_tv_battery_level, batteryLevelText
        )
        // An empty battery text means no icon. Passing null clears any drawable left over when a
        // row is reused, just as the empty text clears the old percentage.
        val drawable = if (!TextUtils.isEmpty(
                batteryLevelText
            )
        ) context.resources.getDrawable(
            getBatteryIcon(device.batteryLevel)
        ) else null
        holder.getView<TextView>(R.id.dm_tv_battery_level)
            .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

        // Runs on every bind so that reused rows pick up the current mode and checkbox state.
        showModeChangeView(holder, showMode)
    }

    private fun showModeChangeView(holder: BaseViewHolder, showMode: Int) {
        val isEditMode = showMode == 1
        holder.getView<View>(R.id.dm_iv_more).visibility =
            if (isEditMode) View.GONE else View.VISIBLE
        val cbSelect = holder.getView<CheckBox>(R.id.dm_checkbox)
        cbSelect.visibility = if (isEditMode) View.VISIBLE else View.GONE
        if (isEditMode) {
            // The checkbox only mirrors the item's flag; a tap is passed on to the row so that the
            // row's click handling decides the new state.
            cbSelect.isChecked = isSelected(holder.adapterPosition)
            // 将复选框的点击转发给条目，触发条目点击事件
            cbSelect.setOnClickListener {
                holder.itemView.performClick()
            }
        }
    }

    /**
     * Redraws all rows only when the mode actually changes. Any int is stored, but only 1 counts
     * as edit mode.
     */
    fun changeShowMode(mode: Int) {
        if (this.showMode == mode) {
            return
        }
        this.showMode = mode
        notifyDataSetChanged()
    }

    fun isEditMode(): Boolean = showMode == 1

    fun getRealItem(position: Int): Device {
        return getItem(position).item
    }

    fun getSelectedRealItems(): List<Device> {
        val list = mutableListOf<Device>()
        for (multiSelectItem in data) {
            if (multiSelectItem.isSelected) {
                list.add(multiSelectItem.item)
            }
        }
        return list
    }

    fun isSelected(position: Int): Boolean {
        return getItem(position).isSelected
    }

    /**
     * Flips one item through select or unselect, so the listener is notified and the row is
     * redrawn.
     */
    fun changeItemSelectState(position: Int) {
        if (getItem(position).isSelected) { // 已选改成未选
            unSelect(position)
        } else { // 未选改成已选
            select(position)
        }
    }

    /**
     * Returns early if the item is already selected, so the listener never hears of a change that
     * did not happen.
     */
    fun select(position: Int) {
        val item = getItem(position)
        if (item.isSelected) {
            return
        }
        item.isSelected = true
        notifySelectStateChanged(position)
        notifyItemChanged(position)
    }

    fun unSelect(position: Int) {
        val item = getItem(position)
        if (!item.isSelected) {
            return
        }
        item.isSelected = false
        notifySelectStateChanged(position)
        notifyItemChanged(position)
    }

    /**
     * Recounts the whole list on each call, then reports that count and the all-selected result
     * computed from the same count.
     */
    private fun notifySelectStateChanged(position: Int) {
        val selectedCount = getSelectedCount()
        selectChangeListener?.onSelectChange(
            position, selectedCount, isAllSelected(selectedCount)
        )
    }

    /**
     * Clears every item only when all are selected. When some or none are selected, it selects all
     * instead.
     */
    fun changeAllSelectState() {
        if (isAllSelected()) {
            unselectAll()
        } else {
            selectAll()
        }
    }

    /**
     * Reports position 0 because the change covers every row. On an empty list, it reports a count
     * of 0 and not all selected.
     */
    fun selectAll() {
        initAllSelectState(true)
        notifySelectStateChanged(0)
        notifyDataSetChanged()
    }

    fun unselectAll() {
        initAllSelectState(false)
        notifySelectStateChanged(0)
        notifyDataSetChanged()
    }

    private fun initAllSelectState(isSelected: Boolean) {
        for (index in data.indices) {
            data[index].isSelected = isSelected
        }
    }

    fun setSelectChangeListener(selectChangeListener: SelectChangeListener) {
        this.selectChangeListener = selectChangeListener
    }

    /**
     * Picks the icon by upper bounds. For example, 0 gives the empty icon, 12 gives the 15 icon,
     * 40 gives the 45 icon, and 91 or more gives the full icon. It is only called for levels above
     * -1.
     */
    private fun getBatteryIcon(value: Int): Int {
        val res: Int
        res = if (value == 0) {
            R.drawable.dm_ic_battery_zero
        } else if (value <= 15) {
            R.drawable.dm_ic_battery_percent_15
        } else if (value <= 30) {
            R.drawable.dm_ic_battery_percent_30
        } else if (value <= 45) {
            R.drawable.dm_ic_battery_percent_45
        } else if (value <= 60) {
            R.drawable.dm_ic_battery_percent_60
        } else if (value <= 75) {
            R.drawable.dm_ic_battery_percent_75
        } else if (value <= 90) {
            R.drawable.dm_ic_battery_percent_90
        } else {
            R.drawable.dm_ic_battery_full
        }
        return res
    }

    /**
     * Implemented by the screen to update its selection UI, such as a selected count or a
     * select-all toggle.
     */
    interface SelectChangeListener {

        fun onSelectChange(position: Int, selectedCount: Int, isSelectAll: Boolean)
    }
}
