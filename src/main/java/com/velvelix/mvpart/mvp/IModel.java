/*
 * Model contract with one teardown hook, which BasePresenter.onDestroy calls.
 */
package com.velvelix.mvpart.mvp;

public interface IModel {
    void onDestroy();
}
