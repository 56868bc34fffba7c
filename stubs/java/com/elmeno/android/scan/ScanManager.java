/*
 * Stand-in for the scanner-equipped device's platform API com.elmeno.android.scan.ScanManager (device
 * ROM service, served by no registry). It keeps the settings it is given, per profile (the calls without
 * a profile use the device's own settings), and answers what was set. Between beginBatchSetting and
 * commitBatchSetting writes are held back and then applied together. Only the members the app calls.
 */
package com.elmeno.android.scan;

import com.elmeno.android.scan.ScanSettings.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanManager {
    /** API level of this stand-in, read by reflection. */
    public static final int VERSION_CODE = 1;
    /** The scan engine of this device kind: 2 = 2D imager. */
    private static final int SCANNER_TYPE_2D = 2;

    private static ScanManager sInstance;

    private final Map<String, Map<String, String>> mProfiles = new HashMap<>();
    private final Map<String, String> mDeviceSettings = newSettings();
    private List<String[]> mBatch;

    public static synchronized ScanManager getInstance() {
        if (sInstance == null) {
            sInstance = new ScanManager();
        }
        return sInstance;
    }

    /**
     * Settings a fresh profile starts with, as a device reports them: filling output with auto
     * newline, not recoverable, no JS script, key-event switches off.
     */
    private static Map<String, String> newSettings() {
        Map<String, String> map = new HashMap<>();
        map.put(Global.OUT_PUT_MODE, String.valueOf(Global.VALUE_OUT_PUT_MODE_FILLING));
        map.put(Global.AUTO_NEW_LINE, String.valueOf(Global.VALUE_AUTO_NEW_LINE_ON));
        map.put(Global.OUT_PUT_RECOVERABLE, String.valueOf(Global.VALUE_OUT_PUT_RECOVERABLE_OFF));
        map.put(Global.JS_CODE_ENABLE, "0");
        map.put(Global.ASCII_1_31_AS_KEY_EVENT, "0");
        map.put(Global.ASCII_32_126_AS_KEY_EVENT, "0");
        map.put(Global.EMULATE_ENTER_KEY_UP_ENBALE, "0");
        return map;
    }

    public int getScannerType() {
        return SCANNER_TYPE_2D;
    }

    public synchronized Map<String, String> getScanSettings() {
        return new HashMap<>(mDeviceSettings);
    }

    public synchronized Map<String, String> getScanSettings(String profile) {
        return new HashMap<>(settingsOf(profile));
    }

    public synchronized void beginBatchSetting(long timeout) {
        mBatch = new ArrayList<>();
    }

    public synchronized boolean commitBatchSetting() {
        if (mBatch == null) {
            return false;
        }
        List<String[]> batch = mBatch;
        mBatch = null;
        for (String[] w : batch) {
            write(w[0], w[1], w[2]);
        }
        return true;
    }

    public boolean setAutoNewLineEnable(String profile, boolean enable) {
        return put(profile, Global.AUTO_NEW_LINE, enable);
    }

    public boolean setAutoNewLineEnable(boolean enable) {
        return put(null, Global.AUTO_NEW_LINE, enable);
    }

    public boolean setOutputRecoverable(String profile, boolean enable) {
        return put(profile, Global.OUT_PUT_RECOVERABLE, enable);
    }

    public boolean setOutputRecoverable(boolean enable) {
        return put(null, Global.OUT_PUT_RECOVERABLE, enable);
    }

    public boolean setEmulateOutputIntervalTime(String profile, long time) {
        return put(profile, Global.EMULATE_OUTPUT_INTERVAL_TIME, String.valueOf(time));
    }

    public boolean setEmulateOutputIntervalTime(long time) {
        return put(null, Global.EMULATE_OUTPUT_INTERVAL_TIME, String.valueOf(time));
    }

    public boolean enableSendEditorAction(String profile, boolean enable) {
        return put(profile, Global.OUTPUT_EDITOR_ACTION_ENABLE, enable);
    }

    public boolean enableSendEditorAction(boolean enable) {
        return put(null, Global.OUTPUT_EDITOR_ACTION_ENABLE, enable);
    }

    public boolean setOutputEditorAction(String profile, int action) {
        return put(profile, Global.OUTPUT_EDITOR_ACTION, String.valueOf(action));
    }

    public boolean setOutputEditorAction(int action) {
        return put(null, Global.OUTPUT_EDITOR_ACTION, String.valueOf(action));
    }

    public boolean setEnterKeyUpEnable(String profile, boolean enable) {
        return put(profile, Global.EMULATE_ENTER_KEY_UP_ENBALE, enable);
    }

    public boolean setEnterKeyUpEnable(boolean enable) {
        return put(null, Global.EMULATE_ENTER_KEY_UP_ENBALE, enable);
    }

    public boolean setASCII_1_31_AS_KeyEvent(String profile, boolean enable) {
        return put(profile, Global.ASCII_1_31_AS_KEY_EVENT, enable);
    }

    public boolean setASCII_1_31_AS_KeyEvent(boolean enable) {
        return put(null, Global.ASCII_1_31_AS_KEY_EVENT, enable);
    }

    public boolean setASCII_32_126_AS_KeyEvent(String profile, boolean enable) {
        return put(profile, Global.ASCII_32_126_AS_KEY_EVENT, enable);
    }

    public boolean setASCII_32_126_AS_KeyEvent(boolean enable) {
        return put(null, Global.ASCII_32_126_AS_KEY_EVENT, enable);
    }

    public boolean setSendBroadcastOnDirect(String profile, boolean enable) {
        return put(profile, Global.OUTPUT_BROADCAST_ADDINTION, enable);
    }

    public boolean setJScode(String profile, String script) {
        return put(profile, Global.JS_CODE, script);
    }

    public boolean setJScode(String script) {
        return put(null, Global.JS_CODE, script);
    }

    public boolean setJScodeEnable(String profile, boolean enable) {
        return put(profile, Global.JS_CODE_ENABLE, enable);
    }

    public boolean setJScodeEnable(boolean enable) {
        return put(null, Global.JS_CODE_ENABLE, enable);
    }

    private boolean put(String profile, String key, boolean enable) {
        return put(profile, key, enable ? "1" : "0");
    }

    private synchronized boolean put(String profile, String key, String value) {
        if (mBatch != null) {
            mBatch.add(new String[]{profile, key, value});
        } else {
            write(profile, key, value);
        }
        return true;
    }

    private void write(String profile, String key, String value) {
        settingsOf(profile).put(key, value);
    }

    private Map<String, String> settingsOf(String profile) {
        if (profile == null) {
            return mDeviceSettings;
        }
        Map<String, String> map = mProfiles.get(profile);
        if (map == null) {
            map = newSettings();
            mProfiles.put(profile, map);
        }
        return map;
    }
}
