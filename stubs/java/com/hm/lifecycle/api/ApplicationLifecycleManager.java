/*
 * Stand-in for com.hm.lifecycle.api.ApplicationLifecycleManager (the app-lifecycle dispatcher of
 * Android-AppLifecycleMgr, served by no registry here). The library's build plugin injects, at build time,
 * the list of module lifecycles these calls are passed on to; without that plugin the list is empty and
 * every call reaches nobody, which is what this stand-in does.
 */
package com.hm.lifecycle.api;

import android.content.Context;

public final class ApplicationLifecycleManager {
    private ApplicationLifecycleManager() {
    }

    public static void init() {
    }

    public static void onCreate(Context context) {
    }

    public static void onTerminate() {
    }

    public static void onLowMemory() {
    }

    public static void onTrimMemory(int level) {
    }
}
