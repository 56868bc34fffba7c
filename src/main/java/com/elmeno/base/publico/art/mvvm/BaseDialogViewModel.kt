/*
 * Gives dialog view models a lazily created LiveData; dismissDialog posts true to it, and
 * postValue lets this run off the main thread.
 */
package com.elmeno.base.publico.art.mvvm

import androidx.lifecycle.MutableLiveData

open class BaseDialogViewModel : BaseViewModel() {
    val dismissDialogState: MutableLiveData<Boolean> by lazy { MutableLiveData() }
    protected fun dismissDialog(){
        dismissDialogState.postValue(true)
    }
}
