package com.elmeno.ble;

/**
 * Receives the legacy facades' events: an action key (ElmenoScanner's constants) and its data.
 */
public interface ScannerListener {
    void onScannerAction(String action, String data);
}
