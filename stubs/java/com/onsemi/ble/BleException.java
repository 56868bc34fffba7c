/*
 * Stand-in for com.onsemi.ble.BleException of ON Semiconductor's FOTA library (proprietary, served by
 * no registry): the checked exception of a failed update call.
 */
package com.onsemi.ble;

public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
