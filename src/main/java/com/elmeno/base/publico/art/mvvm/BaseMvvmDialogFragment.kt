/*
 * A base dialog fragment. In onCreate it gets the view model from the subclass's startObserve and
 * passes it, together with itself as the view, to initViewModel. Loading toggles one lazily
 * created progress dialog. While the view lives, the dialog is hidden rather than dismissed; in
 * onDestroyView it is dismissed and cleared along with the binding.
 */
package com.elmeno.base.publico.art.mvvm

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import com.elmeno.common.base.App
import com.taltalia.qvmvvm.core.base.KtxBaseView
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel

abstract class BaseMvvmDialogFragment<T: ViewBinding> : DialogFragment(), KtxBaseView {

    var binding: T? = null
    protected var mDialog: AlertDialog? = null
    private var progressDialog: ProgressDialog? = null

    protected fun getRootScrollView(): ScrollView {
        // Each call builds a new ScrollView on the application context, so the view carries no
        // activity theme.
        return ScrollView(requireActivity().applicationContext)
    }

    abstract fun startObserve(): KtxBaseViewModel

    protected val appContext: Context
        get() = App.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mViewModel = startObserve()
        initViewModel(mViewModel, this)
    }

    override fun showResult(code: Int) {
    }

    override fun onShowRefresh(isShowRefresh: Boolean) {

    }

    override fun showOrHideLoading(isShow: Boolean) {
        if (isShow) {
            if (progressDialog == null) {
                // The dialog is created on the first show with the fragment's context and reused
                // afterwards. hide() keeps it for the next show, and onDestroyView dismisses it
                // and sets it to null.
                progressDialog = ProgressDialog(context)
                progressDialog!!.setCanceledOnTouchOutside(false)
                progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            }
            progressDialog?.show()
        } else {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.hide()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        progressDialog?.dismiss()
        progressDialog = null
        binding = null
    }
}
