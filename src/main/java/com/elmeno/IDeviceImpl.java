/*
 * Drives a Bluetooth LE wearable through a bound BluetoothLeService behind the IDevice interface.
 * init must run first: it keeps the application context and registers a receiver for the
 * battery-query broadcast. connect then either binds the service, which connects later in
 * onServiceConnected, or reconnects a service that is already running. The service reference and
 * the connected flag are static, so every instance and the nested receiver share them, and release
 * undoes the binding and the registration.
 */
package com.elmeno;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elmeno.ble.BluetoothLeService;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.BluetoothUtils;
import com.sf.wear.device.IDevice;

public class IDeviceImpl implements IDevice {
    private static String TAG = "IDeviceImpl";
    private Context mContext;
    /**
     * Static. connect sets it to true before any link is confirmed, and only release clears it,
     * not disconnect.
     */
    public static boolean connected;
    private ConnectListener mConnectListener;
    private String mDeviceAddress;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Static, which lets the static receiver below call it; it is set in onServiceConnected and
     * cleared in onServiceDisconnected.
     */
    private static BluetoothLeService mBluetoothLeService;
    private String tag = "";
    private QueryBatteryBroacat mQueryBatteryReceiver;
    /**
     * True only when bindService reported success, so release never unbinds a connection that was
     * not bound, which Android would reject with an exception.
     */
    private boolean mServiceBound;

    @Override
    public void init(Context context) {
        NLogUtil.d("IDeviceImpl init");
        if (mContext != null && mQueryBatteryReceiver != null) {
            mContext.unregisterReceiver(mQueryBatteryReceiver);
        }
        mQueryBatteryReceiver = null;
        // A null context leaves mContext null and registers no receiver, so later calls that need
        // a context do nothing or fail inside their catch blocks.
        mContext = (context != null ? context.getApplicationContext() : null);
        if (context != null && mContext != null) {
            QueryBatteryBroacat queryBatteryBroacat = new QueryBatteryBroacat();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("sf.action.BLUETOOTH_QUERY_BATTERY");
            // A receiver left by an earlier init call is unregistered above before this one is registered.
            mContext.registerReceiver(queryBatteryBroacat, intentFilter);
            mQueryBatteryReceiver = queryBatteryBroacat;
        }
    }

