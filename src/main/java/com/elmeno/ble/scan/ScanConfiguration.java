package com.elmeno.ble.scan;

/**
 * Settings of the scanner: how long one scan runs before it stops by itself (0: until stopped).
 */
public class ScanConfiguration {
    private long scanPeriodMillis = 0L;

    public long getScanPeriodMillis() {
        return scanPeriodMillis;
    }

    public void setScanPeriodMillis(long scanPeriodMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
    }
}
