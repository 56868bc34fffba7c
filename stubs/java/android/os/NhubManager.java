/*
 * Stand-in for android.os.NhubManager, the data-hub system service ("nlsdatahubservice") of the
 * scanner-equipped device's ROM (in neither the SDK nor android-all). It keeps the settings it is given,
 * per profile, under the keys the app reads back (NlsConst), and answers what was set.
 */
package android.os;

import com.elmeno.android.scan.ScanSettings;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class NhubManager {
    /** Output type of setBroadcastSettings for OCR results. */
    private static final int BROADCAST_TYPE_OCR = 2;

    private final Map<String, HashMap<String, String>> mProfiles = new HashMap<>();

    public synchronized Map<String, HashMap<String, String>> getSettingsOfAllProfile() {
        Map<String, HashMap<String, String>> all = new HashMap<>();
        for (Map.Entry<String, HashMap<String, String>> e : mProfiles.entrySet()) {
            all.put(e.getKey(), new HashMap<>(e.getValue()));
        }
        return all;
    }

    public boolean setOutpuModeOfProfile(String profile, int mode) {
        return put(profile, ScanSettings.Global.OUT_PUT_MODE, String.valueOf(mode));
    }

    public synchronized boolean setOutputBroadcastParamsSecOfProfile(String profile, String action,
            String extraResult1, String extraResult2, String extraBarcodeType, String extraBarcodeTypeName) {
        put(profile, ScanSettings.Global.BROADCAST_OUTPUT_ACTION, action);
        put(profile, ScanSettings.Global.BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1, extraResult1);
        put(profile, ScanSettings.Global.BROADCAST_OUTPUT_EXTRA_KEY_RESULT_2, extraResult2);
        put(profile, ScanSettings.Global.BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE, extraBarcodeType);
        return put(profile, ScanSettings.Global.BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE_NAME, extraBarcodeTypeName);
    }

    public synchronized boolean setBroadcastSettings(String profile, int type, String action,
            String resultParamName, HashMap<String, String> extras) {
        if (type != BROADCAST_TYPE_OCR) {
            return false;
        }
        put(profile, "ocrBroadcastAction", action);
        put(profile, "ocrBroadcastResultParamName", resultParamName);
        return put(profile, "ocrBroadcastExtraMap",
                new JSONObject(extras == null ? new HashMap<String, String>() : extras).toString());
    }

    public boolean setIndicateSoundEnableOfProfile(String profile, boolean enable) {
        return put(profile, "soundEnable", String.valueOf(enable));
    }

    public boolean setIndicateVibrateEnableOfProfile(String profile, boolean enable) {
        return put(profile, "vibrateEnable", String.valueOf(enable));
    }

    public boolean setIndicateLedEnableOfProfile(String profile, boolean enable) {
        return put(profile, "ledEnable", String.valueOf(enable));
    }

    public synchronized boolean setPrefixOfProfile(String profile, String prefix, boolean enable) {
        put(profile, "prefix", prefix);
        return put(profile, "prefixEnable", String.valueOf(enable));
    }

    public synchronized boolean setSuffixOfProfile(String profile, String suffix, boolean enable) {
        put(profile, "suffix", suffix);
        return put(profile, "suffixEnable", String.valueOf(enable));
    }

    private synchronized boolean put(String profile, String key, String value) {
        if (profile == null) {
            return false;
        }
        HashMap<String, String> map = mProfiles.get(profile);
        if (map == null) {
            map = new HashMap<>();
            mProfiles.put(profile, map);
        }
        map.put(key, value);
        return true;
    }
}
