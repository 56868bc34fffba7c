/*
 * Presenter base that keeps the model and view given to its constructor; isViewAttached turns
 * false once onDestroy has run.
 */
package com.velvelix.mvpart.mvp;

/**
 * Holds the model and the view; onDestroy releases both.
 */
public abstract class BasePresenter<M extends IModel, V extends IView> implements IPresenter {
    private M m;
    private V v;

    public BasePresenter(M m, V v) {
        this.m = m;
        this.v = v;
    }

    public M getM() {
        return m;
    }

    public V getV() {
        return v;
    }

    public boolean isViewAttached() {
        return v != null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy() {
        if (m != null) {
            m.onDestroy();
        }
        // Clearing both fields means a second onDestroy skips the model call.
        m = null;
        v = null;
    }
}
