/*
 * Writes files and directory trees into a zip archive. Entry names are relative to each source's
 * parent directory, so each source appears at the archive's top level under its own name.
 * Directories recurse, and an empty directory gets an entry with a trailing separator. The output
 * stream is closed in a finally block, any exception reaches the caller, and on success the output
 * path is returned.
 */
package com.taltalia.qvlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class QvZipUtil {

    public static final int ZIP_SUCCEED = 0;

    public static String zipFolder(String zipFilePath, String outZipString) throws Exception {
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(outZipString));
        try {
            File file = new File(zipFilePath);
            // E.g. "/sdcard/logs" becomes base "/sdcard/" plus name "logs", so entries read
            // "logs/...".
            zipFiles(file.getParent() + File.separator, file.getName(), outZip);//压缩
            // finish writes the archive's central directory; close runs even when zipping throws.
            outZip.finish();//完成和关闭
        } finally {
            outZip.close();
        }
        return outZipString;
    }
    
    /**
     * Every path is added at the top level, so two sources with the same name produce a duplicate
     * entry, and ZipOutputStream throws on that.
     */
    public static String zipFolder(String outZipString, String... zipFilePath) throws Exception {
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(outZipString));
        try {
            for (String path : zipFilePath) {
                File file = new File(path);
                zipFiles(file.getParent() + File.separator, file.getName(), outZip);//压缩
            }
            outZip.finish();//完成和关闭
        } finally {
            outZip.close();
        }
        return outZipString;
    }


    private static void zipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam)
            throws Exception {
        LogUtil.i("zipFiles: " + folderString + " : " + fileString);
        // A null stream makes the call a no-op.
        if (zipOutputSteam == null)
            return;
        File file = new File(folderString + fileString);
        if (file.isFile()) {
            // The entry name is the path relative to the base folder, built with the platform
            // separator.
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = new FileInputStream(file);
            try {
                zipOutputSteam.putNextEntry(zipEntry);
                int len;
                // Copies in 4 KB chunks; the input closes in finally, and the entry closes only
                // after a full copy.
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
            } finally {
                inputStream.close();
            }
            zipOutputSteam.closeEntry();
        } else {
            //文件夹
            String fileList[] = file.list();
            //没有子文件时写入空目录项
            if (fileList.length <= 0) {
                // A trailing separator marks the entry as a directory, so empty folders survive in
                // the archive.
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            //子文件和递归
            for (int i = 0; i < fileList.length; i++) {
                // Keeps the same base folder and lengthens the relative name, so the nested
                // structure is kept in entry names.
                zipFiles(folderString, fileString + File.separator + fileList[i], zipOutputSteam);
            }
        }
    }
}
