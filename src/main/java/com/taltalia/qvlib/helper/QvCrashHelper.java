/*
 * Wraps the previous default uncaught-exception handler: init remembers it and installs this
 * singleton, and each crash is logged through LogUtil with its stack trace before being passed on.
 */
package com.taltalia.qvlib.helper;

import com.taltalia.qvlib.util.LogUtil;

public class QvCrashHelper implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler handler;

    private QvCrashHelper() {
    }

    public static QvCrashHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final QvCrashHelper instance = new QvCrashHelper();
    }

    public void init() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // When there is no earlier handler, the crash is neither logged nor forwarded.
        if (null != handler) {
            LogUtil.e("App Crash: " + t.toString() + "\n" + e.toString());
            LogUtil.printStackTrace(e);
            handler.uncaughtException(t, e);
        }
    }

}
