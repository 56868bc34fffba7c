/*
 * Singleton that records whether the app started normally. The status stays STATUS_FORCE_KILLED
 * until setAppStatus(STATUS_NORMAL_START) is called, so a process that never makes that call
 * reports isNormalStart() as false.
 */
package com.elmeno.base.publico.manager;

/**
 * 管理App状态
 */
public class AppStatusManager {

    /**
     * App状态
     */
    public static final int STATUS_NORMAL_START = 0; // 正常启动，即App在前台
    public static final int STATUS_FORCE_KILLED = -1; // App在后台，但是被回收起来，超出内存

    /**
     * 默认值 App是在后台，没有在前台运行
     */
    private int appStatus = STATUS_FORCE_KILLED;

    private AppStatusManager() {
    }

    private static class SingletonHolder {
        private static AppStatusManager instance = new AppStatusManager();
    }

    public static AppStatusManager getInstance() {
        return SingletonHolder.instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int status) {
        this.appStatus = status;
    }

    public boolean isNormalStart() {
        // Only an exact match with 0 counts as a normal start; -1 or any other number returns
        // false.
        int status = getAppStatus();
        return STATUS_NORMAL_START == status;
    }
}
