/*
 * A base activity for view-binding screens. It sets the orientation before start and shows loading
 * through one reusable progress dialog. It also manages a title bar found by id in the binding's
 * root. All the setTitleBar overloads lead to two full versions. Each full version sets the title
 * and the background, and the background sets the text colour and status bar mode by lightness.
 * One full version sets the back button and the other sets a custom left button. The dialog is
 * built on the first show and dismissed in onDestroy.
 */
package com.elmeno.base.publico.art.mvvm

import android.app.ProgressDialog
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.viewbinding.ViewBinding
import com.elmeno.base.R
import com.elmeno.base.publico.common.PublicoConfig
import com.elmeno.base.publico.common.PublicoConfigHelper
import com.elmeno.base.publico.util.SnackBarUtil
import com.taltalia.qvlib.util.ClickFilter
import com.taltalia.qvlib.util.QvSystemUtil
import com.taltalia.qvmvvm.core.base.activity.KtxBaseVMActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

abstract class BaseMvvmActivity<T: ViewBinding> : KtxBaseVMActivity<T>() {
    protected var mProgressDialog: ProgressDialog? = null
    /**
     * The lookup runs once on first access and is then cached, so the binding must be inflated by
     * then. The layout must contain publico_title_bar or the !! throws.
     */
    protected val mTitleBar: CommonTitleBar by lazy {
        binding.root.findViewById<CommonTitleBar>(R.id.publico_title_bar)!!
    }

    override fun onPreStart(): Boolean {
        // The orientation is applied before the parent's pre-start steps run.
        PublicoConfigHelper.configDefaultActivityOrientation(this)
        return super.onPreStart()
    }

    override fun getStatusBarColor(): Int {
        return R.color.colorPrimary
    }

    override fun showResult(code: Int) {
    }

    /**
     * When isShow is true, it builds the dialog if needed, then acts only if the dialog is not
     * already showing. Repeated calls with true therefore do not re-register the cancel listener
     * or re-show the dialog. When isShow is false, it dismisses only a visible dialog.
     */
    override fun showOrHideLoading(isShow: Boolean) {
        if (isShow) {
            initProgressDialog()
            mProgressDialog?.let {
                if (!it.isShowing) {
                    // 取消加载框时关闭当前页面
                    it.setOnCancelListener {
                        finish()
                    }
                    it.show()
                    // This must come after show(), because show() runs the dialog's onCreate,
                    // which installs the default ProgressDialog layout. A layout set earlier would
                    // be replaced.
                    it.setContentView(R.layout.publico_custom_progress_dlg)
                }
            }
        } else {
            mProgressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed before the activity is torn down, so it does not outlive the
        // activity's window.
        mProgressDialog?.dismiss()
        super.onDestroy()
    }

    protected open fun initProgressDialog() {
        // The dialog is created only once and reused later. A subclass that overrides this must
        // still assign mProgressDialog, or showOrHideLoading shows nothing.
        if (mProgressDialog == null) {
            mProgressDialog =
                ProgressDialog(mContext, R.style.CustomDialog)?.apply {
                    setCanceledOnTouchOutside(false)
                    setProgressStyle(ProgressDialog.STYLE_SPINNER)
                }
        }
    }

    /**
     * 设置透明的 title bar
     *
     * @param isFinish 是否显示返回按钮
     */
    protected open fun setTransparentTitleBar(isFinish: Boolean) {
        // The empty title leaves any existing title text unchanged, because setTitleName ignores
        // empty strings.
        setTitleBar("", R.color.transparent, isFinish)
    }

    protected open fun setTitleBar(title: String?) {
        setTitleBar(title, R.color.publico_title_bar_bg, true)
    }

    protected open fun setTitleBar(title: String?, @ColorRes colorId: Int) {
        setTitleBar(title, colorId, true)
    }

    protected open fun setTitleBar(title: String?, isFinish: Boolean) {
        setTitleBar(title, R.color.publico_title_bar_bg, isFinish)
    }

    /**
     * The back icon is the black variant only when IS_WHITE_BG is set and the background is
     * transparent. For example, setTransparentTitleBar(true) on a white-background config gets the
     * black arrow, and every other case gets the default arrow. The listener finishes the activity
     * only for the left-button action.
     */
    protected open fun setTitleBar(
        title: String?,
        @ColorRes bgColorId: Int,
        isFinish: Boolean
    ) {
        setTitleName(title)
        setTitleBarBg(bgColorId)
        if (isFinish) {
            mTitleBar.leftImageButton.setImageResource(
                if (PublicoConfig.IS_WHITE_BG && bgColorId == R.color.transparent) {
                    R.drawable.publico_selector_btn_back_black
                } else {
                    R.drawable.publico_selector_btn_back
                }
            )
            mTitleBar.setListener { view, action, extra ->
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish()
                }
            }
        } else {
            // INVISIBLE hides the button but keeps its layout space, unlike the GONE used by
            // setLeftImageButtonVisible.
            mTitleBar.leftImageButton.visibility = View.INVISIBLE
        }
    }

    protected open fun setTitleBar(
        title: String?,
        @DrawableRes resId: Int,
        listener: View.OnClickListener?
    ) {
        setTitleBar(title, R.color.publico_title_bar_bg, resId, listener)
    }

    protected open fun setTitleBar(
        title: String?,
        @ColorRes colorId: Int,
        @DrawableRes resId: Int,
        listener: View.OnClickListener?
    ) {
        // This version does not change the button's visibility, so a left button hidden earlier
        // stays hidden.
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
        // The text and status bar follow the background's lightness. A light background gets dark
        // gray text and status bar mode 0, and a dark one gets white text and mode 1.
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
        ibLeft.setImageResource(resId)
        ibLeft.setOnClickListener(listener)
    }

    open fun setTitleBarRightBtn(
        @DrawableRes resId: Int,
        listener: View.OnClickListener?
    ) {
        val ibRight = mTitleBar.rightImageButton ?: return
        ibRight.setImageResource(resId)
        ibRight.setOnClickListener(listener)
    }


    fun setLeftImageButtonVisible(isShow: Boolean) {
        val ibLeft = mTitleBar!!.leftImageButton ?: return
        ibLeft.visibility = if (isShow) View.VISIBLE else View.GONE
    }


    fun setRightImageButtonVisible(isShow: Boolean) {
        val ibRight = mTitleBar!!.rightImageButton ?: return
        ibRight.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun showSnackBar(res: Int) {
        // The snackbar is anchored to the title bar view, so the title bar must exist.
        SnackBarUtil.Show(mTitleBar, getString(res))
    }

    fun showSnackBar(info: String?) {
        SnackBarUtil.Show(mTitleBar, info)
    }

    /**
     * Each view gets its own listener. When needFilterClick is true, ClickFilter.filter decides by
     * view id whether to drop the click. The callback receives the view from the array.
     */
    fun setClickEvent(views: Array<View>, needFilterClick: Boolean = true, listener: ((view: View) -> Unit)) {
        views.forEach {
            it.setOnClickListener { view ->
                if(!needFilterClick || !ClickFilter.filter(view.id)){
                    listener(it)
                }
            }
        }
    }
}
