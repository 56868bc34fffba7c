/*
 * A singleton IPresenter whose start and destroy callbacks do nothing.
 */
package com.elmeno.base.publico.art.mvp

import com.velvelix.mvpart.mvp.IPresenter

object SimpleIPresenter: IPresenter {
    override fun onStart() {
    }

    override fun onDestroy() {
    }
}
