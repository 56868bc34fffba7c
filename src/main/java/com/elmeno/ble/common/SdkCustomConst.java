/*
 * Turns one settings string into an NlsBleConfig by passing each recognised key to an
 * NlsBleConfig.Builder and building the config at the end. Parsing is lenient: malformed entries
 * are skipped or logged, and nothing is thrown to the caller.
 */
package com.elmeno.ble.common;

import android.text.TextUtils;

import com.elmeno.ble.util.NLogUtil;

/**
 * Builds a configuration from a text form, for hosts that pass settings as one string:
 * {@code "connMode=1;bleConnNeedBond=false;supportSystemAutoConnect=true;supportMultiConnect=true"}.
 * Keys left out keep their defaults.
 */
public class SdkCustomConst {

    public static final String KEY_CONN_MODE = "connMode";
    public static final String KEY_BLE_CONN_NEED_BOND = "bleConnNeedBond";
    public static final String KEY_SUPPORT_SYSTEM_AUTO_CONNECT = "supportSystemAutoConnect";
    public static final String KEY_SUPPORT_MULTI_CONNECT = "supportMultiConnect";

    private SdkCustomConst() {
    }

    /**
     * @param customConst "key=value" entries separated by ';'; null or empty gives the defaults
     */
    public static NlsBleConfig generateCustomConfig(String customConst) {
        NlsBleConfig.Builder builder = new NlsBleConfig.Builder();
        // TextUtils.isEmpty is true for null as well as for an empty string, so both give the
        // default config.
        if (TextUtils.isEmpty(customConst)) {
            return builder.build();
        }
        for (String entry : customConst.split(";")) {
            int eq = entry.indexOf('=');
            // This skips entries without '=' and entries with an empty key such as "=1"; an empty
            // entry from ";;" is skipped here too. Only the first '=' splits, so "a=b=c" gives key
            // "a" and value "b=c".
            if (eq <= 0) {
                continue;
            }
            String key = entry.substring(0, eq).trim();
            String value = entry.substring(eq + 1).trim();
            try {
                // A repeated key calls the setter again, so the later value wins.
                if (KEY_CONN_MODE.equals(key)) {
                    // This is the only parse that can throw: "connMode=x" is logged below and
                    // connMode keeps its default. Any integer is stored as it is.
                    builder.setConnMode(Integer.parseInt(value));
                } else if (KEY_BLE_CONN_NEED_BOND.equals(key)) {
                    // Boolean.parseBoolean never throws; anything but "true" in any case, such as
                    // "yes", gives false.
                    builder.setBleConnNeedBond(Boolean.parseBoolean(value));
                } else if (KEY_SUPPORT_SYSTEM_AUTO_CONNECT.equals(key)) {
                    builder.setSupportSystemAutoConnect(Boolean.parseBoolean(value));
                } else if (KEY_SUPPORT_MULTI_CONNECT.equals(key)) {
                    builder.setSupportMultiConnect(Boolean.parseBoolean(value));
                } else {
                    // Keys are matched exactly after trimming, so a key that differs only in case
                    // counts as unknown.
                    NLogUtil.w("generateCustomConfig unknown key: " + key);
                }
            } catch (NumberFormatException e) {
                NLogUtil.e("generateCustomConfig bad value: " + entry);
            }
        }
        return builder.build();
    }
}
