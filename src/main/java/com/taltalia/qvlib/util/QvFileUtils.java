/*
 * Empties a directory recursively and leaves the directory itself in place.
 */
package com.taltalia.qvlib.util;

import java.io.File;

public class QvFileUtils {
    /**
     * Deletes everything inside dir and keeps dir itself.
     */
    public static void delAllFile(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first, since a directory can only be deleted once it is empty.
                delAllFile(file.getPath());
            }
            file.delete();
        }
    }
}
