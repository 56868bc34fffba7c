package com.elmeno.ble.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for the OTA files.
 */
public class NFileUtil {

    private NFileUtil() {
    }

    /**
     * Creates the file, and its parent directories, unless it already exists.
     *
     * @return true if the file exists afterwards
     */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            NLogUtil.e("createOrExistsFile failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * @return size in bytes, or -1 when the path is empty or names no file
     */
    public static long getFileSize(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return -1;
        }
        File file = new File(filePath);
        return file.isFile() ? file.length() : -1;
    }
}
