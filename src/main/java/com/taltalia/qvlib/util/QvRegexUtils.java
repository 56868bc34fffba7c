/*
 * Matches dotted IPv4 addresses and domain names, and gives false for null.
 */
package com.taltalia.qvlib.util;

import java.util.regex.Pattern;

public class QvRegexUtils {
    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern DOMAIN = Pattern.compile(
            "^(?=.{1,253}$)([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}$");

    public static boolean isIP(String content) {
        return content != null && IP.matcher(content).matches();
    }

    public static boolean isDomainName(String content) {
        return content != null && DOMAIN.matcher(content).matches();
    }
}
