package com.taltalia.qvlib.util;

import android.util.Base64;

/**
 * Base64 without line breaks, so one encoded value stays on one line.
 */
public class QvBase64 {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
