/*
 * Carries a device's product name plus its CPU and Bluetooth firmware version strings, as a
 * Parcelable. The getters turn unset fields into "", while toString and parceling use the raw
 * values.
 */
package com.elmeno.scanner.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NlsFirmwareVersionInfo implements Parcelable {
    private String productName;
    private String cpuFirmwareVersion;
    private String btFirmwareVersion;

    /**
     * Each getter in this class returns "" in place of null.
     */
    public String getProductName() {
        return productName == null ? "" : productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpuFirmwareVersion() {
        return cpuFirmwareVersion == null ? "" : cpuFirmwareVersion;
    }

    public void setCpuFirmwareVersion(String cpuFirmwareVersion) {
        this.cpuFirmwareVersion = cpuFirmwareVersion;
    }

    public String getBtFirmwareVersion() {
        return btFirmwareVersion == null ? "" : btFirmwareVersion;
    }

    public void setBtFirmwareVersion(String btFirmwareVersion) {
        this.btFirmwareVersion = btFirmwareVersion;
    }

    @Override
    public String toString() {
        // Uses the raw fields, so an unset field prints as null here even though its getter
        // returns "".
        return "NlsFirmwareVersionInfo{" +
                "productName='" + productName + '\'' +
                ", cpuFirmwareVersion='" + cpuFirmwareVersion + '\'' +
                ", btFirmwareVersion='" + btFirmwareVersion + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productName);
        dest.writeString(this.cpuFirmwareVersion);
        dest.writeString(this.btFirmwareVersion);
    }

    /**
     * Refills this instance in place, reading the fields in the same order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.productName = source.readString();
        this.cpuFirmwareVersion = source.readString();
        this.btFirmwareVersion = source.readString();
    }

    public NlsFirmwareVersionInfo() {
    }

    /**
     * Used by CREATOR; it must read the fields in the same order writeToParcel writes them.
     */
    protected NlsFirmwareVersionInfo(Parcel in) {
        this.productName = in.readString();
        this.cpuFirmwareVersion = in.readString();
        this.btFirmwareVersion = in.readString();
    }

    public static final Creator<NlsFirmwareVersionInfo> CREATOR = new Creator<NlsFirmwareVersionInfo>() {
        @Override
        public NlsFirmwareVersionInfo createFromParcel(Parcel source) {
            return new NlsFirmwareVersionInfo(source);
        }

        @Override
        public NlsFirmwareVersionInfo[] newArray(int size) {
            return new NlsFirmwareVersionInfo[size];
        }
    };


}
