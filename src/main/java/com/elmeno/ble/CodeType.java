package com.elmeno.ble;

import com.elmeno.scanner.protocol.BarcodeTypeScanner;

/**
 * Names a scanner's symbology id for logs.
 */
public class CodeType {

    public static String getCodeTypeString(int codeType) {
        return BarcodeTypeScanner.getNameById(codeType);
    }
}
