package com.elmeno.base.publico.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class PublicoConfigHelper {
    /**
     * Portrait, except in pad mode where the orientation is left to the device.
     */
    public static void configDefaultActivityOrientation(Activity activity) {
        if (!PublicoVariate.isPadMode) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
