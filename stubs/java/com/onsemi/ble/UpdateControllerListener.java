/*
 * Stand-in for com.onsemi.ble.UpdateControllerListener of ON Semiconductor's FOTA library
 * (proprietary, served by no registry): progress of an update by step name, then its status
 * (0 success, other values errors).
 */
package com.onsemi.ble;

public interface UpdateControllerListener {
    void onProgressChanged(int progress, int total, String step);

    void onCompleted(int status);
}
