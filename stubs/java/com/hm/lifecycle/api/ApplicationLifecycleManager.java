/*
 * Stand-in for com.hm.lifecycle.api.ApplicationLifecycleManager (the app-lifecycle dispatcher of
 * Android-AppLifecycleMgr, served by no registry here). The library's build plugin fills in the list of
 * module lifecycles at build time; without that plugin the list is empty, so each call reaches the
 * modules registered (none in this app), exactly as the library does without its plugin.
 */
package com.hm.lifecycle.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ApplicationLifecycleManager {
    /** A module's application lifecycle, as the plugin would register it. */
    private interface ModuleLifecycle {
        void onCreate(Context context);

        void onTerminate();

        void onLowMemory();

        void onTrimMemory(int level);
    }

    private static final List<ModuleLifecycle> MODULES = new ArrayList<>();

    private ApplicationLifecycleManager() {
    }

    /** Loads the module list; the plugin-generated registrations would be added here. */
    public static void init() {
        MODULES.clear();
    }

    public static void onCreate(Context context) {
        for (ModuleLifecycle m : MODULES) {
            m.onCreate(context);
        }
    }

    public static void onTerminate() {
        for (ModuleLifecycle m : MODULES) {
            m.onTerminate();
        }
    }

    public static void onLowMemory() {
        for (ModuleLifecycle m : MODULES) {
            m.onLowMemory();
        }
    }

    public static void onTrimMemory(int level) {
        for (ModuleLifecycle m : MODULES) {
            m.onTrimMemory(level);
        }
    }
}
