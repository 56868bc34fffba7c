package com.elmeno.ble.common;

/**
 * SDK configuration, fixed at {@code NlsBleManager.init}. The no-arg constructor gives the
 * defaults: GATT (BLE) connection, bond before GATT, no system auto-connect, single connection.
 */
public class NlsBleConfig {

    /**
     * The app connects GATT itself.
     */
    public static final int CONN_MODE_BLE = 0;
    /**
     * The scanner is used over the HID profile only; the app does not connect GATT.
     */
    public static final int CONN_MODE_HID = 1;

    private int connMode = CONN_MODE_BLE;
    private boolean bleConnNeedBond = true;
    private boolean supportSystemAutoConnect = false;
    private boolean supportMultiConnect = false;

    public NlsBleConfig() {
    }

    /**
     * @return {@link #CONN_MODE_BLE} or {@link #CONN_MODE_HID}
     */
    public int getConnMode() {
        return connMode;
    }

    public boolean isHidConnMode() {
        return connMode == CONN_MODE_HID;
    }

    /**
     * @return true when a device is bonded before GATT connects
     */
    public boolean isBleConnNeedBond() {
        return bleConnNeedBond;
    }

    /**
     * @return true when a device bonded from the system settings is connected too
     */
    public boolean isSupportSystemAutoConnect() {
        return supportSystemAutoConnect;
    }

    /**
     * @return true when several scanners may be connected at once
     */
    public boolean isSupportMultiConnect() {
        return supportMultiConnect;
    }

    @Override
    public String toString() {
        return "NlsBleConfig{connMode=" + connMode + ", bleConnNeedBond=" + bleConnNeedBond
                + ", supportSystemAutoConnect=" + supportSystemAutoConnect
                + ", supportMultiConnect=" + supportMultiConnect + '}';
    }

    public static class Builder {

        private final NlsBleConfig config = new NlsBleConfig();

        public Builder setConnMode(int connMode) {
            config.connMode = connMode;
            return this;
        }

        public Builder setBleConnNeedBond(boolean bleConnNeedBond) {
            config.bleConnNeedBond = bleConnNeedBond;
            return this;
        }

        public Builder setSupportSystemAutoConnect(boolean supportSystemAutoConnect) {
            config.supportSystemAutoConnect = supportSystemAutoConnect;
            return this;
        }

        public Builder setSupportMultiConnect(boolean supportMultiConnect) {
            config.supportMultiConnect = supportMultiConnect;
            return this;
        }

        public NlsBleConfig build() {
            NlsBleConfig ret = new NlsBleConfig();
            ret.connMode = config.connMode;
            ret.bleConnNeedBond = config.bleConnNeedBond;
            ret.supportSystemAutoConnect = config.supportSystemAutoConnect;
            ret.supportMultiConnect = config.supportMultiConnect;
            return ret;
        }
    }
}
