/*
 * Holds UI state as LiveData for a view to observe: loading, refresh, message text, message
 * resource id and a result code. Each value is written by one setter and exposed read-only.
 */
package com.taltalia.qvmvvm.core.base

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * View state a KtxBaseView observes through initViewModel. Setters post, so they may be called
 * from any thread.
 */
open class KtxBaseViewModel : ViewModel() {
    private val _showLoadingState = MutableLiveData<Boolean>()
    private val _showRefreshState = MutableLiveData<Boolean>()
    private val _messageState = MutableLiveData<String>()
    private val _messageState2 = MutableLiveData<Int>()
    private val _resultState = MutableLiveData<Int>()

    val showLoadingState: LiveData<Boolean> get() = _showLoadingState
    val showRefreshState: LiveData<Boolean> get() = _showRefreshState
    val messageState: LiveData<String> get() = _messageState
    val messageState2: LiveData<Int> get() = _messageState2
    val resultState: LiveData<Int> get() = _resultState

    fun showOrHideLoading(isShow: Boolean) {
        // postValue hands the value to the main thread. Posts made before it runs collapse into
        // the last one, so a quick show/hide pair can reach the view as the final value only.
        _showLoadingState.postValue(isShow)
    }

    fun showRefresh(isShow: Boolean) {
        _showRefreshState.postValue(isShow)
    }

    fun showMessage(info: String) {
        _messageState.postValue(info)
    }

    fun showMessage(@StringRes code: Int) {
        _messageState2.postValue(code)
    }

    fun showResult(code: Int) {
        _resultState.postValue(code)
    }
}
