package com.elmeno.ble.connect;

import com.elmeno.ble.NlsBleDefaultEventObserver;
import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.task.AbstractWaitTask;
import com.elmeno.ble.util.NLogUtil;

/**
 * Checks a device bonded from the system settings: connects the system-check connection, waits
 * until the scanner's UART service is ready (or the connect fails), then disconnects again.
 * execute returns true when the device is one of our scanners.
 */
public class SysCheckConnectTask extends AbstractWaitTask {
    private static final long CHECK_TIMEOUT_MS = 15000L;

    private final ConnectionImpl connection;

    public SysCheckConnectTask(ConnectionImpl connection) {
        super(CHECK_TIMEOUT_MS);
        this.connection = connection;
    }

    @Override
    public void onPrepareAction() {
        super.onPrepareAction();
        if (connection.getCompanionObserver() instanceof SysCheckConnectObserver) {
            ((SysCheckConnectObserver) connection.getCompanionObserver()).task = this;
        }
    }

    @Override
    public void doAction() {
        connection.startConnect();
    }

    @Override
    public void onPostAction(boolean result) {
        super.onPostAction(result);
        NLogUtil.i("system bonded device check " + connection.getDevice() + ": " + result);
        connection.disconnect();
        if (connection.getCompanionObserver() instanceof SysCheckConnectObserver) {
            ((SysCheckConnectObserver) connection.getCompanionObserver()).task = null;
        }
    }

    void onChecked(boolean ready) {
        resultReady(ready);
    }

    /**
     * Companion observer of the system-check connection: ends the running task on connect or
     * failure.
     */
    public static class SysCheckConnectObserver extends NlsBleDefaultEventObserver {
        private final ConnectionImpl connection;
        volatile SysCheckConnectTask task;

        public SysCheckConnectObserver(ConnectionImpl connection) {
            this.connection = connection;
        }

        @Override
        public void onConnectionStateChanged(NlsBleDevice device) {
            SysCheckConnectTask t = task;
            if (t != null && device != null && device.equals(connection.getDevice())
                    && device.getConnectionState() == NlsBleManager.CONNECTION_STATE_CONNECTED) {
                t.onChecked(true);
            }
        }

        @Override
        public void onConnectFailed(NlsBleDevice device, int errCode) {
            SysCheckConnectTask t = task;
            if (t != null) {
                t.onChecked(false);
            }
        }
    }
}
