/*
 * MVP roles for the main tab screen. The presenter checks and stores the lock-display permission
 * state through the model, and MainTabListener lets a child ask for the bottom bar to be shown or
 * hidden.
 */
package com.elmeno.ncomgateway.feature.main.contract;

import com.velvelix.mvpart.mvp.IModel;
import com.velvelix.mvpart.mvp.IPresenter;
import com.velvelix.mvpart.mvp.IView;

public interface MainTabContract {
    interface Model extends IModel {
        boolean getLockDisplayPermissionCheckState();

        void setLockDisplayPermissionCheckState(boolean isChecked);
    }

    interface View extends IView {
    }

    interface Presenter extends IPresenter {
        void checkPermission();

        void setLockDisplayPermissionCheckState(boolean isChecked);
    }

    interface MainTabListener {
        void setBottomVisible(boolean visible);
    }
}
