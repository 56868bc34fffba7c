package com.elmeno.ble.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file.
 */
public class NSpUtil {

    private final SharedPreferences sp;

    /**
     * @param context any context; null falls back to the application
     * @param spName  preferences file name
     */
    public NSpUtil(Context context, String spName) {
        Context ctx = context != null ? context : Utils.getApp();
        sp = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
