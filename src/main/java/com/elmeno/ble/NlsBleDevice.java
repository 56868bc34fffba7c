/*
 * Wraps a BluetoothDevice together with what a scan and a connection reported about it: the raw
 * advertisement bytes and their parsed CustomScanRecord, signal strength, a numeric connection
 * state, a ConnectionState value and an error code. Constructors chain down to the three-argument
 * form, and the copy constructor and Parcel methods move the same fields, while equals and
 * hashCode tie identity to the MAC address alone.
 */
package com.elmeno.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.elmeno.ble.connect.ConnectionState;
import com.elmeno.ble.scan.CustomScanRecord;

public class NlsBleDevice implements Parcelable {

    private BluetoothDevice originDevice;
    /**
     * scanRecord holds the parse of scanRecordData; setScanRecordData refreshes it, and
     * getScanRecord fills it only while it is null.
     */
    ScanResult scanResult;
    byte[] scanRecordData;
    CustomScanRecord scanRecord;
    /**
     * Stays -120 until a scan constructor or setRssi supplies a reading.
     */
    int rssi = -120;
    private int connectionState = -1;
    private ConnectionState innerConnState = ConnectionState.IDLE;
    private int errCode = 0;

    /**
     * Not copied by the copy constructor and not written to a Parcel, so copies and unparcelled
     * instances report false.
     */
    private boolean isScanConnectFindDevice = false;

    /**
     * Rebuilds instances through the protected Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
    public static final Creator<NlsBleDevice> CREATOR = new Creator<NlsBleDevice>() {
        @Override
        public NlsBleDevice createFromParcel(Parcel parcel) {
            return new NlsBleDevice(parcel);
        }

        @Override
        public NlsBleDevice[] newArray(int i) {
            return new NlsBleDevice[i];
        }
    };

    public NlsBleDevice() {
    }

    public NlsBleDevice(String mac) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address; the -1 state
        // and 0 error code come from the chained constructors.
        this(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
    }

    public NlsBleDevice(BluetoothDevice originDevice) {
        this(originDevice, -1);
    }

    public NlsBleDevice(BluetoothDevice originDevice, int connectionState) {
        this(originDevice, connectionState, 0);
    }

    public NlsBleDevice(BluetoothDevice originDevice, int connectionState, int errCode) {
        // A null device leaves every field at its default, so getAddress and getName return empty
        // strings and getBondState returns -1.
        if (originDevice == null) {
            return;
        }
        setOriginDevice(originDevice);
        setConnectionState(connectionState);
        setErrCode(errCode);
    }

    public NlsBleDevice(BluetoothDevice originDevice, byte[] scanRecordData, int rssi) {
        this(originDevice);
        setScanRecordData(scanRecordData);
        setRssi(rssi);
    }

    /**
     * Copies references, so the byte array and ScanResult are shared with info; scanRecord is
     * reparsed by setScanRecordData, and isScanConnectFindDevice stays false.
     */
    public NlsBleDevice(NlsBleDevice info) {
        if (info == null) {
            return;
        }
        setOriginDevice(info.getOriginDevice());
        setScanResult(info.getScanResult());
        setScanRecordData(info.getScanRecordData());
        setRssi(info.getRssi());
        setConnectionState(info.getConnectionState());
        setInnerConnState(info.getInnerConnState());
        setErrCode(info.getErrCode());
    }

    protected NlsBleDevice(Parcel parcel) {
        originDevice = parcel.readParcelable(BluetoothDevice.class.getClassLoader());
        scanResult = parcel.readParcelable(ScanResult.class.getClassLoader());
        scanRecordData = parcel.createByteArray();
        rssi = parcel.readInt();
        connectionState = parcel.readInt();
        int innerConnStateOrdinal = parcel.readInt();
        // -1 marks a null innerConnState; any other value indexes ConnectionState.values(), so the
        // enum's constant order must be the same for writer and reader. scanRecord is left null
        // for getScanRecord to rebuild.
        innerConnState = innerConnStateOrdinal == -1 ? null : ConnectionState.values()[innerConnStateOrdinal];
        errCode = parcel.readInt();
    }

    public BluetoothDevice getOriginDevice() {
        return originDevice;
    }

    public void setOriginDevice(BluetoothDevice originDevice) {
        this.originDevice = originDevice;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public byte[] getScanRecordData() {
        return scanRecordData;
    }

    /**
     * see {@link BluetoothDevice#getName()}
     */
    public String getName() {
        // Returns an empty string instead of null when there is no device or it has no name.
        return originDevice != null && originDevice.getName() != null ? originDevice.getName() : "";
    }

    public void setScanRecordData(byte[] scanRecordData) {
        this.scanRecordData = scanRecordData;
        // Parses on every call, so the cached record always follows the latest array passed here.
        scanRecord = CustomScanRecord.parseFromBytes(scanRecordData);
    }

    public CustomScanRecord getScanRecord() {
        if (scanRecord == null && scanRecordData != null) {
            scanRecord = CustomScanRecord.parseFromBytes(scanRecordData);
        }
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public ConnectionState getInnerConnState() {
        return innerConnState;
    }

    public void setInnerConnState(ConnectionState innerConnState) {
        this.innerConnState = innerConnState;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    /**
     * see {@link BluetoothDevice#getBondState()}
     */
    public int getBondState() {
        return originDevice == null ? -1 : originDevice.getBondState();
    }

    /**
     * see {@link BluetoothDevice#getAddress()}
     */
    public String getAddress() {
        return originDevice != null && originDevice.getAddress() != null ? originDevice.getAddress() : "";
    }

    public Boolean isConnectable() {
        // Returns null, not false, when there is no ScanResult or the platform is below API 26,
        // where ScanResult.isConnectable is unavailable; callers must treat null as unknown.
        if (scanResult != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return scanResult.isConnectable();
        }
        return null;
    }

    public boolean isScanConnectFindDevice() {
        return isScanConnectFindDevice;
    }

    public void setScanConnectFindDevice(boolean contentEquals) {
        isScanConnectFindDevice = contentEquals;
    }

    @Override
    public String toString() {
        return "NlsBleDevice{" +
                "deviceName=" + getName() +
                ", address=" + getAddress() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NlsBleDevice that = (NlsBleDevice) o;
        // Equality and hashCode use only the address; two instances without a device both compare
        // as "" and are equal.
        return getAddress().equals(that.getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match both Parcel readers field for field.
        parcel.writeParcelable(originDevice, flags);
        parcel.writeParcelable(scanResult, flags);
        parcel.writeByteArray(scanRecordData);
        parcel.writeInt(rssi);
        parcel.writeInt(connectionState);
        // A null innerConnState is written as -1, which the readers turn back into null.
        parcel.writeInt(innerConnState == null ? -1 : innerConnState.ordinal());
        parcel.writeInt(errCode);
    }

    public void readFromParcel(Parcel parcel) {
        originDevice = parcel.readParcelable(BluetoothDevice.class.getClassLoader());
        scanResult = parcel.readParcelable(ScanResult.class.getClassLoader());
        scanRecordData = parcel.createByteArray();
        // Clears the cached parse so getScanRecord reparses the newly read bytes.
        scanRecord = null;
        rssi = parcel.readInt();
        connectionState = parcel.readInt();
        int innerConnStateOrdinal = parcel.readInt();
        innerConnState = innerConnStateOrdinal == -1 ? null : ConnectionState.values()[innerConnStateOrdinal];
        errCode = parcel.readInt();
    }

}
