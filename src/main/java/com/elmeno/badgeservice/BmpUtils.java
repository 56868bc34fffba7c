/*
 * Turns RGB bytes from native code into Android bitmaps and builds a random setup string for the
 * native encoder. Each generate method passes non-empty text to a BadgeService JNI call, then
 * rgb2Bitmap packs the returned bytes three at a time into opaque ARGB pixels and wraps them in a
 * Bitmap of the reported width and height.
 */
package com.elmeno.badgeservice;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.elmeno.ble.util.NBluetoothUtil;

import java.util.Random;

public class BmpUtils {

    /**
     *      格式:    @SETUPE1;WLSSTPBGxxxxxxyyyy;SETUPE0;
     *      - xxxxxx为随机生成的mac地址
     *      - yyyy为4位随机字符串
     */
    private static final String DmCodeContentFormat = "@SETUPE1;WLSSTPBG%s%s;SETUPE0;";

    public static Bitmap generateDmSetBitmap(String content) {
        if (TextUtils.isEmpty(content)) return null;
        BmpData bmpData = BadgeService.generateDmCodeFromJNI(content);
        Bitmap bitmap = rgb2Bitmap(bmpData.bmp, bmpData.width, bmpData.height);
        return bitmap;
    }

    public static Bitmap generateCode128Bitmap(String content) {
        if (TextUtils.isEmpty(content)) return null;
        BmpData bmpData = BadgeService.generateCode128CodeFromJNI(content);
        Bitmap bitmap = rgb2Bitmap(bmpData.bmp, bmpData.width, bmpData.height);
        return bitmap;
    }

    /**
     * createBitmap reads h rows with a stride of w, so the data must yield at least w*h pixels; an
     * empty array gives null.
     */
    public static Bitmap rgb2Bitmap(byte[] data, int w, int h) {
        int[] bitColors = convertByteToColor(data);
        if (bitColors == null) {
            return null;
        }

        Bitmap bmp = Bitmap.createBitmap(bitColors, 0, w, w, h,
                Bitmap.Config.ARGB_8888);
        return bmp;
    }

    private static int[] convertByteToColor(byte[] data) {
        int size = data.length;
        if (size == 0) {
            return null;
        }

        // 理论上data的长度应该是3的倍数，这里做个兼容
        int color_size = size / 3;
        // Example: 7 bytes give 2 full pixels plus 1 partial, so 3 entries, and the leftover byte
        // is never read; 6 bytes give exactly 2.
        if (size % 3 != 0) {
            color_size += 1;
        }

        int[] ret = new int[color_size];
        int i;
        // Fills every pixel but the last, which is handled below because it may lack bytes.
        for (i = 0; i < color_size - 1; i++) {
            int red = convertByteToInt(data[i * 3]);
            int green = convertByteToInt(data[i * 3 + 1]);
            int blue = convertByteToInt(data[i * 3 + 2]);
            ret[i] = 0xff000000 | red << 16 | green << 8 | blue;
        }
        // 最后一个像素点做特殊处理
        if (color_size * 3 > size) {
            // 如果rgb数据长度不是3的倍数,不足的补0
            ret[color_size - 1] = 0xff000000;
        } else {
            // After the loop i equals color_size - 1, so this reads the last full triple, e.g.
            // bytes 3 to 5 when there are 6 bytes.
            int red = convertByteToInt(data[i * 3]);
            int green = convertByteToInt(data[i * 3 + 1]);
            int blue = convertByteToInt(data[i * 3 + 2]);
            ret[color_size - 1] = 0xff000000 | red << 16 | green << 8 | blue;
        }

        return ret;
    }

    public static String getDmCodeContent() {
        String mac = NBluetoothUtil.generateRandomMac();
        // A null MAC is replaced by a fixed value, so the format call always gets a string.
        if (mac == null) mac = "C4823F";
        String key = getRandomString(4);
        String dmCodeContent = String.format(DmCodeContentFormat, mac, key);
        return dmCodeContent;
    }

    /**
     * Each character is drawn independently and uniformly from the alphabet below, so repeats are
     * possible; a new Random is created per call.
     */
    private static String getRandomString(int length) {
        String str = "zxMcbnYm6lkjhg4Kdsaq9we1rty0uiopQWERTB8UI7OPAS5DFvfGHJLZ2XCVN3";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            char charAt = str.charAt(number);
            sb.append(charAt);
        }
        return sb.toString();
    }

    private static int convertByteToInt(byte data) {
        // Rebuilding the byte from its two nibbles yields its unsigned value: byte -1 gives
        // 15*16+15 = 255.
        int heightBit = (int) ((data >> 4) & 0x0F);
        int lowBit = (int) (0x0F & data);
        return heightBit * 16 + lowBit;
    }
}
