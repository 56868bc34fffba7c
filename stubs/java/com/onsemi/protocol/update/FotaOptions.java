/*
 * Stand-in for com.onsemi.protocol.update.FotaOptions of ON Semiconductor's FOTA library
 * (proprietary, served by no registry): what an update sends.
 */
package com.onsemi.protocol.update;

public class FotaOptions {
    private FotaFirmwareFile file;

    public void setFile(FotaFirmwareFile file) {
        this.file = file;
    }

    public FotaFirmwareFile getFile() {
        return file;
    }
}
