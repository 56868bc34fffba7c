/*
 * Presenter lifecycle contract with a start hook and a teardown hook.
 */
package com.velvelix.mvpart.mvp;

public interface IPresenter {
    void onStart();

    void onDestroy();
}
