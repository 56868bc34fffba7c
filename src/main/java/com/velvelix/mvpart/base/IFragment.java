/*
 * Fragment counterpart of the activity contract, with the same hooks and switches but no activity
 * accessor.
 */
package com.velvelix.mvpart.base;

import android.os.Bundle;
import android.view.View;

import com.velvelix.mvpart.mvp.IPresenter;

public interface IFragment<P extends IPresenter> {
    int getLayoutId();

    P createPresenter();

    void initView(Bundle savedInstanceState);

    void setListener();

    void processLogic();

    void onLayoutComplete(View rootView);

    boolean useButterKnife();

    boolean useEventBus();
}
