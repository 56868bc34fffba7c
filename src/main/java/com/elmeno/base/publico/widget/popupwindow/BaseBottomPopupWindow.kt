/*
 * Shows the view that the subclass builds as a full-width, content-height popup pinned to the
 * bottom of the activity's decor view, and show builds that content again on every call.
 */
package com.elmeno.base.publico.widget.popupwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Full-width popup shown at the bottom of the activity's window; subclasses supply the content.
 */
abstract class BaseBottomPopupWindow(private val activity: Activity?) : PopupWindow() {
    abstract fun onCreateContentView(): View

    fun show() {
        // show does nothing when there is no activity or when it is finishing.
        val act = activity ?: return
        if (act.isFinishing) return
        contentView = onCreateContentView()
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        // Together with focusable, this lets a tap outside the popup dismiss it, and the
        // transparent background keeps the content's own look.
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        showAtLocation(act.window.decorView, Gravity.BOTTOM, 0, 0)
    }
}
