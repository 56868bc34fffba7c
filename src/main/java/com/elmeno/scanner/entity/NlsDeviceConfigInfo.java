/*
 * Wraps a single configuration XML string as a Parcelable so it can be passed in a Parcel.
 */
package com.elmeno.scanner.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NlsDeviceConfigInfo implements Parcelable {
   String configXml;

    public NlsDeviceConfigInfo(String configXml) {
        this.configXml = configXml;
    }



    public String getConfigXml() {
        // A null string is returned as "", so callers never receive null.
        return configXml == null ? "" : configXml;
    }

    public void setConfigXml(String configXml) {
        this.configXml = configXml;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Exactly one string is written; the Parcel constructor and readFromParcel read it back in
        // that single slot, including null.
        dest.writeString(this.configXml);
    }

    public void readFromParcel(Parcel source) {
        this.configXml = source.readString();
    }

    protected NlsDeviceConfigInfo(Parcel in) {
        this.configXml = in.readString();
    }

    public static final Parcelable.Creator<NlsDeviceConfigInfo> CREATOR = new Parcelable.Creator<NlsDeviceConfigInfo>() {
        @Override
        public NlsDeviceConfigInfo createFromParcel(Parcel source) {
            return new NlsDeviceConfigInfo(source);
        }

        @Override
        public NlsDeviceConfigInfo[] newArray(int size) {
            return new NlsDeviceConfigInfo[size];
        }
    };
}
