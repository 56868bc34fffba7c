package com.elmeno.ble.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Connects and disconnects the HID (input device) profile of a scanner. The profile's connect
 * and disconnect are hidden API and are called by reflection; the SDK uses this only up to
 * Android 7.1.
 */
public class NHidConnectUtil {

    /**
     * BluetoothProfile.INPUT_DEVICE, hidden in the platform API.
     */
    private static final int PROFILE_INPUT_DEVICE = 4;

    private volatile BluetoothProfile hidProxy;

    public NHidConnectUtil(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || context == null) {
            NLogUtil.e("NHidConnectUtil no bluetooth adapter");
            return;
        }
        try {
            adapter.getProfileProxy(context.getApplicationContext(), new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    NLogUtil.d("hid profile proxy connected");
                    hidProxy = proxy;
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    NLogUtil.d("hid profile proxy disconnected");
                    hidProxy = null;
                }
            }, PROFILE_INPUT_DEVICE);
        } catch (Exception e) {
            NLogUtil.e("getProfileProxy failed: " + e.getMessage());
        }
    }

    /**
     * Starts bonding with the device.
     *
     * @return true when bonding started
     */
    @SuppressWarnings("MissingPermission")
    public boolean pair(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return true;
        }
        return device.createBond();
    }

    /**
     * Connects the HID profile of a bonded device.
     *
     * @return true when the connect request was accepted
     */
    public boolean connect(BluetoothDevice device) {
        return invokeProfile("connect", device);
    }

    /**
     * Disconnects the HID profile of the device.
     *
     * @return true when the disconnect request was accepted
     */
    public boolean disConnect(BluetoothDevice device) {
        return invokeProfile("disconnect", device);
    }

    private boolean invokeProfile(String methodName, BluetoothDevice device) {
        BluetoothProfile proxy = hidProxy;
        if (proxy == null || device == null) {
            NLogUtil.e("hid " + methodName + " failed, proxy: " + proxy + ", device: " + device);
            return false;
        }
        try {
            Method method = proxy.getClass().getMethod(methodName, BluetoothDevice.class);
            Object ret = method.invoke(proxy, device);
            NLogUtil.d("hid " + methodName + " " + device.getAddress() + " ret: " + ret);
            return ret instanceof Boolean && (Boolean) ret;
        } catch (Exception e) {
            NLogUtil.e("hid " + methodName + " failed: " + e.getMessage());
            return false;
        }
    }
}
