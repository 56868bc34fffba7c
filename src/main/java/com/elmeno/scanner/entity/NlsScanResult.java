/*
 * Carries one decoded barcode as a Parcelable: the text, a numeric type code and a type name. The
 * single-argument constructor sets only the text, leaving the type at 0 and the name null until a
 * setter is called. The string getters hide null by returning "".
 */
package com.elmeno.scanner.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扫码结果
 */
public class NlsScanResult implements Parcelable {
    private String barcode;
    /**
     * Stays 0 when the single-argument constructor is used.
     */
    private int barcodeType;
    private String barcodeTypeName;

    public int getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(int barcodeType) {
        this.barcodeType = barcodeType;
    }

    public NlsScanResult(String barcode) {
        this.barcode = barcode;
    }

    public NlsScanResult(String barcode, int barcodeType, String barcodeTypeName) {
        this.barcode = barcode;
        this.barcodeType = barcodeType;
        this.barcodeTypeName = barcodeTypeName;
    }

    public String getBarcode() {
        // A null barcode is returned as "", so callers never receive null.
        return barcode == null ? "" : barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBarcodeTypeName() {
        return barcodeTypeName == null ? "" : barcodeTypeName;
    }

    public void setBarcodeTypeName(String barcodeTypeName) {
        this.barcodeTypeName = barcodeTypeName;
    }

    @Override
    public String toString() {
        // The int type is printed inside quotes like the strings, and unset strings appear as
        // null.
        return "NlsScanResult{" +
                "barcode='" + barcode + '\'' +
                ", barcodeType='" + barcodeType + '\'' +
                ", barcodeTypeName='" + barcodeTypeName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is string, int, string; the Parcel constructor and readFromParcel must
        // read in that same order.
        dest.writeString(this.barcode);
        dest.writeInt(this.barcodeType);
        dest.writeString(this.barcodeTypeName);
    }

    /**
     * Overwrites all three fields of this instance from the Parcel, using the write order.
     */
    public void readFromParcel(Parcel source) {
        this.barcode = source.readString();
        this.barcodeType = source.readInt();
        this.barcodeTypeName = source.readString();
    }

    protected NlsScanResult(Parcel in) {
        // Mirrors writeToParcel field for field; CREATOR uses it to build new instances.
        this.barcode = in.readString();
        this.barcodeType = in.readInt();
        this.barcodeTypeName = in.readString();
    }

    public static final Parcelable.Creator<NlsScanResult> CREATOR = new Parcelable.Creator<NlsScanResult>() {
        @Override
        public NlsScanResult createFromParcel(Parcel source) {
            return new NlsScanResult(source);
        }

        @Override
        public NlsScanResult[] newArray(int size) {
            return new NlsScanResult[size];
        }
    };
}
