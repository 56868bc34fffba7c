/*
 * Stand-in for com.sf.wear.device.IDevice, the device interface of the host ("wear") SDK, which no
 * registry serves. Holds only the members com.elmeno.IDeviceImpl implements.
 */
package com.sf.wear.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public interface IDevice {
    void init(Context context);

    void release();

    void connect(BluetoothDevice device, ConnectListener listener, String tag, boolean isSanwei);

    void disconnect();

    boolean isConnected();

    void findDevice();

    BluetoothDevice getDevice();

    void sendAndReceive(byte[] msg, DataReceiveCallBack callBack);

    interface ConnectListener {
        void onStart();

        void onConnect(BluetoothDevice device);

        void onError(int code, String msg);

        void onDisconnect(BluetoothDevice device);
    }

    interface DataReceiveCallBack {
        void onDataReceive(int code, byte[] data);
    }
}
