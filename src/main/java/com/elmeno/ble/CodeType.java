package com.elmeno.ble;

import com.elmeno.scanner.protocol.BarcodeTypeScanner;

/**
 * Symbology names, for logs.
 */
public class CodeType {

    private CodeType() {
    }

    /**
     * @param codeType symbology id sent by the scanner
     * @return its name, "Undefined" for an unknown id
     */
    public static String getCodeTypeString(int codeType) {
        return BarcodeTypeScanner.getNameById(codeType);
    }
}
