/*
 * Base for main-screen tab fragments. It holds a MainTabInterface supplied by its owner and
 * forwards login, no-login setup and bottom bar visibility requests to it. Subclasses must refresh
 * their own user info through updateUserInfo.
 */
package com.elmeno.ncomgateway.feature.main.common;

import androidx.viewbinding.ViewBinding;

import com.elmeno.base.publico.art.mvp.TitleBarBaseFragment;
import com.elmeno.ncomgateway.feature.main.contract.MainTabInterface;
import com.velvelix.mvpart.mvp.IPresenter;

public abstract class MainBaseFragment<T extends ViewBinding, P extends IPresenter> extends TitleBarBaseFragment<T, P> {
    /**
     * Null until setMainTabInterface is called; every helper below checks it, so a request made
     * before that is dropped without error.
     */
    private MainTabInterface mainTabInterface;

    public void setMainTabInterface(MainTabInterface mainTabInterface) {
        this.mainTabInterface = mainTabInterface;
    }

    public abstract void updateUserInfo();

    /**
     * 无登陆信息初始化
     */
    protected void noLoginInit() {
        if (mainTabInterface != null) {
            mainTabInterface.noLoginInit();
        }
    }

    protected void setBottomVisible(boolean visible) {
        if (mainTabInterface != null) {
            mainTabInterface.setBottomVisible(visible);
        }
    }

    protected void loginRequest() {
        if (mainTabInterface != null) {
            mainTabInterface.loginRequest();
        }
    }

}
