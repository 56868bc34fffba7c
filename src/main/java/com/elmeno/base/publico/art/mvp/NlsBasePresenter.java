/*
 * Presenter base that fixes the model and view types and passes both straight to BasePresenter.
 */
package com.elmeno.base.publico.art.mvp;

import com.velvelix.mvpart.mvp.BasePresenter;
import com.velvelix.mvpart.mvp.IModel;
import com.velvelix.mvpart.mvp.IView;

public abstract class NlsBasePresenter<M extends IModel, V extends IView> extends BasePresenter<M, V> {
    public NlsBasePresenter(M m, V v) {
        super(m, v);
    }
}
