/*
 * Rejects calls that arrive within interval milliseconds of the last accepted one: filter() logs a
 * caller stack frame and returns true for a call to ignore, and returns false for one to handle.
 */
package com.taltalia.qvlib.util;

import java.util.Locale;

/**
 * 点击过滤器, 防止重复点击
 */
public class QvClickFilter {
    private long interval = 500;
    private long lastClickTime = 0;

    public QvClickFilter() {
    }

    public QvClickFilter(long interval) {
        this.interval = interval;
    }

    public synchronized boolean filter() {
        long nowTime = System.currentTimeMillis();
        // Only accepted calls move lastClickTime, so with 500 and an accept at 1000, a call at
        // 1400 is dropped and one at 1600 passes; a negative gap, as after a clock change, also
        // passes.
        if (nowTime - lastClickTime <= interval && nowTime - lastClickTime >= 0) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            StackTraceElement stackTraceElement = stackTraceElements[4];
            String className = stackTraceElement.getClassName();
            String classSimpleName = className.substring(className.lastIndexOf(".") + 1);
            String methodName = stackTraceElement.getMethodName();
            int lineNumber = stackTraceElement.getLineNumber();
            LogUtil.i("Filter: ", String.format(Locale.ENGLISH, "%s.%s(L:%d)", classSimpleName, methodName, lineNumber));
            return true;
        }
        lastClickTime = nowTime;
        return false;
    }
}
