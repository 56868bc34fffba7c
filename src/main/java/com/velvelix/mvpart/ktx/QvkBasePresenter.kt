/*
 * Gives presenters scoped access to their view and model, and runs each block only when the target
 * is present.
 */
package com.velvelix.mvpart.ktx

import com.velvelix.mvpart.mvp.BasePresenter
import com.velvelix.mvpart.mvp.IModel
import com.velvelix.mvpart.mvp.IView

abstract class QvkBasePresenter<M : IModel, V : IView>(iModel: M, iView: V) :
    BasePresenter<M, V>(iModel, iView) {

    inline fun getView(block: V.() -> Unit) {
        // Blocks called after the view detaches are silently dropped.
        if (isViewAttached)
            v.block()
    }

    inline fun getModel(block: M.() -> Unit) {
        m?.block()
    }

}
