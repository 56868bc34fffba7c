/*
 * Keeps the SDK's persistent values in one private SharedPreferences file, reached through a
 * lazily created singleton. init stores the application context once. Each getter and setter then
 * resolves a context through getSp, which prefers the caller's context, then the stored one, then
 * Utils.getApp(). Writes use apply, so they are queued without blocking and the call reports no
 * failure.
 */
package com.elmeno.ble.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmeno.ble.util.Utils;

/**
 * The SDK's stored values: the address of the connected scanner and one-time flags.
 * The address lives in file "elmeno", key "mac", where the legacy BluetoothScanner also keeps it.
 */
public class NSpManager {

    private static final String SP_NAME = "elmeno";
    private static final String KEY_CONNECT_MAC = "mac";
    private static final String KEY_HAS_CREATE_DFU_NOTIFICATION_CHANNEL = "has_create_dfu_notification_channel";

    private Context mContext;

    private NSpManager() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
     * makes that creation happen once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final NSpManager INSTANCE = new NSpManager();
    }

    public static NSpManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null context is ignored and leaves any earlier stored context in place; keeping the
     * application context avoids holding on to an Activity.
     */
    public void init(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    private SharedPreferences getSp(Context context) {
        // The caller's context wins, so the Context overloads work even before init has been
        // called.
        Context ctx = context != null ? context : (mContext != null ? mContext : Utils.getApp());
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the saved address, "" when none
     */
    public String getConnectMac() {
        return getConnectMac(null);
    }

    public String getConnectMac(Context context) {
        return getSp(context).getString(KEY_CONNECT_MAC, "");
    }

    public void setConnectMac(String mac) {
        setConnectMac(null, mac);
    }

    public void setConnectMac(Context context, String mac) {
        getSp(context).edit().putString(KEY_CONNECT_MAC, mac).apply();
    }

    public void clearConnectMac() {
        getSp(null).edit().remove(KEY_CONNECT_MAC).apply();
    }

    /**
     * Reads false until true has been stored through the setter, so a fresh install reports the
     * channel as not yet created.
     */
    public boolean hasCreateDfuNotificationChannel() {
        return getSp(null).getBoolean(KEY_HAS_CREATE_DFU_NOTIFICATION_CHANNEL, false);
    }

    public void setHasCreateDfuNotificationChannel(boolean created) {
        getSp(null).edit().putBoolean(KEY_HAS_CREATE_DFU_NOTIFICATION_CHANNEL, created).apply();
    }
}
