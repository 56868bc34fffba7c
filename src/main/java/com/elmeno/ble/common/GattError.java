package com.elmeno.ble.common;

/**
 * Maps GATT statuses to SDK status codes (NlsBleStatus).
 */
public class GattError {

    /**
     * Connection errors are reported as -(2000 + GATT status), e.g. timeout 8 gives -2008.
     */
    private static final int PREFIX_ERR_GATT_CONN = 2000;

    private GattError() {
    }

    /**
     * @param gattStatus status of onConnectionStateChange
     * @return 0 for success, else -(2000 + status)
     */
    public static int convertConnErrorToNlsStatus(int gattStatus) {
        if (gattStatus == 0) {
            return 0;
        }
        return -(PREFIX_ERR_GATT_CONN + gattStatus);
    }
}
