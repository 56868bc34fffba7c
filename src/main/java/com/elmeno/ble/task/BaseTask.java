/*
 * Binds a waiting task to a connection. The task registers itself as a message listener before its
 * action and removes itself afterwards, so onMessage only gets replies while execute runs. With a
 * null connection both steps are skipped, and onMessage does nothing here, so subclasses override
 * it to call resultReady.
 */
package com.elmeno.ble.task;

import com.elmeno.ble.connect.Connection;
import com.elmeno.ble.entity.BleMessage;

public abstract class BaseTask extends AbstractWaitTask implements OnBleMessageListener {

    private Connection mConnection;

    public BaseTask(long timeoutMillis, int retryTotalCount, Connection connection) {
        this(timeoutMillis, retryTotalCount, connection, true);
    }

    public BaseTask(long timeoutMillis, int retryTotalCount, Connection connection, boolean timeoutCanRetry) {
        super(timeoutMillis, retryTotalCount, timeoutCanRetry);
        mConnection = connection;
    }

    @Override
    public void onPrepareAction() {
        super.onPrepareAction();
        if (getConnection() != null) {
            getConnection().addOnBleMessageListener(this);
        }
    }

    @Override
    public void onPostAction(boolean result) {
        super.onPostAction(result);
        if (getConnection() != null) {
            getConnection().removeBleMessageListener(this);
        }
    }

    @Override
    public void onMessage(BleMessage message) {

    }

    protected Connection getConnection() {
        return mConnection;
    }
}
