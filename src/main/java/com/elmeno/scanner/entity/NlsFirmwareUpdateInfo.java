/*
 * Holds the status of a firmware update as a Parcelable: the state, progress, error code, and
 * which firmware image is being written. updateImg takes one of the UPDATE_IMG codes, and
 * getUpdateImgName turns some of them into a short name.
 */
package com.elmeno.scanner.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NlsFirmwareUpdateInfo implements Parcelable {
    /**
     * Codes for updateImg; getUpdateImgName maps only four of them to a name.
     */
    public static final int UPDATE_IMG_NO_INIT = -1;
    public static final int UPDATE_IMG_CPU_BOOT = 0;
    public static final int UPDATE_IMG_CPU_KERNEL = 1;
    public static final int UPDATE_IMG_CPU_FLASH = 2;
    public static final int UPDATE_IMG_CPU_APP = 3;
    public static final int UPDATE_IMG_BLE_ONSEMI_FOTA = 4;
    public static final int UPDATE_IMG_BLE_ONSEMI_APP = 5;
    public static final int UPDATE_IMG_BLE_NORDIC = 6;

    private int updateState;
    private int progress;
    /**
     * errCode is set to 0 explicitly; the other ints also start at 0. Because updateImg starts at
     * 0, which equals UPDATE_IMG_CPU_BOOT, a new instance reports "boot" until setUpdateImg is
     * called.
     */
    private int errCode = 0;
    private int updateImg;

    public NlsFirmwareUpdateInfo() {
    }

    public NlsFirmwareUpdateInfo(int updateState) {
        this.updateState = updateState;
    }

    public NlsFirmwareUpdateInfo(int updateState, int progress) {
        this.updateState = updateState;
        this.progress = progress;
    }


    public int getUpdateState() {
        return updateState;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getUpdateImg() {
        return updateImg;
    }

    public void setUpdateImg(int updateImg) {
        this.updateImg = updateImg;
    }

    /**
     * Returns "" for every code without a case here, such as UPDATE_IMG_CPU_FLASH (2),
     * UPDATE_IMG_CPU_APP (3), UPDATE_IMG_BLE_NORDIC (6), UPDATE_IMG_NO_INIT (-1) or any unknown
     * value.
     */
    public String getUpdateImgName() {
        String ImgName = "";
        switch (updateImg) {
            case UPDATE_IMG_CPU_BOOT:
                ImgName = "boot";
                break;
            case UPDATE_IMG_CPU_KERNEL:
                ImgName = "kernel";
                break;
            case UPDATE_IMG_BLE_ONSEMI_FOTA:
                ImgName = "fota";
                break;
            case UPDATE_IMG_BLE_ONSEMI_APP:
                ImgName = "app";
                break;
        }
        return ImgName;
    }

    /**
     * Reads the four ints in the same order writeToParcel writes them: updateState, progress,
     * errCode, updateImg. Reordering either side would shift the values into the wrong fields.
     */
    protected NlsFirmwareUpdateInfo(Parcel in) {
        this.updateState = in.readInt();
        this.progress = in.readInt();
        this.errCode = in.readInt();
        this.updateImg = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.updateState);
        dest.writeInt(this.progress);
        dest.writeInt(this.errCode);
        dest.writeInt(this.updateImg);
    }

    /**
     * Overwrites all four fields of this existing instance, reading them in the same order as the
     * Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.updateState = source.readInt();
        this.progress = source.readInt();
        this.errCode = source.readInt();
        this.updateImg = source.readInt();
    }

    public static final Parcelable.Creator<NlsFirmwareUpdateInfo> CREATOR = new Parcelable.Creator<NlsFirmwareUpdateInfo>() {
        @Override
        public NlsFirmwareUpdateInfo createFromParcel(Parcel source) {
            return new NlsFirmwareUpdateInfo(source);
        }

        @Override
        public NlsFirmwareUpdateInfo[] newArray(int size) {
            return new NlsFirmwareUpdateInfo[size];
        }
    };
}
