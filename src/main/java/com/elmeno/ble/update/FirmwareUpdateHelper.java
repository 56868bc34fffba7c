/*
 * Static checks that classify update files by their name extension and match product names against
 * the HR22 name group.
 */
package com.elmeno.ble.update;

import android.text.TextUtils;

import com.elmeno.scanner.protocol.OtaProtocol;

public class FirmwareUpdateHelper {

    /**
     * The suffix check is case-sensitive: "fw.bin2" counts as a CPU file and "fw.BIN" does not. A
     * null or empty path gives false.
     */
    public static boolean isCpuOtaFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.endsWith(".bin") || path.endsWith(".bin2") || path.endsWith(".bin3") || path.endsWith(".nfp");
    }

    /**
     * Bluetooth OTA files are those ending in .zip or .fota; a null or empty path gives false.
     */
    public static boolean isBtOtaFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.endsWith(".zip") || path.endsWith(".fota");
    }

    public static boolean isEfpOtaFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.endsWith(".efp");
    }

    /**
     * 根据文件类型，返回升级的类别
     */
    public static int parseOtaFileType(String path){
        // Codes are 1 for CPU, 2 for Bluetooth, 3 for EFP and 0 for empty or unrecognized paths.
        // The three extension sets do not overlap, so the order of the checks does not change the
        // result.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        if(isCpuOtaFile(path)){
            return 1;
        }
        if(isBtOtaFile(path)){
            return 2;
        }
        if(isEfpOtaFile(path)){
            return 3;
        }
        return 0;
    }

    /**
     * Returns true when the name contains any entry of FIRMWARE_NAME_GROUP_HR22 as a substring, so
     * a longer code that embeds one also matches.
     */
    public static boolean isHR22(String devName){
        if(TextUtils.isEmpty(devName)){
            return false;
        }
        for(String productName : OtaProtocol.FIRMWARE_NAME_GROUP_HR22){
            if(devName.contains(productName)){
                return true;
            }
        }
        return false;
    }
}
