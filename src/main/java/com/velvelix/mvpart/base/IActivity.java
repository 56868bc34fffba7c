/*
 * Contract for activity screens: layout id, presenter factory, view setup, listener and logic
 * hooks, a layout-done callback, ButterKnife and EventBus switches.
 */
package com.velvelix.mvpart.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velvelix.mvpart.mvp.IPresenter;

public interface IActivity<P extends IPresenter> {
    int getLayoutId();

    P createPresenter();

    void initView(Bundle savedInstanceState);

    void setListener();

    void processLogic();

    void onLayoutComplete(View customView);

    boolean useButterKnife();

    boolean useEventBus();

    Activity getActivity();
}
