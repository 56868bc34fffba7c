/*
 * Caches LAN auth strings per device and channel in the "lan_cache" preference file, through the
 * inherited encrypted setters and one lazily created singleton.
 */
package com.elmeno.base.publico.util;

import com.taltalia.qvlib.util.QvEncrypt;
import com.taltalia.qvlib.util.QvSpUtil;

public class SpLanCacheUtil extends QvSpUtil {

    private static final String AUTH_INFO = "ai_";

    private SpLanCacheUtil() {
    }

    public static SpLanCacheUtil getInstance() {
        return SpLanCacheUtil.SingletonHolder.instance;
    }

    public void setLanAuthInfo(String devId, String chn, String info) {
        // The key is "ai_" plus the SHA-256 of devId followed by chn, so getLanAuthInfo must build
        // the key the same way to find the entry.
        setEncryptValue(AUTH_INFO + QvEncrypt.sha256(devId + chn), info);
    }

    public String getLanAuthInfo(String devId, String chn) {
        return getEncryptValue(AUTH_INFO + QvEncrypt.sha256(devId + chn));
    }

    @Override
    protected String getSharePreferencesName() {
        return "lan_cache";
    }

    private static class SingletonHolder{
        private static final SpLanCacheUtil instance = new SpLanCacheUtil();
    }
}
