package com.elmeno.base.publico.util;

import android.os.Build;
import android.view.View;

public class SystemUtil {
    /**
     * Keeps the system dark theme from recolouring the view (API 29+).
     */
    public static void setForceDarkNotAllowed(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(false);
        }
    }
}
