/*
 * Singleton holding an init flag; the nested holder class creates the only instance the first time
 * getInstance runs.
 */
package com.elmeno.base.publico.manager;

public class AppManager {
    private boolean initState;

    private AppManager() {
        initState = false;
    }

    private static class SingletonInstance {
        private static final AppManager INSTANCE = new AppManager();
    }

    public static AppManager getInstance() {
        return SingletonInstance.INSTANCE;
    }


}
