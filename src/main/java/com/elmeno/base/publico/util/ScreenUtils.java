package com.elmeno.base.publico.util;

public class ScreenUtils {
    /**
     * Last system UI visibility reported to an activity's decor view.
     */
    public static int VIRTUAL_NAVIGATION_BAR_STATE = 0;
}
