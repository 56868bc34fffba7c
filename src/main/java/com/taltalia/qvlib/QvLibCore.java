/*
 * Holds one process-wide QvLibCore, created lazily by the holder-class idiom; init stores the
 * application id that getApplicationId returns, which is null before init.
 */
package com.taltalia.qvlib;

public class QvLibCore {

    private String applicationId;

    private QvLibCore() {}

    public static QvLibCore getInstance() {
        return SingletonHolder.instance;
    }

    public void init(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    private static class SingletonHolder {
        private static final QvLibCore instance = new QvLibCore();
    }
}
