package com.taltalia.qvlib.common;

/**
 * Library switches.
 */
public class QvLibConfig {
    /**
     * Logs the AES key material when true; off in every build.
     */
    public static boolean IS_SHOW_ENCRYPT_LOG = false;
}