    /**
     * Removes the bond of the device stored by the last connect, then flags the disconnect as
     * requested before dropping the link; exceptions are printed and swallowed.
     */
    public void unpairDevice() {
        try {
            NBluetoothUtil.removeBound(mBluetoothDevice);
            if (mBluetoothLeService != null) {
                mBluetoothLeService.setActiveDisconnect(true);
                mBluetoothLeService.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        NLogUtil.d("IDeviceImpl release");
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        }
        // Each field is reset after its unregister or unbind call, so calling release a second
        // time does not repeat either call.
        if (mContext != null) {
            if (mQueryBatteryReceiver != null) {
                mContext.unregisterReceiver(mQueryBatteryReceiver);
                mQueryBatteryReceiver = null;
            }
            if (mServiceBound) {
                mContext.unbindService(mServiceConnection);
                mServiceBound = false;
            }
        }
        mContext = null;
        connected = false;
    }

    /**
     * Needs a non-null mContext from init; without it the Intent cannot be built, the catch
     * swallows the failure and connected stays false. isSanwei is not read.
     */
    @Override
    public void connect(BluetoothDevice bluetoothDevice, ConnectListener connectListener, String tag, boolean isSanwei) {
        NLogUtil.d("IDeviceImpl connect");
        try {
            if (connectListener != null) {
                connectListener.onStart();
            }
            mBluetoothDevice = bluetoothDevice;
            mConnectListener = connectListener;
            this.tag = tag;
            // Either path connects to BluetoothLeService.connectedMac, not to the address of
            // bluetoothDevice, and after a bind the connect happens asynchronously in
            // onServiceConnected.
            if (!isSDKConnected()) {
                Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
                gattServiceIntent.putExtra("tag", tag);
                mServiceBound = mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                if (mBluetoothLeService != null) {
                    mDeviceAddress = BluetoothLeService.connectedMac;
                    NLogUtil.d("mDeviceAddress=" + mDeviceAddress);
                    mBluetoothLeService.connect(mDeviceAddress);
                }
            }
            // Reported right after the bind request or the connect call is issued, not after a
            // link is established.
            if (connectListener != null) {
                connectListener.onConnect(bluetoothDevice);
            }
            // Set only when every step above completed without throwing.
            connected = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Context getAppContext() {
        return mContext;
    }

    public final void setAppContext(Context mContext) {
        this.mContext = mContext;
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            NLogUtil.d("onServiceConnected");
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize reports onError(-1, ...) but does not return, so the connect
            // below still runs.
            if (!mBluetoothLeService.initialize(mContext)) {
                if (mConnectListener != null) {
                    mConnectListener.onError(-1, "Unable to initialize BluetoothService");
                }
                NLogUtil.e("Unable to initialize Bluetooth");
            }
            if (mBluetoothLeService != null) {
                mDeviceAddress = BluetoothLeService.connectedMac;
                NLogUtil.d("mDeviceAddress=" + mDeviceAddress);
                mBluetoothLeService.connect(mDeviceAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            NLogUtil.d("onServiceDisconnected");
            if (mConnectListener != null && mBluetoothDevice != null) {
                mConnectListener.onDisconnect(mBluetoothDevice);
            }
            mBluetoothLeService = null;
        }
    };

    @Override
    public void disconnect() {
        NLogUtil.d("IDeviceImpl disconnect");
        NLogUtil.d("mBluetoothLeService=" + mBluetoothLeService);
        try {
            // Removes the bond, then flags the disconnect as active and disconnects the service.
            unpairDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        NLogUtil.d("IDeviceImpl isConnected");
        return connected;
    }

    /**
     * True when a service with that class name is running, whether or not a link exists; false
     * before init.
     */
    public boolean isSDKConnected() {
        NLogUtil.d("IDeviceImpl isConnected");
        if (mContext != null) {
            return BluetoothUtils.isServiceRunning(mContext, "com.elmeno.ble.BluetoothLeService");
        }
        return false;
    }

    @Override
    public void findDevice() {
        NLogUtil.d("IDeviceImpl findDevice");
        NLogUtil.d("mBluetoothLeService=" + mBluetoothLeService);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.findDevice();
        }
    }

    @Override
    public BluetoothDevice getDevice() {
        NLogUtil.d("IDeviceImpl getDevice");
        return mBluetoothDevice;
    }

    @Override
    public void sendAndReceive(byte[] msg, DataReceiveCallBack dataReceiveCallBack) {
        String rev = null;
        if (msg != null) {
            // A four-byte message starting with 122, 123 is never sent to the device: it
            // broadcasts a fixed scan-result string and returns without calling the callback.
            if (msg.length == 4 && msg[0] == 122 && msg[1] == 123) {
                if (mContext != null) {
                    // 发送广播通知应用返回扫码结果
                    Intent intent = new Intent();
                    intent.setAction("sf.action.SCAN_CODE_RESULT");
                    intent.putExtra("EXTRA_CODE_RESULT", "SF0123456789");
                    mContext.sendBroadcast(intent);
                }
                return;
            }
            if (mBluetoothLeService != null) {
                rev = mBluetoothLeService.SendDataAndReceive(msg);
            }
        }
        NLogUtil.d("IDeviceImpl sendAndReceive =" + rev);
        // rev stays null when msg is null or no service is bound. The reply goes through
        // subHexString twice, first with 14 and 4, then with 12 and 6, and only a non-null final
        // piece reaches the callback, as bytes with status 0.
        String subHexString = NBluetoothUtil.subHexString(rev, 12 + 2, 4);
        String result = NBluetoothUtil.subHexString(subHexString, 12, 6);
        if (result != null) {
            NLogUtil.d("IDeviceImpl sendAndReceive =" + result);
            NLogUtil.d("IDeviceImpl sendAndReceive =" + NBluetoothUtil.fromHexString(NBluetoothUtil.bytesToHexString(NBluetoothUtil.hexStringToBytes(result))));
            if (dataReceiveCallBack != null) {
                dataReceiveCallBack.onDataReceive(0, NBluetoothUtil.hexStringToBytes(result));
            }
        }
    }

    public static final class QueryBatteryBroacat extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads only the static service, so it works without a reference to any IDeviceImpl
            // instance.
            if (intent.getAction().equals("sf.action.BLUETOOTH_QUERY_BATTERY")) {
                if (context != null) {
                    NLogUtil.d("查询电量");
                    try {
                        NLogUtil.d("mBluetoothLeService=" + mBluetoothLeService);
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.readBluetoothBattery();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
