package com.taltalia.qvlib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class QvEncrypt {
    /**
     * SHA-256 of the UTF-8 bytes as a hex string; "" if the digest is unavailable.
     */
    public static String sha256(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return QvDataUtil.bytesToHex(digest.digest(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
            return "";
        }
    }
}
