/*
 * Stand-in for com.onsemi.protocol.update.FotaFirmwareFile of ON Semiconductor's FOTA library
 * (proprietary, served by no registry). It does not know the vendor's signed image layout: the whole
 * file is the application image and the FOTA (bootloader) image is empty. An image's version is the
 * CRC-32 of its bytes in hex.
 */
package com.onsemi.protocol.update;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class FotaFirmwareFile {
    private final Image fotaImage;
    private final Image appImage;

    public FotaFirmwareFile(String path) throws Exception {
        byte[] data = Files.readAllBytes(new File(path).toPath());
        if (data.length == 0) {
            throw new IOException("empty firmware file: " + path);
        }
        fotaImage = new Image(new byte[0]);
        appImage = new Image(data);
    }

    public Image getFotaImage() {
        return fotaImage;
    }

    public Image getAppImage() {
        return appImage;
    }

    public static class Image {
        private final byte[] data;

        Image(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        public String getVersion() {
            CRC32 crc = new CRC32();
            crc.update(data);
            return String.format("%08X", crc.getValue());
        }
    }
}
