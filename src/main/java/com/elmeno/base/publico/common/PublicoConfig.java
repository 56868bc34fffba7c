package com.elmeno.base.publico.common;

/**
 * App-wide switches of the base module.
 */
public class PublicoConfig {
    /**
     * Pages use a white background, so a transparent title bar gets the black back icon.
     */
    public static boolean IS_WHITE_BG = false;
    /**
     * Location requests ask for coarse location only.
     */
    public static boolean IS_FORBID_ACCESS_FINE_LOCATION = false;
    /**
     * Default of the debug mode setting.
     */
    public static boolean debug = false;
}
