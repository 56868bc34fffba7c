package com.elmeno.ble.scan;

import android.util.SparseArray;

/**
 * Advertisement data of a scan: the manufacturer-specific entries (AD type 0xFF), keyed by
 * company id, in the order they appear.
 */
public class CustomScanRecord {
    private static final int AD_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final SparseArray<byte[]> manufacturerSpecificData;

    private CustomScanRecord(SparseArray<byte[]> manufacturerSpecificData) {
        this.manufacturerSpecificData = manufacturerSpecificData;
    }

    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    /**
     * Parses length-type-value structures until a zero length or the end of the bytes.
     *
     * @return null for null input or a structure running past the end
     */
    public static CustomScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index++] & 0xFF;
            if (length == 0) {
                break;
            }
            if (index + length > scanRecord.length) {
                return null;
            }
            int type = scanRecord[index] & 0xFF;
            int dataStart = index + 1;
            int dataLength = length - 1;
            if (type == AD_TYPE_MANUFACTURER_SPECIFIC_DATA && dataLength >= 2) {
                int companyId = (scanRecord[dataStart] & 0xFF) | ((scanRecord[dataStart + 1] & 0xFF) << 8);
                byte[] data = new byte[dataLength - 2];
                System.arraycopy(scanRecord, dataStart + 2, data, 0, data.length);
                manufacturerData.put(companyId, data);
            }
            index += length;
        }
        return new CustomScanRecord(manufacturerData);
    }
}
