/*
 * Holds one installed app's label, package name, version and icon, all filled through setters.
 * Nothing is validated, so each field stays null or 0 until it is set.
 */
package com.elmeno.ncomgateway.core.model.entity;

import android.graphics.drawable.Drawable;

/**
 * An installed, launchable app as listed in the "launch app after pairing" picker.
 */
public class AppInfo {
    private String appName;
    private String packageName;
    private int versionCode;
    private String versionName;
    /**
     * Holds the loaded Drawable itself, not a resource id.
     */
    private Drawable appIcon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}
