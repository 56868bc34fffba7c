/*
 * Turns a scanned BLE device into a beacon record when its advertisement carries iBeacon-shaped
 * manufacturer data. parseToNlsBeacon first picks the manufacturer-specific payload that passes
 * the iBeacon check, then slices it at fixed offsets: bytes 2 to 17 become the UUID, 18 and 19 the
 * major, 20 and 21 the minor, and byte 22 the measured power. A null device, a missing scan record
 * or no matching payload makes the whole parse return null.
 */
package com.elmeno.ble.beacon;

import android.util.SparseArray;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.scan.CustomScanRecord;
import com.elmeno.ble.util.NConvertUtil;

public class BeaconHelper {

    public static NlsBeaconDevice parseToNlsBeacon(NlsBleDevice device) {
        byte[] iBeaconData = formatIBeaconData(device);
        if(iBeaconData == null) {
            return null;
        }
        return parseFromIBeaconData(device, iBeaconData);
    }

    private static byte[] formatIBeaconData(NlsBleDevice device) {
        if(device == null) {
            return null;
        }
        CustomScanRecord scanRecord = device.getScanRecord();
        if(scanRecord == null) {
            return null;
        }

        SparseArray<byte[]> manufacturerSpecific = scanRecord.getManufacturerSpecificData();
        if(manufacturerSpecific == null || manufacturerSpecific.size() <= 0) {
            return null;
        }
        // SparseArray keys are unique and only key 76 can pass the check, so at most one payload
        // can ever be returned.
        for(int i = 0; i < manufacturerSpecific.size(); i++) {
            int manufacturerId = manufacturerSpecific.keyAt(i);
            byte[] data = manufacturerSpecific.get(manufacturerId);
            if(isIBeaconData(manufacturerId, data)) {
                return data;
            }
        }
        return null;
    }

    // Apple manufacturer id (76), 23 data bytes, iBeacon prefix 0x02 0x15.
    private static boolean isIBeaconData(int manufacturerId, byte[] data) {
        return  manufacturerId == 76 &&
                data != null && data.length == 23 &&
                data[0] == 2 &&
                data[1] == 21;
    }

    private static NlsBeaconDevice parseFromIBeaconData(NlsBleDevice device, byte[] data) {
        if(device == null || data == null) {
            return null;
        }
        String uuid = formatUUIDFromIBeaconData(data);
        int major = formatMajorFromIBeaconData(data);
        int minor = formatMinorFromIBeaconData(data);
        int power = formatMeasuredPowerFromIBeaconData(data);
        return new NlsBeaconDevice(device, uuid, major, minor, power);
    }

    private static String formatUUIDFromIBeaconData(byte[] data) {
        byte[] uuidBytes = new byte[16];
        // Offset 2 skips the two prefix bytes tested in isIBeaconData, whose length check of 23
        // guarantees that bytes 2 to 17 exist.
        System.arraycopy(data, 2, uuidBytes, 0, 16);
        String hex = NConvertUtil.bytes2HexString(uuidBytes);
        // 8-4-4-4-12.
        StringBuilder sb = new StringBuilder();
        // The substring bounds require the hex string to hold at least 32 characters.
        sb.append(hex.substring(0, 8)).append("-");
        sb.append(hex.substring(8, 12)).append("-");
        sb.append(hex.substring(12, 16)).append("-");
        sb.append(hex.substring(16, 20)).append("-");
        sb.append(hex.substring(20, 32));
        return sb.toString();
    }

    private static int formatMajorFromIBeaconData(byte[] data) {
        return NConvertUtil.bytes2UInt16(data[19], data[18]);
    }

    private static int formatMinorFromIBeaconData(byte[] data) {
        return NConvertUtil.bytes2UInt16(data[21], data[20]);
    }

    private static int formatMeasuredPowerFromIBeaconData(byte[] data) {
        // The byte is sign-extended, so a stored 0xC5 comes back as -59 rather than 197.
        return data[22];
    }

    private static int bytes2UInt16(byte b1, byte b0) {
        // The first argument is the low byte and the second the high byte: b1 = 0x01 and b0 = 0x02
        // give 1 + 512 = 513, and masking with 0xff keeps negative bytes from sign-extending.
        return (b1 & 0xff) + ((b0 & 0xff) << 8);
    }
}
