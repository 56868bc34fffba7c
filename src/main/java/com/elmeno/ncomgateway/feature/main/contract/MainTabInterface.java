/*
 * Callbacks a main tab fragment uses to ask its host for login, no-login setup and bottom bar
 * visibility.
 */
package com.elmeno.ncomgateway.feature.main.contract;

public interface MainTabInterface {
    /**
     * 登陆操作
     */
    void loginRequest();

    /**
     * 无登陆信息初始化
     */
    void noLoginInit();

    void setBottomVisible(boolean visible);
}
