/*
 * Creates the fragment's view from a subclass binding, then runs initView, view-model wiring and
 * initData in onViewCreated. The view callbacks default to no-ops.
 */
package com.taltalia.qvmvvm.core.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.taltalia.qvmvvm.core.base.KtxBaseView
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel

/**
 * Fragment built from a ViewBinding; binding lives from onCreateView to onDestroyView.
 */
abstract class KtxBaseVMFragment<T : ViewBinding> : Fragment(), KtxBaseView {
    var binding: T? = null

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): T

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData() {
    }

    abstract fun startObserve(): KtxBaseViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = getViewBinding(inflater, container)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        // With viewLifecycleOwner the observers are removed when the view is destroyed, so a
        // fragment on the back stack does not update a view it no longer has.
        initViewModel(startObserve(), viewLifecycleOwner)
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the old view be collected while the fragment instance lives
        // on.
        binding = null
    }

    override fun showOrHideLoading(isShow: Boolean) {
    }

    override fun onShowRefresh(isShow: Boolean) {
    }

    override fun showResult(code: Int) {
    }
}
