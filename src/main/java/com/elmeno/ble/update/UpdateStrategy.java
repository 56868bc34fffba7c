/*
 * Common entry point that starts an update from one or more file paths.
 */
package com.elmeno.ble.update;

public interface UpdateStrategy {

    void startUpdate(String... filePaths);

}
