/*
 * Runs activity setup in a fixed order in onCreate, with subclasses supplying the binding, views,
 * view model and data. The view callbacks default to doing nothing.
 */
package com.taltalia.qvmvvm.core.base.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.taltalia.qvmvvm.core.base.KtxBaseView
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel

/**
 * Activity built from a ViewBinding: onPreStart, binding, initView, view model wiring, initData.
 */
abstract class KtxBaseVMActivity<T : ViewBinding> : AppCompatActivity(), KtxBaseView {
    lateinit var binding: T
    protected lateinit var mContext: Context

    abstract fun getViewBinding(): T

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    abstract fun startObserve(): KtxBaseViewModel?

    /**
     * False finishes the activity before anything is shown.
     */
    protected open fun onPreStart(): Boolean = true

    protected open fun getStatusBarColor(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // A false result finishes the activity before the binding is created, so binding stays
        // uninitialized and touching it throws.
        if (!onPreStart()) {
            finish()
            return
        }
        binding = getViewBinding()
        setContentView(binding.root)
        initView(savedInstanceState)
        // Observers attach after initView, so their callbacks find the views ready. They attach
        // before initData, so state posted there reaches them. A null view model skips the wiring.
        startObserve()?.let { initViewModel(it, this) }
        initData()
    }

    override fun onShowRefresh(isShow: Boolean) {
    }

    override fun showOrHideLoading(isShow: Boolean) {
    }

    override fun showResult(code: Int) {
    }
}
