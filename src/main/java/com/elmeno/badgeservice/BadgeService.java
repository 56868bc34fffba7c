/*
 * Loads the native library when the class is first used and declares JNI methods that turn a
 * string into BmpData.
 */
package com.elmeno.badgeservice;

import android.graphics.Bitmap;

public class BadgeService {
    static {
        System.loadLibrary("libzint");
    }
    public static native void init();
    public static native BmpData generateDmCodeFromJNI(String content);
    public static native BmpData generateQRCodeFromJNI(String content);
    public static native BmpData generateCode128CodeFromJNI(String content);
    public static Bitmap bitmap = null;
}
