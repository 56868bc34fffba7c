/*
 * Tells callers whether a click comes too soon after the last accepted click, using one static
 * timestamp and view id shared by every caller.
 */
package com.taltalia.qvlib.util;

public class ClickFilter {
    private static long lastClickTime = 0;
    private static long lastClickViewId = 0;
    private static final long MIN_CLICK_DELAY_TIME = 500L;

    /**
     * 判断是否快速点击
     *
     * @return true为快速点击
     */
    public static boolean filter() {
        long currentTime = System.currentTimeMillis();
        // Only accepted clicks move the timestamp: accepted at 1000, rejected at 1300, accepted at
        // 1600, because 600 > 500; a gap of exactly 500 is rejected.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            return false;
        }
        return true;
    }

    public static boolean filter(int viewId) {
        if (viewId == lastClickViewId) {
            return filter();
        } else {
            // A different view is always accepted and restarts the window for that view.
            lastClickTime = System.currentTimeMillis();
            lastClickViewId = viewId;
            return false;
        }
    }
}
