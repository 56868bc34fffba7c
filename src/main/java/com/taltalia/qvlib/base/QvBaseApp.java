/*
 * Registers itself for activity lifecycle callbacks in onCreate and keeps static state that the
 * rest of the app reads: the instance, an activity list and a resumed-activity counter.
 */
package com.taltalia.qvlib.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base application: keeps the process-wide instance, the list of open activities and whether the
 * app is in the background. Background is counted from resumed/paused, since subclasses may turn
 * the started/stopped callbacks into no-ops.
 */
public class QvBaseApp extends Application implements Application.ActivityLifecycleCallbacks {
    private static QvBaseApp instance;
    private static final List<Activity> activityList = new ArrayList<>();
    /**
     * Raised in onActivityResumed and lowered in onActivityPaused. When one activity opens
     * another, the first pauses before the second resumes, so the count briefly reaches 0 and
     * isBackground reports true in between.
     */
    private static int resumedCount = 0;

    public static QvBaseApp getInstance() {
        return instance;
    }

    public static boolean isBackground() {
        return resumedCount <= 0;
    }

    public static void addActivity(Activity activity) {
        // The contains check keeps an activity from being listed twice when it is added more than
        // once.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the callbacks are registered, so getInstance returns null only until onCreate
        // runs.
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityList.remove(activity);
    }
}
