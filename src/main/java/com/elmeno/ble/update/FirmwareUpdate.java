/*
 * Contract for starting an update from one or more file paths.
 */
package com.elmeno.ble.update;

public interface FirmwareUpdate {
    void startUpdate(String... filePaths);
}
