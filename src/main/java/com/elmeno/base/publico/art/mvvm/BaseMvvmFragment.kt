/*
 * A base fragment for view-binding screens with the same title bar helpers as the activity base.
 * Here the title bar is looked up again on every access, so the helpers work only while the
 * binding is set. The setTitleBar overloads lead to two full versions. The back action calls the
 * host activity's onBackPressed instead of finishing. setTitleBarLeftBtn treats resource 0 as a
 * request to clear the icon.
 */
package com.elmeno.base.publico.art.mvvm

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.viewbinding.ViewBinding
import com.elmeno.base.R
import com.elmeno.base.publico.common.PublicoConfig
import com.elmeno.base.publico.util.SnackBarUtil
import com.taltalia.qvlib.util.QvSystemUtil
import com.taltalia.qvmvvm.core.base.fragment.KtxBaseVMFragment
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

abstract class BaseMvvmFragment<T: ViewBinding> : KtxBaseVMFragment<T>() {
    /**
     * Resolved from the current view on each use; binding must be non-null then, or the !! throws.
     */
    val mTitleBar: CommonTitleBar
        get() = binding!!.root.findViewById<CommonTitleBar>(R.id.publico_title_bar)!!

    /**
     * 设置默认标题栏， 带返回按钮
     *
     * @param title 要设置的标题
     */
    protected open fun setTitleBar(title: String?) {
        setTitleBar(title, R.color.publico_title_bar_bg, true)
    }

    /**
     * @param title     要设置的标题
     * @param bgColorId 背景颜色 ID
     */
    protected open fun setTitleBar(title: String?, @ColorRes bgColorId: Int) {
        setTitleBar(title, bgColorId, true)
    }

    /**
     * 设置默认标题栏， 带返回按钮
     *
     * @param title    要设置的标题
     * @param isFinish 是否显示返回按钮
     */
    protected open fun setTitleBar(title: String?, isFinish: Boolean) {
        setTitleBar(title, R.color.publico_title_bar_bg, isFinish)
    }

    /**
     * 设置默认标题栏， 带返回按钮
     *
     * @param title     要设置的标题
     * @param bgColorId 背景颜色 ID
     * @param isFinish  是否显示返回按钮
     */
    protected open fun setTitleBar(title: String?, bgColorId: Int, isFinish: Boolean){
        // The back icon is the black variant only when IS_WHITE_BG is set and the background is
        // transparent; otherwise it is the default. Back handling goes to the host activity, and
        // the safe call makes it do nothing once the fragment is detached.
        setTitleName(title)
        setTitleBarBg(bgColorId)
        if (isFinish) {
            mTitleBar.leftImageButton.setImageResource(
                if(PublicoConfig.IS_WHITE_BG && bgColorId == R.color.transparent){
                    R.drawable.publico_selector_btn_back_black
                } else {
                    R.drawable.publico_selector_btn_back
                }
            )
            mTitleBar.setListener(CommonTitleBar.OnTitleBarListener { view: View?, action: Int, extra: String? ->
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    activity?.onBackPressed()
                }
            })
        } else {
            // The button is hidden but keeps its layout space.
            mTitleBar.leftImageButton.visibility = View.INVISIBLE
        }
    }

    /**
     * 设置标题栏， 自定义返回按钮图标
     *
     * @param title    要设置的标题
     * @param resId    自定义的按钮图片Id
     * @param listener 点击事件
     */
    protected open fun setTitleBar(
        title: String?,
        @DrawableRes resId: Int,
        listener: View.OnClickListener?
    ) {
        setTitleBar(title, R.color.publico_title_bar_bg, resId, listener)
    }

    /**
     * 设置标题栏， 自定义返回按钮图标
     *
     * @param title    要设置的标题
     * @param resId    自定义的按钮图片Id
     * @param listener 点击事件
     */
    protected open fun setTitleBar(
        title: String?,
        @ColorRes colorId: Int,
        @DrawableRes resId: Int,
        listener: View.OnClickListener?
    ) {
        // This version does not change the button's visibility, so a left button made INVISIBLE
        // earlier stays hidden.
        setTitleName(title)
        setTitleBarBg(colorId)
        mTitleBar.leftImageButton.setImageResource(resId)
        mTitleBar.leftImageButton.setOnClickListener(listener)
    }

    open fun getTitleName(): String = mTitleBar.centerTextView.text.toString().trim()

    open fun setTitleName(title: String?) {
        // A null or empty title is ignored, and the previous text and visibility stay as they
        // were.
        if (!TextUtils.isEmpty(title)) {
            val centerTextView = mTitleBar.centerTextView
            centerTextView.visibility = View.VISIBLE
            centerTextView.text = title
        }
    }


    open fun setTitleNameColor(@ColorRes colorId: Int) {
        val centerTextView = mTitleBar.centerTextView
        centerTextView.setTextColor(resources.getColor(colorId))
    }

    fun setTitleBarBg(@ColorRes bgColorId: Int) {
        val color = resources.getColor(bgColorId)
        mTitleBar.setBackgroundColor(color)
        mTitleBar.setStatusBarColor(color)
        val centerTextView = mTitleBar.centerTextView
        // A light background gets dark gray text and status bar mode 0, and a dark background gets
        // white text and mode 1.
        if (QvSystemUtil.isLightColor(resources.getColor(bgColorId))) {
            centerTextView.setTextColor(Color.parseColor("#333333"))
            mTitleBar.setStatusBarMode(0)
        } else {
            centerTextView.setTextColor(Color.WHITE)
            mTitleBar.setStatusBarMode(1)
        }
    }

    fun setTitleBarLeftBtn(
        @DrawableRes resId: Int,
        listener: View.OnClickListener?
    ) {
        mTitleBar ?: return
        val ibLeft = mTitleBar.leftImageButton ?: return
        // A resId of 0 clears the icon without changing visibility. Any other id first makes the
        // button visible and then sets the image. The listener is attached in both cases.
        if (resId == 0) {
            ibLeft.setImageDrawable(null)
        } else {
            setLeftImageButtonVisible(true)
            ibLeft.setImageResource(resId)
        }
        ibLeft.setOnClickListener(listener)
    }

    fun setLeftImageButtonVisible(isShow: Boolean) {
        // GONE removes the button from the layout, unlike the INVISIBLE used by setTitleBar.
        mTitleBar?.leftImageButton?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    open fun setTitleBarRightBtn(
        @DrawableRes resId: Int,
        listener: View.OnClickListener?
    ) {
        val ibRight = mTitleBar.rightImageButton ?: return
        ibRight.setImageResource(resId)
        ibRight.setOnClickListener(listener)
    }

    fun setRightImageButtonVisible(isShow: Boolean) {
        val ibRight = mTitleBar!!.rightImageButton ?: return
        ibRight.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun showSnackBar(res: Int) {
        // The snackbar is anchored to the title bar, so this needs a live binding.
        SnackBarUtil.Show(mTitleBar, getString(res))
    }

    fun showSnackBar(info: String?) {
        SnackBarUtil.Show(mTitleBar, info)
    }

    /**
     * Result codes are ignored here.
     */
    override fun showResult(code: Int) {
    }
}
