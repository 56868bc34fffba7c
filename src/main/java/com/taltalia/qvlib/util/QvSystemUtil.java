/*
 * Stand-alone device and app queries: version code, file type checks by suffix, storage paths,
 * screen lock, tablet size, color brightness and a contrast matrix. getUniqueId is the one
 * stateful call, caching an identifier through QvSpHelper so later calls return the same value.
 */
package com.taltalia.qvlib.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.helper.QvSpHelper;

import java.io.File;
import java.util.UUID;

public class QvSystemUtil {

    /**
     * Strips one pair of surrounding double quotes, as Wi-Fi SSIDs are often reported quoted; null
     * or empty gives the empty string.
     */
    public static String whetherToRemoveTheDoubleQuotationMarks(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        } else if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns 1 when the package lookup fails.
        return 1;
    }

    public static boolean isVideoFileUri(String uri) {
        // Suffix checks here and in isImageFileUri are case-sensitive, so "clip.MP4" does not
        // match, and a null uri throws.
        return uri.endsWith(".mp4") || uri.endsWith(".dav") || uri.endsWith(".avi");
    }

    public static String getMimeType(String filePath) {
        String type;
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension);
        if (type == null) {
            type = "*/*";
        }
        return type;
    }

    public static boolean isImageFileUri(String uri) {
        return uri.endsWith(".jpg") || uri.endsWith(".jpeg") || uri.endsWith(".png");
    }

    public static boolean IsAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean IsBackground() {
        return QvBaseApp.isBackground();
    }

    public static boolean IsScreenLock() {
        KeyguardManager keyguardManager = (KeyguardManager) QvBaseApp.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            return keyguardManager.inKeyguardRestrictedInputMode();
        }
        return false;
    }

    /**
     * Multiplies red, green and blue by contrastThreshold + 1 with no offset and leaves alpha
     * alone: 0.5 turns a channel value of 100 into 150, and results above 255 are clamped when the
     * matrix is applied.
     */
    public static ColorMatrix setContrastScaleOnly(float contrastThreshold) {
        ColorMatrix cm = new ColorMatrix();
        cm.set(new float[]{
                contrastThreshold + 1, 0, 0, 0, 0,
                0, contrastThreshold + 1, 0, 0, 0,
                0, 0, contrastThreshold + 1, 0, 0,
                0, 0, 0, 1, 0});
        return cm;
    }

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdCardPath() {
        // Returns null when external storage is not mounted; returned paths end with a separator
        // so a file name can be appended directly.
        if (isAvailable()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        }
        return null;
    }

    public static String getInternalCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator;
    }

    public static String getInternalFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static String getUniqueId(Context context) {
        String uuid = QvSpHelper.getInstance().getUUID();
        // "0" is treated like a missing id. The new id is the ANDROID_ID when readable, else a
        // random UUID, and is stored so it stays stable across calls.
        if (TextUtils.isEmpty(uuid) || uuid.equals("0")) {
            uuid = generateUUID(context);
            QvSpHelper.getInstance().setUUID(uuid);
        }
        return uuid;
    }

    private static String generateUUID(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
        return TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
    }

    public static boolean isPad(Context context) {
        // True for both the large and the extra-large screen size classes.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 判断color为yuv值（底色），亮底色则返回true
     */
    public static boolean isLightColor(int color) {
        // Weighted sum of red, green and blue with weights 0.299, 0.587 and 0.114, ignoring alpha:
        // white gives about 255 and returns true, while 0x808080 gives about 128 and returns
        // false.
        int darkness = (int) (0.299 * ((color & 0x00FF0000) >> 16) + 0.587 * ((color & 0x0000FF00) >> 8) + 0.114 * (color & 0x000000FF));
        return darkness >= 192;
    }
}
