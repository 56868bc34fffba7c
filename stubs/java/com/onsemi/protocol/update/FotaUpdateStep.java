/*
 * Stand-in for com.onsemi.protocol.update.FotaUpdateStep of ON Semiconductor's FOTA library
 * (proprietary, served by no registry): the steps FotaController reports by name.
 */
package com.onsemi.protocol.update;

public enum FotaUpdateStep {
    Idle, Connect, DiscoverServices, Initialize, UpdateFotaImage, UpdateAppImage, Finished
}
