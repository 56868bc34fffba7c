/*
 * Static helpers: one builds a random colon-separated address string from single random
 * characters, the other checks whether a service class name appears among the services
 * ActivityManager reports as running.
 */
package com.elmeno.ble;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Random;

@Deprecated
public class BluetoothUtils {

    /**
     * Joins six two-character groups with five colons into a 17-character string; every character
     * is 0-9 or a-f, since letters are drawn from A-F or a-f and lowercased at the end.
     */
    public static String getMac() {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= 6; i++) {
            String s = getStringRandom(1);
            String s1 = getStringRandom(1);
            sb.append(s).append(s1);
            if (i != 6) {
                sb.append(":");
            }
        }
        return sb.toString().toLowerCase();
    }

    public static String getStringRandom(int length) {
        String val = "";
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            // 输出字母还是数字
            if ("char".equalsIgnoreCase(charOrNum)) {
                // 输出是大写字母还是小写字母
                int temp = random.nextInt(2) % 2 == 0 ? 65 : 97;
                // The letter is one of six codes above the base: with temp 65, nextInt(6) = 2
                // gives 'C'; with 97 it gives 'c'.
                val += (char) (random.nextInt(6) + temp);
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                val += String.valueOf(random.nextInt(10));
            }
        }
        return val;
    }

    /**
     * Whether a service of this app with the given class name is running.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
