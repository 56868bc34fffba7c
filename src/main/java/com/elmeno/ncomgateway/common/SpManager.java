package com.elmeno.ncomgateway.common;

import android.content.Context;

import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager;

/**
 * App-level settings access for the older screens. The connect-code barcode type lives in
 * SettingsPreferenceManager (key_connect_code_type), so it is read from there.
 */
public class SpManager {
    private static volatile SpManager sInstance;
    private Context mContext;

    public static SpManager getInstance() {
        if (sInstance == null) {
            synchronized (SpManager.class) {
                if (sInstance == null) {
                    sInstance = new SpManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 连接码的条码类型
     */
    public int getBarcodeType() {
        return SettingsPreferenceManager.INSTANCE.getConnectCodeType();
    }
}
