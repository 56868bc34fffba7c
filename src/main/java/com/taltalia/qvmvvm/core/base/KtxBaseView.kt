/*
 * Defines the view side of a ViewModel binding. initViewModel observes five fields of
 * KtxBaseViewModel for a lifecycle owner and forwards each non-null value to the matching
 * callback. Implementers must supply the loading, refresh and result callbacks, while both
 * showMessage overloads fall back to QvToastUtil.showS.
 */
package com.taltalia.qvmvvm.core.base

import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.taltalia.qvlib.util.QvToastUtil

interface KtxBaseView {

    /**
     * 加载框展示或隐藏
     * @param isShow Boolean
     */
    fun showOrHideLoading(isShow: Boolean)

    /**
     * 下拉刷新开关
     * @param isShow Boolean
     */
    fun onShowRefresh(isShow: Boolean)

    /**
     * MessageStateLiveData 使用该方法自动显示提示
     * same as showMessage
     * @param info String
     */
    fun showMessage(info:String){
        QvToastUtil.showS(info)
    }

    /**
     *  MessageStateLiveData 使用该方法自动显示提示
     * @param code Int
     */
    fun showMessage(@StringRes code:Int){
        QvToastUtil.showS(code)
    }

    fun showResult(code: Int)

    /**
     * 相应ViewModel 关联自动处理
     * @param viewModel KtxBaseViewModel
     */
    fun initViewModel(viewModel: KtxBaseViewModel, owner: LifecycleOwner) {

        // Null values are skipped, so clearing a state field triggers no callback.
        viewModel.showLoadingState.observe(owner, Observer {
            it?.let { isShow -> showOrHideLoading(isShow) }
        })

        viewModel.showRefreshState.observe(owner, Observer {
            it?.let { isShow -> onShowRefresh(isShow) }
        })

        // messageState carries text and messageState2 a string resource id, each routed to its own
        // showMessage overload.
        viewModel.messageState.observe(owner, Observer {
            it?.let { info -> showMessage(info) }
        })

        viewModel.messageState2.observe(owner, Observer {
            it?.let { code -> showMessage(code) }
        })

        viewModel.resultState.observe(owner, Observer {
            it?.let { code -> showResult(code) }
        })
    }

}
