/*
 * Singleton preference store that names its file config for QvSpUtil, keeps a new and an old AES
 * key in separate plain entries, and keeps a UUID through the encrypted accessors.
 */
package com.taltalia.qvlib.helper;

import com.taltalia.qvlib.common.QvLibConfig;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvSpUtil;

public class QvSpHelper extends QvSpUtil {

    private final static String LOCAL_AES_KEY = "LAK";
    private final static String LOCAL_AES_KEY_NEW = "LAKN";
    private final static String UUID_KEY = "uik";

    private QvSpHelper() {
    }

    private static class SingletonHolder {
        private static final QvSpHelper instance = new QvSpHelper();
    }

    public static QvSpHelper getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    protected String getSharePreferencesName() {
        return "config";
    }

    /**
     * Writes only the new-key entry and leaves the old entry untouched; the value is logged only
     * when QvLibConfig.IS_SHOW_ENCRYPT_LOG is on.
     */
    public void setLocalAesKey(String value) {
        if (QvLibConfig.IS_SHOW_ENCRYPT_LOG) {
            LogUtil.i("set aes key :" + value);
        }
        setValue(LOCAL_AES_KEY_NEW, value);
    }

    public void setOldLocalAesKey(String value) {
        setValue(LOCAL_AES_KEY, value);
    }

    public String getLocalAesKey() {
        if (QvLibConfig.IS_SHOW_ENCRYPT_LOG) {
            LogUtil.i("get aes key :" + getValue(LOCAL_AES_KEY_NEW));
        }
        return getValue(LOCAL_AES_KEY_NEW);
    }

    public String getOldLocalAesKey() {
        return getValue(LOCAL_AES_KEY);
    }

    /**
     * Stored through setEncryptValue, so it has to be read back with getUUID rather than a plain
     * getValue.
     */
    public void setUUID(String value) {
        setEncryptValue(UUID_KEY, value);
    }

    public String getUUID() {
        return getEncryptValue(UUID_KEY);
    }
}
