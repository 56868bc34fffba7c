package com.elmeno.base.publico.art.mvvm

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.elmeno.common.base.App
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : KtxBaseViewModel() {
    val appContext: Context
        get() = App.context

    /**
     * Runs block off the main thread; it is cancelled when the view model is cleared.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(Dispatchers.IO, block = block)
}
