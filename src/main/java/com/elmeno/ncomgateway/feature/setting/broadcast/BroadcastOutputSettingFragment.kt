/*
 * Shows the broadcast output preferences from an XML resource, with a title bar inserted above the
 * list. onCreateView wraps the default view, onCreatePreferences fills the list, and
 * onPreferenceClick reports every click as unhandled so default handling continues.
 */
package com.elmeno.ncomgateway.feature.setting.broadcast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.elmeno.ncomgateway.R
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * 广播设置
 */
class BroadcastOutputSettingFragment : PreferenceFragmentCompat(),
    Preference.OnPreferenceClickListener {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = super.onCreateView(inflater, container, savedInstanceState)
        // The bar is added only when the default root is a LinearLayout; otherwise the list
        // appears without a title.
        if (view is LinearLayout) {
            //Add title bar above the preference list
            val barView: View =
                LayoutInflater.from(requireActivity()).inflate(R.layout.publico_include_title_bar, null)
            initTitleBar(barView as CommonTitleBar)
            view.addView(barView, 0)
        }
        return view
    }

    private fun initTitleBar(titleBar: CommonTitleBar?) {
        if (null != titleBar) {
            titleBar.centerTextView.text = getString(R.string.key_settings)
            // INVISIBLE hides the button but keeps its space in the layout.
            titleBar.leftImageButton.visibility = View.INVISIBLE
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.set_preferences_broadcast_output_setting, rootKey)
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        return false
    }
}
