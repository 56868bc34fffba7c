/*
 * Shows a list of AppInfo entries in an adapter-backed list, one row per entry with its icon and
 * name from the item_listview layout. getView inflates a row and caches its child views in a
 * Holder on the row's tag only when no recycled view is passed, then rebinds the icon and name on
 * every call.
 */
package com.elmeno.ncomgateway.feature.setting.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.core.model.entity.AppInfo

class AppInfoListAdapter(
    var context: Context,
    var list: List<AppInfo>,
) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(this.context)

    private class Holder {
        var ll_content: LinearLayout? = null
        var ivIcon: ImageView? = null
        var tvAppName: TextView? = null
    }

    override fun getCount(): Int {
        return this.list.size
    }

    override fun getItem(position: Int): AppInfo {
        return this.list[position]
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the id, so ids stay tied to an entry only while the list order
        // is unchanged.
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        var v = convertView
        val holder: Holder =
            if (v == null) {
                val holder = Holder()
                v = this.inflater.inflate(R.layout.item_listview, null)
                holder.ll_content = v.findViewById<View>(R.id.linearlayout) as LinearLayout
                holder.ivIcon = v.findViewById<View>(R.id.item_pic) as ImageView
                holder.tvAppName = v.findViewById<View>(R.id.appname) as TextView
                v.tag = holder
                holder
            } else {
                // A recycled row already carries the Holder set when it was inflated, so the
                // findViewById lookups are not repeated.
                v.tag as Holder
            }
        // Both fields used here are assigned whenever a Holder is created, so the non-null
        // assertions hold.
        holder.ivIcon!!.setImageDrawable(this.list[position].appIcon)
        holder.tvAppName!!.text = this.list[position].appName
        return v!!
    }
}
