/*
 * Holds the wait timeout, retry count and connection shared by task builders.
 */
package com.elmeno.ble.task;

import com.elmeno.ble.connect.Connection;

public class BaseTaskBuilder {
    long timeoutMillis;
    int retryTotalCount;
    Connection connection;
}
