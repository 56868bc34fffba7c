/*
 * Runs a bound Android service that keeps one GATT connection to a Bluetooth LE device, sends it
 * framed text and hex commands over a UART service's RX characteristic, and turns its TX
 * notifications into app broadcasts. Callers bind through LocalBinder, call initialize() (which
 * sets the static mContext), then connect(); mGattCallback drives service discovery, enables
 * notifications and dispatches each notification by its hex prefix and suffix, while mReceiver
 * reacts to system connection, bond and adapter broadcasts. The bound device's address is kept in
 * SharedPreferences through NSpManager and decides which events are relayed, and
 * StrUtil.MANUFACTURER chooses between the "sf" and "elmeno" broadcasts and frame handling.
 * Blocking exchanges (SendDataAndReceive and the config writer thread) poll mRevData and
 * canSetXML, which the notification callback sets, while mHandler runs the timed reconnect, the
 * delayed disconnect report and the periodic log query.
 */
package com.elmeno.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.SystemClock;

import com.elmeno.IDeviceImpl;
import com.elmeno.IScannerImpl;
import com.elmeno.ble.common.GattError;
import com.elmeno.ble.common.SdkConfig;
import com.elmeno.ble.connect.ConnectionState;
import com.elmeno.ble.data.NSpManager;
import com.elmeno.ble.protocol.UuidManager;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NConvertUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.util.NParserUtil;
import com.elmeno.ble.util.NStringUtil;
import com.elmeno.ble.util.NVersionUtil;
import com.elmeno.scanner.entity.NlsDeviceConfigInfo;
import com.elmeno.scanner.protocol.NlsCmdProtocol;
import com.elmeno.scanner.protocol.NlsCmdProtocolHelper;
import com.sf.wear.scanner.IScanner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BluetoothLeService extends Service {

    private final static String TAG = BluetoothLeService.class.getSimpleName();
    /**
     * Hex prefix placed before every chunk that write() sends, so each chunk goes out as
     * UPDATE_HEAD followed by up to DEFAULT_WRITE_BUFFER_SIZE bytes in hex.
     */
    private static final String UPDATE_HEAD = "5DCB00005DCB";

    private static final int CMD_JNI_Upgrade = 0xff02;

    /**
     * Static flag sent as the activeDisconnect extra in the "sf" disconnect broadcast of mReceiver
     * and reset to false right after, so one setActiveDisconnect call applies to one reported
     * disconnect.
     */
    private static boolean activeDisconnect = false;
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    /**
     * Key for the int status in ACTION_GATT_DISCONNECTED broadcasts: 0 after a normal disconnect
     * or a disconnect() call, otherwise the value GattError.convertConnErrorToNlsStatus maps the
     * GATT status to.
     */
    public final static String EXTRA_STATUS = "com.elmeno.ble.extra.STATUS";
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    public static final String CPUOTA_RESULT = "com.elmeno.cpuota_result";
    public static final String CPUOTA_PROGRESS = "com.elmeno.cpuota_progress";
    public static final String SCAN_DATA = "com.elmeno.scan_data";
    public static final String SCAN_DATA_HEX = "com.elmeno.scan_data_hex";
    public static final String SET_XML_END = "com.elmeno.set_xml_end";
    public static final String BATTERY_LEVEL_DATA = "com.elmeno.battery_level_data";
    public static final String GET_XML = "com.elmeno.get_xml";
    public static final String ACTION_BLUETOOTH_CONN_STATE_CHANGED = "com.elmeno.ble.action.BLUETOOTH_STATE_CHANGED";

    /**
     * Set by initialize(); the context-free get/setConnectedMac overloads and the charge-state
     * reports use it, and while it is null the bound address lives only in connectedMac.
     */
    public static Context mContext;


    /**
     * Cache of the bound device address; an empty string means no device is bound yet, in which
     * case the next device that connects is adopted as the bound one.
     */
    public static String connectedMac = "";

    /**
     * Uses the static mContext, so before initialize() only the in-memory cache is updated and
     * nothing is persisted.
     */
    public static void setConnectedMac(String mac) {
        setConnectedMac(mac, mContext);
    }

    /**
     * Writes the address to SharedPreferences first, when a context exists, and then to the static
     * cache, so both agree after the call.
     */
    public static void setConnectedMac(String mac, Context context) {
        NLogUtil.d("setConnectedMac mac = " + mac);
        if (context != null) {
            NSpManager.getInstance().setConnectMac(context, mac);
        }
        BluetoothLeService.connectedMac = mac;
    }

    public static String getConnectedMac() {
        return getConnectedMac(mContext);
    }

    /**
     * With a context the cache is refreshed from SharedPreferences on every call, so the stored
     * value takes precedence; without one the last cached value is returned.
     */
    public static String getConnectedMac(Context context) {
        if (context != null) {
            connectedMac = NSpManager.getInstance().getConnectMac(context);
        }
        return connectedMac;
    }

    public void setActiveDisconnect(boolean activeDisconnect) {
        BluetoothLeService.activeDisconnect = activeDisconnect;
    }

    public UUID action;

    /**
     * These values match the Android connection constants carried in
     * BluetoothAdapter.EXTRA_CONNECTION_STATE (disconnected 0, connecting 1, connected 2), which
     * is why mReceiver compares the extra against them.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    /**
     * Only the heart rate branches of broadcastUpdate and setCharacteristicNotification compare
     * characteristic UUIDs against this value.
     */
    public static final UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT);
    /**
     * Raw text of the latest non-empty notification of any characteristic, overwritten by
     * onCharacteristicChanged before any filtering.
     */
    public static String deviceStateData = "";
    /**
     * Battery level as a decimal string from the last successful characteristic read on the bound
     * device; it is computed for every such read, not only for the battery level characteristic.
     */
    public static String deviceStateBattery = "";
    public static boolean savelog = true;
    /**
     * When true, connect broadcasts carry IS_RECONNECT=false; mReceiver resets it to false after
     * relaying a connect of the bound or first device.
     */
    public static boolean connectFromScan = false;
    /**
     * When true, onCharacteristicRead still updates deviceStateBattery but skips BleUpdate and
     * both battery broadcasts.
     */
    public static boolean isGetDeviceState = false;

    /**
     * Updated by the GATT callback, connect() and disconnect(); the delayed disconnect report
     * reads it to learn whether a reconnect succeeded in the meantime.
     */
    private ConnectionState mConnectionState = ConnectionState.IDLE;
    /**
     * Set by connect() as soon as connectGatt is called, before the link is up, and cleared by
     * disconnect(), close() and the GATT disconnect callbacks; connect() returns early while it is
     * true.
     */
    public static volatile boolean isConnect = false;

    /**
     * Last error code: ERROR_MASK | 0x05 when discovery could not start, 0x8000 | status for a
     * failed connection change, 0x4000 | status for failed discovery, and GATT_SUCCESS after
     * connect() resets it.
     */
    private int mError;

    private SimpleDateFormat mSimpleDateFormat;


    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;


    /**
     * Listens to the system Bluetooth broadcasts registered in onCreate and relays connects and
     * disconnects of the bound device as app broadcasts; any exception thrown while handling one
     * is logged and dropped so later broadcasts are still handled.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NLogUtil.d("action = " + action);
            try {
                Parcelable d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothDevice device = d instanceof BluetoothDevice ? (BluetoothDevice) d : null;
                if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    NLogUtil.d("ACTION_CONNECTION_STATE_CHANGED");
                    // A missing extra defaults to STATE_DISCONNECTED.
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, STATE_DISCONNECTED);
                    if (device != null) {
                        mDeviceName = device.getName();
                        if (bluetoothState == STATE_CONNECTED) {
                            NLogUtil.d("STATE_CONNECTED");
                            // The "sf" path runs only when no device is bound or this device is
                            // the bound one; it sends CONNECT_STATE 1 with the tag kept by onBind,
                            // and IS_RECONNECT is the inverse of connectFromScan.
                            if (StrUtil.MANUFACTURER.equals("sf") && (getConnectedMac().equals("") || getConnectedMac().equals(device.getAddress()))) {
                                NLogUtil.d("发送定制开机广播");
                                final Intent intent2 = new Intent();
                                intent2.setAction("sf.action.BLUETOOTH_CONNECT_STATE_CHANGE");
                                intent2.putExtra("CONNECT_STATE", 1);
                                intent2.putExtra("tag", tag);
                                intent2.putExtra("mac", device.getAddress());
                                if (connectFromScan == true) {
                                    NLogUtil.d("IS_RECONNECT=false");
                                    intent2.putExtra("IS_RECONNECT", false);
                                } else {
                                    NLogUtil.d("IS_RECONNECT=true");
                                    intent2.putExtra("IS_RECONNECT", true);
                                }
                                sendBroadcast(intent2);
                                // A first connection with nothing stored binds this device, so
                                // later events for other addresses are not relayed.
                                if (getConnectedMac().equals("")) {
                                    setConnectedMac(device.getAddress());
                                }


                                connectFromScan = false;
                                IDeviceImpl.connected = true;
                                // After the broadcast, the device is reported to the scanner state
                                // listener if one is registered.
                                IScanner.ScannerStateListener scannerStatelistener = IScannerImpl.getStateListener();
                                NLogUtil.d("mScannerStateListener=" + scannerStatelistener);
                                if (scannerStatelistener != null) {
                                    scannerStatelistener.onTargetDeviceFound(device, "elmeno");
                                }
                            } else if (StrUtil.MANUFACTURER.equals("elmeno") && (getConnectedMac().equals("") || getConnectedMac().equals(device.getAddress()))) {
                                // For "elmeno" builds the same binding rule applies, but the
                                // broadcast is ACTION_BLUETOOTH_CONN_STATE_CHANGED with the device
                                // and raw state, and IDeviceImpl and the scanner listener are left
                                // untouched.
                                Intent intent2 = new Intent();
                                intent2.setAction(ACTION_BLUETOOTH_CONN_STATE_CHANGED);
                                intent2.putExtra("mac", device.getAddress());
                                if (connectFromScan == true) {
                                    NLogUtil.d("IS_RECONNECT=false");
                                    intent2.putExtra("IS_RECONNECT", false);
                                } else {
                                    NLogUtil.d("IS_RECONNECT=true");
                                    intent2.putExtra("IS_RECONNECT", true);
                                }
                                intent2.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                                intent2.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, bluetoothState);
                                sendBroadcast(intent2);
                                if (getConnectedMac().equals("")) {
                                    setConnectedMac(device.getAddress());
                                }
                                connectFromScan = false;
                            }
                        } else if (bluetoothState == STATE_DISCONNECTED) {
                            NLogUtil.i("ACTION_CONNECTION_STATE_CHANGED  STATE_DISCONNECTED: " + device.getName() + " " + device.getAddress() + " boundState: " + device.getBondState());
                            NLogUtil.i("connectedmac=" + connectedMac);
                            // Clearing mRevData keeps a pending GetRevData poll from returning a
                            // reply received before the drop.
                            mRevData = null;
                            // Unlike the connect path, the "sf" disconnect broadcast needs an
                            // exact address match, so nothing is sent while no device is bound;
                            // CONNECT_STATE 2 carries activeDisconnect, which is then reset.
                            if (StrUtil.MANUFACTURER.equals("sf") && getConnectedMac().equals(device.getAddress())) {
                                NLogUtil.d("sendBroadcast CONNECT_STATE_DISCONNECTED");
                                final Intent intent2 = new Intent();
                                intent2.setAction("sf.action.BLUETOOTH_CONNECT_STATE_CHANGE");
                                intent2.putExtra("CONNECT_STATE", 2);
                                intent2.putExtra("tag", tag);
                                intent2.putExtra("activeDisconnect", activeDisconnect);
                                intent2.putExtra("mac", device.getAddress());
                                sendBroadcast(intent2);
                                IDeviceImpl.connected = false;
                                activeDisconnect = false;
                            }
                            // For "elmeno" builds the disconnect is relayed when no device is
                            // bound or the address matches, the same rule as on connect.
                            if (StrUtil.MANUFACTURER.equals("elmeno") && (getConnectedMac().equals("") || getConnectedMac().equals(device.getAddress()))) {
                                Intent intent2 = new Intent();
                                intent2.setAction(ACTION_BLUETOOTH_CONN_STATE_CHANGED);
                                intent2.putExtra("mac", device.getAddress());
                                intent2.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                                intent2.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, bluetoothState);
                                sendBroadcast(intent2);
                            }
                            // If the dropped device is the one last passed to connect() and is not
                            // bonded, disconnect() tears down the GATT, clears pending handler
                            // work and may send ACTION_GATT_DISCONNECTED.
                            if (mBluetoothDeviceAddress != null && mBluetoothDeviceAddress.equals(device.getAddress()) && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                                disconnect();
                            }
                            NLogUtil.d("ble bluetooth disconnect");
                        }
                    }
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    NLogUtil.d("ACTION_ACL_CONNECTED");
                    if (device != null) {
                        String name = device.getName();
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    NLogUtil.d("ACTION_ACL_DISCONNECTED");
                    if (device != null) {
                        String name = device.getName();
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    NLogUtil.d("ACTION_BOND_STATE_CHANGED");
                    if (device != null) {
                        // -1 stands for a missing extra in both bond-state reads; the values are
                        // only logged.
                        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                        int previousBondState = intent.getIntExtra(
                                BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

                        NLogUtil.i("[Broadcast] BluetoothDevice.ACTION_BOND_STATE_CHANGED, device: " +
                                NParserUtil.bluetoothDeviceToString(device) + ", bond state from " +
                                NParserUtil.bondStateToString(previousBondState) + "(" +
                                previousBondState + ")  changed to " +
                                NParserUtil.bondStateToString(bondState) + "(" + bondState + ")");
                    }
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    NLogUtil.d("receive bluetooth switch state change");
                    int extraState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    // Switching the adapter off tears down the GATT link and cancels any scheduled
                    // reconnect, delayed report and log query.
                    if (extraState == BluetoothAdapter.STATE_OFF) {
                        disconnect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                NLogUtil.e(e.getMessage());
            }
        }
    };


    /**
     * Bit OR-ed into mError when service discovery could not be started; ERROR_MASK | 0x05 gives
     * 0x1005.
     */
    public final static int ERROR_MASK = 0x1000;

    /**
     * Callbacks run on a binder thread; they update the connection state and mError, dispatch UART
     * notifications and post timed work onto mHandler, whose runnables run on the main thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            NLogUtil.d("onConnectionStateChange status=" + status + ", newState = " + newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    NLogUtil.e("Gatt server connected.");

                    // hasTryReconnect is cleared on each successful connect, so a later timeout
                    // may again try one reconnect.
                    mConnectionState = ConnectionState.CONNECTED;
                    hasTryReconnect = false;
                    // Discovery is started on mBluetoothGatt, the handle connect() stored, rather
                    // than on the gatt argument.
                    boolean isDiscoverySuccess = mBluetoothGatt.discoverServices();
                    NLogUtil.d("attempting to start discover services... " + (isDiscoverySuccess ? "succeed" : "failed"));
                    // elmeno builds broadcast the gatt connect only for the bound device. If no
                    // device is bound yet, this one becomes the bound device.
                    if (StrUtil.MANUFACTURER.equals("elmeno") && (getConnectedMac().equals("") || getConnectedMac().equals(gatt.getDevice().getAddress()))) {
                        broadcastGattUpdate(ACTION_GATT_CONNECTED, gatt);
                        if (getConnectedMac().equals("")) {
                            setConnectedMac(gatt.getDevice().getAddress());
                        }
                    }

                    // waiters are only woken here when service discovery could not be started
                    if (isDiscoverySuccess) {
                        return;
                    }
                    // mError becomes 0x1005, and control then falls through to the notifyAll at
                    // the end of the method.
                    mError = ERROR_MASK | 0x05;
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    NLogUtil.i("Disconnected from GATT server. by user call disconnect");
                    // A clean disconnect broadcasts status 0 and clears mRevData so no reply
                    // carries over into the next connection.
                    isConnect = false;
                    mConnectionState = ConnectionState.DISCONNECTED;
                    sendExtraDeviceBroadcast(ACTION_GATT_DISCONNECTED, gatt.getDevice(), status);
                    mRevData = null;
                }
            } else {
                NLogUtil.i("onConnectionStateChange error " + status);
                // Keeps the raw status in the low bits; status 0x08 gives 0x8008.
                mError = 0x8000 | status;
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    isConnect = false;
                    mConnectionState = ConnectionState.DISCONNECTED;
                    NLogUtil.i("Disconnected from GATT server.");

                    final int statusToReport = GattError.convertConnErrorToNlsStatus(status);
                    // For a status that maps to ERR_GATT_CONN_TIMEOUT, the disconnected broadcast is held back.
                    // One reconnect is tried after 1000 ms. The report is sent after
                    // DISCONNECT_DELAY_REPORT_TIMEOUT only if the state is still DISCONNECTED
                    // then, so a reconnect that succeeds in the meantime is never reported as a
                    // drop.
                    if (statusToReport == NlsBleStatus.ERR_GATT_CONN_TIMEOUT && SdkConfig.DISCONNECT_DELAY_REPORT_ENABLE) {
                        if (!hasTryReconnect) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hasTryReconnect = true;
                                    NLogUtil.d("gatt conn timeout,try connect start");
                                    // clearCallback is false so the delayed report posted below
                                    // survives this teardown; isConnect is already false, so
                                    // connect() opens a new GATT instead of returning early.
                                    disconnect(true, false);
                                    connect(gatt.getDevice().getAddress());
                                }
                            }, 1000);

                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NLogUtil.d("disconnect delay report connectionState: " + mConnectionState);
                                if (mConnectionState == ConnectionState.DISCONNECTED) {
                                    sendExtraDeviceBroadcast(ACTION_GATT_DISCONNECTED, gatt.getDevice(), statusToReport);
                                }
                            }
                        }, SdkConfig.DISCONNECT_DELAY_REPORT_TIMEOUT);

                    } else {
                        sendExtraDeviceBroadcast(ACTION_GATT_DISCONNECTED, gatt.getDevice(), statusToReport);
                    }
                }
                // On API 26 and later the failed GATT is closed; pending handler work is kept only
                // when the delayed-report path above ran, so its runnables survive. With the state
                // already DISCONNECTED, disconnect() sends no second broadcast, but if newState is
                // not DISCONNECTED it reports the drop itself with status 0.
                if (Build.VERSION.SDK_INT >= 26) {
                    disconnect(true, newState != BluetoothProfile.STATE_DISCONNECTED
                            || GattError.convertConnErrorToNlsStatus(status) != NlsBleStatus.ERR_GATT_CONN_TIMEOUT || !SdkConfig.DISCONNECT_DELAY_REPORT_ENABLE);
                }

            }
            // Wakes every thread waiting on mLock after each connection change, whatever its
            // outcome, except when discovery has started and returned early above.
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            NLogUtil.d("onServicesDiscovered");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                NLogUtil.e("Services discovered");
                // On success the UART service is looked up; when present this gatt is stored and
                // TX notifications are enabled, while ACTION_GATT_SERVICES_DISCOVERED is broadcast
                // even when the service is missing.
                mUartGattService = gatt.getService(UuidManager.getUartServiceUuid());
                if (null != mUartGattService) {
                    mBluetoothGatt = gatt;
                    BluetoothGattCharacteristic nordicUartTxCharacteristic = mUartGattService.getCharacteristic(UuidManager.getUartTxCharacteristicUuid());
                    boolean b = NBluetoothUtil.enableNotification(gatt, nordicUartTxCharacteristic, true);
                    NLogUtil.d("register Uart notification " + b);
                }

                broadcastGattUpdate(ACTION_GATT_SERVICES_DISCOVERED, gatt);
                // Starts the periodic firmware log query 6 ms after discovery; each single-packet
                // @QRYLOG reply then reschedules it from onCharacteristicChanged.
                if (SdkConfig.TIMING_QUERY_FIRMWARE_LOG_ENABLE)
                    mHandler.postDelayed(queryLogRunnable, 6);

            } else {
                // Keeps the raw status in the low bits; status 1 gives 0x4001.
                mError = status | 0x4000;
                NLogUtil.e("onServicesDiscovered received: " + status);
            }
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            NLogUtil.d("onCharacteristicRead");
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Only reads from the bound device update the battery state.
                    if (gatt.getDevice().getAddress().equals(BluetoothLeService.getConnectedMac())) {
                        String batteryHex = NBluetoothUtil.bytesToHexString(characteristic.getValue());
                        // Values of two or more bytes are treated as a number in text: the hex is
                        // decoded with NBluetoothUtil.fromHexString and parsed as decimal. A
                        // single byte is parsed as hex, so 0x4B becomes "4B" and then 75. A parse
                        // failure lands in the catch below.
                        deviceStateBattery = String.valueOf(batteryHex.length() >= 4 ? Integer.parseInt(NBluetoothUtil.fromHexString(batteryHex)) : Integer.parseInt(batteryHex, 16));

                        // UUIDs are compared as strings; only the battery level characteristic,
                        // and only while isGetDeviceState is false, updates BleUpdate and sends
                        // BATTERY_LEVEL_DATA and the "sf" battery broadcast, all with the same
                        // value.
                        if (isGetDeviceState == false && UuidManager.CHARACTERISTIC_UUID_BATTERY_LEVEL.toString().equals(characteristic.getUuid().toString())) {
                            NLogUtil.d("电量=" + batteryHex);
                            NLogUtil.d("电量=" + (batteryHex.length() >= 4 ? Integer.parseInt(NBluetoothUtil.fromHexString(batteryHex)) : Integer.parseInt(batteryHex, 16)));
                            BleUpdate.setBattery(batteryHex.length() >= 4 ? Integer.parseInt(NBluetoothUtil.fromHexString(batteryHex)) : Integer.parseInt(batteryHex, 16));
                            broadcastUpdate(BATTERY_LEVEL_DATA, String.valueOf(batteryHex.length() >= 4 ? Integer.parseInt(NBluetoothUtil.fromHexString(batteryHex)) : Integer.parseInt(batteryHex, 16)));
                            broadcastData("sf.action.BLUETOOTH_BATTERY_CHANGE", "BATTERY_LEVEL", Integer.parseInt(String.valueOf(batteryHex.length() >= 4 ? Integer.parseInt(NBluetoothUtil.fromHexString(batteryHex)) : Integer.parseInt(batteryHex, 16))));
                        }

                    }
                } else {
                    NLogUtil.e("onCharacteristicRead error: " + status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            NLogUtil.d("mtu=" + mtu);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            NLogUtil.d("onReadRemoteRssi");
            NLogUtil.d("onReadRemoteRssi");
            NLogUtil.i("onReadRemoteRssi rssi: " + rssi);
            // The RSSI of the bound device is broadcast as the int extra "rssi"; readings for
            // other devices are only logged.
            if (gatt.getDevice().getAddress().equals(BluetoothLeService.getConnectedMac())) {
                Intent intent = new Intent("elmeno.acation.getrssi");
                intent.putExtra("rssi", rssi);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The write outcome is only logged here; callers of writeBluetoothData learn only
                // whether the write was started.
                NLogUtil.d("onCharacteristicWrite hex: [" + NStringUtil.toHex(characteristic.getValue()) + "]");
            } else {
                NLogUtil.e("onCharacteristicWrite failed " + status);
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            NLogUtil.d("onCharacteristicChanged");

            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                // deviceStateData is overwritten by every non-empty notification, UART or not.
                deviceStateData = new String(data);
                if (UuidManager.isNordicUartTxCharacteristic(characteristic)) {
                    String rawHexStr = NBluetoothUtil.bytesToHexString(data);
                    String rawRealStr = new String(data);
                    NLogUtil.d("rawHexStr: " + rawHexStr);
                    NLogUtil.d("rawRealStr: " + rawRealStr);
                    if (StrUtil.MANUFACTURER.equals("elmeno")) {
                        // GetRevData polls mRevData, so on elmeno builds any UART notification
                        // counts as the reply to a pending SendDataAndReceive.
                        mRevData = rawHexStr;
                        BleUpdate.setRcvHexData(rawHexStr);

                    }

                    // An acknowledgement seen while SetDeviceConfigThread waits (canSetXML false)
                    // releases that wait; on the final batch setCommandEnd is also set, so
                    // SET_XML_END goes out once. The early return keeps the acknowledgement out of
                    // the parsing below.
                    if ((rawHexStr.contains("063B03") || rawHexStr.contains("153B03")) && !canSetXML) {
                        NLogUtil.d("返回成功");
                        canSetXML = true;
                        if (setCommandEnd) {
                            broadcastUpdate(SET_XML_END, "");
                            canSetXML = true;
                            setCommandEnd = false;
                        }
                        return;
                    }

                    // These three prefix branches only log; the frames themselves are handled
                    // later through sendResponsePacket.
                    if (rawHexStr.startsWith("5DCC")) {
                        NLogUtil.d("START_PACKET_HEX");

                    } else if (rawHexStr.startsWith("5DCF")) {
                        NLogUtil.d("START_BATTERY_COMMAND_HEX");

                    } else if (rawHexStr.startsWith("5DDF")) {
                        NLogUtil.d("START_BATTERY_STATUS_COMMAND_HEX");

                    } else if (!rawHexStr.startsWith("020130303030") && rawHexStr.endsWith("063B03")) {
                        NLogUtil.d("返回成功");
                        canSetXML =true;
                    }

                    // On "sf" builds a frame with this prefix carries 12 hex digits (six bytes) at
                    // offsets 14 to 26, which are passed to NBluetoothUtil.unboundDevice.
                    if (StrUtil.MANUFACTURER.equals("sf") && rawHexStr.startsWith("5DCE0101060006")) {//设备解除绑定
                        String mac = rawHexStr.substring(14, 26);
                        NBluetoothUtil.unboundDevice(mac);
                    }

                    NLogUtil.d("connectedMac=" + getConnectedMac());
                    // From here on only notifications from the bound device are parsed.
                    if (gatt.getDevice().getAddress().equals(BluetoothLeService.getConnectedMac())) {
                        if (StrUtil.MANUFACTURER.equals("sf")) {
                            // sendResponsePacket returns true only for 5DCC frames, which go on to
                            // sendScanResult; other frames are handled inside it.
                            boolean result = sendResponsePacket(gatt, rawHexStr);
                            if (result) {
                                sendScanResult(rawHexStr);
                                mRevDataByte = characteristic.getValue();
                            }
                        } else {
                            String rawRealStrResp = new String(data);
                            NLogUtil.d("通用版=" + rawRealStrResp);
                            // Config replies span several notifications: a start packet begins
                            // with 020130303030, an end packet ends with 063B03, and the text in
                            // between is gathered in configPackageBuilder while isGetConfigPackage
                            // is set. Each notification takes only the first branch that matches,
                            // so the branch order decides how a packet is read.
                            if (rawHexStr.startsWith("020130303030") && !rawHexStr.endsWith("063B03")) {
                                NLogUtil.d("ONLY GET_CONFIG_CALLBACK_PACKET_START");
                                // A start packet ending in 053B03 is only logged and does not
                                // start gathering.
                                if (rawHexStr.endsWith("053B03")) {
                                    NLogUtil.d("device no support query firmware log");
                                } else {
                                    isGetConfigPackage = true;
                                    configPackageBuilder.delete(0, configPackageBuilder.length());
                                    configPackageBuilder.append(new String(data));
                                }
                            } else if (rawHexStr.startsWith("020130303030") && rawHexStr.endsWith("063B03")) {
                                NLogUtil.d("GET_CONFIG_CALLBACK_PACKET_START AND END");
                                // A single-packet @QRYLOG reply reschedules queryLogRunnable after
                                // TIMING_QUERY_FIRMWARE_LOG_PERIOD, keeping the log query
                                // periodic; any other single-packet config reply is broadcast as
                                // scan data.
                                if (rawRealStrResp.contains("@QRYLOG")) {
                                    mHandler.postDelayed(queryLogRunnable, SdkConfig.TIMING_QUERY_FIRMWARE_LOG_PERIOD);
                                } else {
                                    broadcastUpdate(SCAN_DATA, characteristic);
                                    broadcastUpdate(SCAN_DATA_HEX, characteristic);
                                }

                            } else if (configPackageBuilder.toString().contains("QRYPDN") &&
                                    configPackageBuilder.toString().contains("QRYFWV") &&
                                    configPackageBuilder.toString().contains("QRYBFW")) {
                                NLogUtil.d("设备版本号");
                                broadcastUpdate("VERSION", configPackageBuilder.toString());
                                configPackageBuilder.delete(0, configPackageBuilder.length());
                                isGetConfigPackage = false;
                            } else if (!rawHexStr.startsWith("020130303030") && rawHexStr.endsWith("063B03")) {
                                // Appends the end packet and parses the whole text, together with
                                // mDeviceName, into a config XML sent as GET_XML; the builder
                                // keeps its text until the next start packet clears it.
                                NLogUtil.d("ONLY GET_CONFIG_CALLBACK_PACKET_END");
                                isGetConfigPackage = false;
                                configPackageBuilder.append(new String(data));
                                NlsDeviceConfigInfo output = NlsCmdProtocol.generateDeviceConfigInfo(mDeviceName, configPackageBuilder.toString());
                                NLogUtil.d("config=" + output.getConfigXml());
                                broadcastUpdate(GET_XML, output.getConfigXml());

                            } else if (isGetConfigPackage) {
                                NLogUtil.d("isGetConfigPackage");
                                configPackageBuilder.append(new String(characteristic.getValue()));
                            } else if (rawHexStr.startsWith("1130303031") && rawHexStr.endsWith("063B17")) {
                                // A firmware log packet has its framing removed by
                                // NlsCmdProtocol.removeLogCallbackPackage and is logged as text
                                // under the <NlsDeviceLog> tag.
                                String validLog = NlsCmdProtocol.removeLogCallbackPackage(rawHexStr);
                                NLogUtil.dTag("<NlsDeviceLog>", NConvertUtil.hexString2RealString(validLog));
                            } else {
                                NLogUtil.d("扫码结果");
                                // Anything else is treated as a scan result and sent both as text
                                // (SCAN_DATA) and as spaced hex (SCAN_DATA_HEX).
                                broadcastUpdate(SCAN_DATA, characteristic);
                                broadcastUpdate(SCAN_DATA_HEX, characteristic);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            NLogUtil.d("onDescriptorWrite status: " + status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            NLogUtil.d("onDescriptorRead status: " + status);
        }


    };

    @Override
    public void onCreate() {
        super.onCreate();
        NLogUtil.i("service onCreate");
        // Registers mReceiver for ACL, bond, connection and adapter state changes; the Handler is
        // created here on the service's main thread, so reconnects, delayed reports and log
        // queries run there.
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, intent);
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }


    /**
     * Carries mac, the device and IS_RECONNECT, which is false only while connectFromScan is set;
     * unlike mReceiver, this path does not reset connectFromScan.
     */
    private void broadcastGattUpdate(final String action, BluetoothGatt gatt) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("mac", gatt.getDevice().getAddress());
        if (connectFromScan == true) {
            NLogUtil.d("IS_RECONNECT=false");
            intent.putExtra("IS_RECONNECT", false);
        } else {
            NLogUtil.d("IS_RECONNECT=true");
            intent.putExtra("IS_RECONNECT", true);
        }
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, gatt.getDevice());
        sendBroadcast(intent);
    }

    /**
     * Latest reply in hex, written by the notification thread and polled by GetRevData on a caller
     * thread, hence volatile; null means no reply yet. It is cleared on disconnect and before each
     * SendDataAndReceive.
     */
    private volatile String mRevData;
    /**
     * Raw bytes of the last 5DCC frame accepted on "sf" builds; GetRevDataByte polls it.
     */
    private byte[] mRevDataByte;

    /**
     * Gathers the raw frames of a multi-packet result: packet index 0 resets it, each later frame
     * is appended with a trailing newline, and the result is handed to postData.
     */
    String rawHexString = "";

    /**
     * Parses a 5DCC frame longer than 18 hex digits: digits 4-6 give the packet count, 6-8 the
     * packet index, 8-10 the total result length and 10-14 the length in this packet, all in hex.
     * For example 5DCC 01 00 05 0005 … gives one packet whose two lengths agree, so its payload,
     * cut out by NBluetoothUtil.subHexString(raw, 14, 4), is handled at once.
     */
    public void sendScanResult(String rawHexString) {
        int totalPackets = 0;
        int packetIndex = 0;
        int resultPacketTotalLen = 0;
        int resultPacketLen = 0;
        if (null != rawHexString && rawHexString.length() > 18 && rawHexString.startsWith("5DCC")) {
            totalPackets = Integer.parseInt(rawHexString.substring(4, 6), 16);
            packetIndex = Integer.parseInt(rawHexString.substring(6, 8), 16);
            resultPacketTotalLen = Integer.parseInt(rawHexString.substring(8, 10), 16);
            resultPacketLen = Integer.parseInt(rawHexString.substring(10, 14), 16);
            // A single-packet frame whose two lengths differ matches neither branch and is
            // dropped.
            if (totalPackets == 1 && resultPacketTotalLen == resultPacketLen) {
                String hex = NBluetoothUtil.subHexString(rawHexString, 14, 4);
                if (hex != null) {
                    mRevData = hex;
                    BleUpdate.setRcvHexData(hex);
                } else {
                    return;
                }

                // Within the payload, a 0200 frame of at least 16 digits sends the part from
                // NBluetoothUtil.subHexString(hex, 12, 2) as the code and digits 10-12 as the code
                // type; a config reply goes to handleConfigCallback; a 7E frame takes its code
                // from the whole raw frame at offset 48; anything else goes to
                // handleConfigCallbackReturnHex.
                if (hex.startsWith("0200") && hex.length() >= 16) {
                    String codeTypeString = NBluetoothUtil.subHexString(hex, 12, 2);
                    int codeTypeInt = Integer.parseInt(hex.substring(10, 12), 16);
                    postData(codeTypeString, codeTypeInt, rawHexString);
                } else if (hex.startsWith("020130303030") && hex.endsWith("063B03")) {
                    String callback = NBluetoothUtil.subHexString(hex, 12, 6);
                    handleConfigCallback(callback);
                } else if (hex.startsWith("7E")) {
                    String callback = NBluetoothUtil.subHexString(rawHexString, 48, 6);
                    postData(callback, 0, rawHexString);
                } else {
                    handleConfigCallbackReturnHex(hex);

                }
            } else if (totalPackets > 1) {


                if (packetIndex == 0) {
                    this.rawHexString = rawHexString;
                } else {

                    this.rawHexString = this.rawHexString + rawHexString + "\n";
                }
                String mString = NBluetoothUtil.appendHexString(rawHexString, totalPackets, packetIndex, resultPacketTotalLen, resultPacketLen);
                if (null != mString) {
                    mRevData = mString;
                    BleUpdate.setRcvHexData(mString);
                    postData(mString, NBluetoothUtil.currentPacketCodeType, this.rawHexString);
                    NBluetoothUtil.currentPacketCodeType = 0;
                }
            }
        }
        NLogUtil.d("sendScanResult mRevData = " + mRevData);
    }

    private void handleConfigCallback(String hex) {
        if (hex != null) {
            String real = NBluetoothUtil.fromHexString(hex);
            NLogUtil.d(" handleConfigCallback:  " + hex + "  " + real);
            if (real != null) {
                if (real.startsWith("@WLSRSS")) {
                }
            }
            if (real != null && real.startsWith("@WLSQCS")) {
                int chargeStatus = !real.endsWith("0") ? 1 : 0;
                NBluetoothUtil.sendBatteryChargeStateInfo(mContext, chargeStatus);
            }
        }
    }

    private void handleConfigCallbackReturnHex(String hex) {

    }

    /**
     * A null code sends nothing. Otherwise the code is decoded from hex to bytes, then to a string
     * in the platform default charset, and sent as EXTRA_CODE_RESULT of
     * sf.action.SCAN_CODE_RESULT; codeType only appears in the log line.
     */
    private void postData(String codeResult, int codeType, String callback) {
        if (codeResult == null) {
            return;
        }
        NLogUtil.i("postData: hex: [" + codeResult + "]" +
                "  parse: [" + new String(NConvertUtil.hexString2Bytes(codeResult)) +
                "] codeType = [" + CodeType.getCodeTypeString(codeType) + "]" +
                " callback: ");

        broadcastData("sf.action.SCAN_CODE_RESULT", "EXTRA_CODE_RESULT", new String(NConvertUtil.hexString2Bytes(codeResult)));
    }

    private void sendExtraDeviceBroadcast(String intentAction, BluetoothDevice device) {
        final Intent intent = new Intent(intentAction);
        intent.putExtra("mac", device.getAddress());
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        sendBroadcast(intent);
    }

    /**
     * The status goes out under EXTRA_STATUS, next to the device under
     * BluetoothDevice.EXTRA_DEVICE and its address under "mac".
     */
    private void sendExtraDeviceBroadcast(String intentAction, BluetoothDevice device, int status) {
        final Intent intent = new Intent(intentAction);
        intent.putExtra("mac", device.getAddress());
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final String data) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    /**
     * 发送特殊类型的数据
     *
     * @param action  动作
     * @param tag     数据类型标签
     * @param content 接收到的数据
     */
    private void broadcastData(String action, String tag, String content) {
        final Intent intent = new Intent(action);
        intent.putExtra(tag, content);
        sendBroadcast(intent);
    }

    private void broadcastData(String action, String tag, int content) {
        final Intent intent = new Intent(action);
        intent.putExtra(tag, content);
        sendBroadcast(intent);
    }

    /**
     * For the heart rate characteristic the value is read at offset 1, as UINT16 when bit 0 of
     * getProperties() is set and as UINT8 otherwise. For other characteristics the action picks
     * the payload: SCAN_DATA gets the bytes as text, SCAN_DATA_HEX gets uppercase hex pairs each
     * followed by a space (so {0x41, 0x0D} becomes "41 0D "), and sf.action.SCAN_CODE_RESULT gets
     * text under EXTRA_CODE_RESULT; other actions are broadcast without data.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        NLogUtil.d("broadcastUpdate");
        final Intent intent = new Intent(action);

        if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            int flag = characteristic.getProperties();
            int format = -1;
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                NLogUtil.d("Heart rate format UINT16.");
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                NLogUtil.d("Heart rate format UINT8.");
            }
            final int heartRate = characteristic.getIntValue(format, 1);
            NLogUtil.d(String.format("Received heart rate: %d", heartRate));
            intent.putExtra(EXTRA_DATA, String.valueOf(heartRate));
        } else {
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                if (action.equals(SCAN_DATA)) {
                    intent.putExtra(EXTRA_DATA, new String(data));
                }
                if (action.equals(SCAN_DATA_HEX)) {
                    intent.putExtra(EXTRA_DATA, stringBuilder.toString());
                }
                if (action.equals("sf.action.SCAN_CODE_RESULT")) {
                    intent.putExtra("EXTRA_CODE_RESULT", new String(data));
                }
            }
        }
        sendBroadcast(intent);
    }

    /**
     * On "sf" builds the tag extra of the binding intent is kept and later sent in the "sf"
     * connect and disconnect broadcasts; a missing extra makes tag null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (StrUtil.MANUFACTURER.equals("sf")) {
            tag = intent.getStringExtra("tag");
        }
        NLogUtil.d("tag =" + tag);
        return mBinder;
    }

    /**
     * Closing the GATT when clients unbind sets isConnect false and drops the handle, but sends no
     * disconnect broadcast.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /**
     * Gives in-process clients the service instance itself so they can call its methods directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    private BluetoothManager mBluetoothManager;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Address last passed to connect(); mReceiver uses it to decide whether a dropped, unbonded
     * device should be torn down.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    private boolean mDestroy;
    /**
     * Holds the UART service after discovery or a write, but readBluetoothBattery stores the
     * battery service here too; the write paths look the UART service up again each time.
     */
    private BluetoothGattService mUartGattService;
    /**
     * Monitor notified after connection changes and service discovery.
     */
    private final Object mLock = new Object();
    private final int waitCount = 0;
    private String mDeviceName;
    /**
     * Set by specialHandle from digits 14-26 of a 5DCE frame.
     */
    private String mCurrentUnboundAddress;
    /**
     * Tag from the binding intent on "sf" builds, included in the "sf" connection broadcasts;
     * starts empty.
     */
    private String tag = "";

    /**
     * Handshake flag with SetDeviceConfigThread: the thread clears it before writing a batch and
     * spins until the notification callback sets it on an acknowledgement; volatile so the
     * spinning thread sees the change.
     */
    volatile boolean canSetXML = true;

    /**
     * Must run before connect(): it stores the static mContext and the adapter that connect() and
     * the read helpers check for null. Returns false when no BluetoothManager or adapter is
     * available; the PHY support checks on API 26 and later are only logged, with any exception
     * caught.
     */
    public boolean initialize(Context context) {
        mContext = context;
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                NLogUtil.e("Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            NLogUtil.e("Unable to obtain a BluetoothAdapter.");
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NLogUtil.d("if LE 2M PHY feature is supported=" + mBluetoothAdapter.isLe2MPhySupported());
                NLogUtil.d(   " if LE Coded PHY feature is supported=" + mBluetoothAdapter.isLeCodedPhySupported());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDestroy = false;
        mSimpleDateFormat = new SimpleDateFormat("mm:ss");
        return true;
    }

    /**
     * Returns false in HID connection mode, without an adapter or address, or without a device,
     * and returns true at once while isConnect is set, even for a different address. Otherwise it
     * opens a GATT with autoConnect true, so Android completes the link when the device becomes
     * reachable, and marks the attempt as started; the real outcome arrives in
     * onConnectionStateChange.
     */
    public boolean connect(final String address) {
        if (NlsBleManager.getInstance().isHidConnMode()) {
            NLogUtil.e("current is hidConnMode,no invoke app connectGatt");
            return false;
        }
        NLogUtil.e("connect address = " + address + ", " +
                "isConnect = " + isConnect);
        if (isConnect) {
            return true;
        }
        NLogUtil.d(StrUtil.getSDKVersion());
        if (mBluetoothAdapter == null || address == null) {
            NLogUtil.e("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            NLogUtil.e("Device not found.  Unable to connect.");
            return false;
        }
        // Spaces are removed from the name and a null name becomes empty; the name later goes into
        // config XML parsing.
        mDeviceName = device.getName();
        if(mDeviceName!=null)
            mDeviceName = mDeviceName.replaceAll(" ","");
        else
            mDeviceName = "";
        mConnectionState = ConnectionState.CONNECTING;
        // When NVersionUtil.isMarshmallow() is true the four-argument connectGatt forces the LE
        // transport; otherwise Android chooses the transport.
        if (NVersionUtil.isMarshmallow() == true) {
            mBluetoothGatt = device.connectGatt(this, true, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(this, true, mGattCallback);
        }
        NLogUtil.d("Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        mError = BluetoothGatt.GATT_SUCCESS;
        isConnect = true;
        return true;
    }

    /**
     * Builds a new BleUpdate for the current GATT on each call and hands it the connected address
     * and the file; without a GATT nothing happens.
     */
    public void startUpgrade(String filePath) {
        if (mBluetoothGatt != null) {
            BleUpdate bleUpdate = new BleUpdate(mBluetoothGatt, mContext);
            bleUpdate.startUpgrade(mBluetoothGatt, mBluetoothDeviceAddress, filePath);
        }

    }

    public void disconnect() {
        disconnect(true);
    }

    public void disconnect(boolean closeGatt) {
        disconnect(closeGatt, true);
    }

    /**
     * clearCallback removes every pending runnable and message on mHandler, including the log
     * query, the timeout reconnect and the delayed report. The GATT is disconnected and, with
     * closeGatt, closed, but mBluetoothGatt keeps its reference; only close() sets it to null.
     * ACTION_GATT_DISCONNECTED with status 0 goes out only if a GATT existed and the state was not
     * already DISCONNECTED, so repeated calls report once.
     */
    void disconnect(boolean closeGatt, boolean clearCallback) {
        NLogUtil.d("disconnect ble mBluetoothGatt: " + mBluetoothGatt);
        BluetoothDevice bluetoothDevice = null;
        if (clearCallback) {
            mHandler.removeCallbacks(queryLogRunnable);
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (mBluetoothGatt != null) {
                bluetoothDevice = mBluetoothGatt.getDevice();
                mBluetoothGatt.disconnect();
                if (closeGatt)
                    mBluetoothGatt.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isConnect = false;
        mRevData = null;
        if (mConnectionState != ConnectionState.DISCONNECTED && bluetoothDevice != null) {
            NLogUtil.d("send broadcast disconnect");
            mConnectionState = ConnectionState.DISCONNECTED;
            sendExtraDeviceBroadcast(ACTION_GATT_DISCONNECTED, bluetoothDevice, BluetoothGatt.GATT_SUCCESS);
        }
    }

    /**
     * Unlike disconnect(), sends no broadcast and leaves mConnectionState and pending handler work
     * unchanged.
     */
    public void close() {
        isConnect = false;
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            NLogUtil.e("BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * setCharacteristicNotification only turns on local delivery; for the heart rate
     * characteristic the client configuration descriptor is also written with
     * ENABLE_NOTIFICATION_VALUE so the device starts sending.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            NLogUtil.e("BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UuidManager.DESCRIPTOR_UUID_CLIENT_CHARACTERISTIC_CONFIGURATION);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * Starts a read of the battery level characteristic and returns whether it was started; the
     * value arrives in onCharacteristicRead. The battery service replaces the UART service in
     * mUartGattService.
     */
    public boolean readBluetoothBattery() {
        if (mBluetoothGatt == null) {
            NLogUtil.e("bluetoothGatt == null");
            return false;
        }
        mUartGattService = mBluetoothGatt.getService(UuidManager.SERVICE_UUID_BATTERY);
        if (mUartGattService == null) {
            NLogUtil.e("mUartGattService == null");
            return false;
        }
        final BluetoothGattCharacteristic readCharact = mUartGattService.getCharacteristic(UuidManager.CHARACTERISTIC_UUID_BATTERY_LEVEL);
        if (readCharact == null) {
            NLogUtil.e("readCharact == null");
            return false;
        }
        mBluetoothGatt.setCharacteristicNotification(readCharact, true);

        return mBluetoothGatt.readCharacteristic(readCharact);
    }

    /**
     * Enables notifications on the UART TX characteristic again. Returns false only when there is
     * no GATT or UART service; the result of enableNotification and any caught exception leave the
     * result true.
     */
    public boolean readScanData() {
        try {
            if (mBluetoothGatt == null) {
                return false;
            }
            mUartGattService = mBluetoothGatt.getService(UuidManager.getUartServiceUuid());
            NLogUtil.d("mUartGattService=" + mUartGattService);
            if (mUartGattService == null) {
                return false;
            }
            BluetoothGattCharacteristic nordicUartTxCharacteristic = mUartGattService.getCharacteristic(UuidManager.getUartTxCharacteristicUuid());
            boolean b = NBluetoothUtil.enableNotification(mBluetoothGatt, nordicUartTxCharacteristic, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * value is a hex string, converted to bytes and written to the UART RX characteristic with
     * WRITE_TYPE_DEFAULT, so the device acknowledges it and onCharacteristicWrite logs the
     * outcome. Local notification on the TX characteristic is switched on again before each write.
     * The result only tells whether Android started the write; a missing service or characteristic
     * gives false.
     */
    public boolean writeBluetoothData(final String value) {
        if (mBluetoothGatt == null || value == null) return false;

        BluetoothGattCharacteristic writeCharact = null;
        try {
            mUartGattService = mBluetoothGatt.getService(UuidManager.getUartServiceUuid());
            NLogUtil.d("mUartGattService=" + mUartGattService);
            if (mUartGattService == null) {
                return false;
            }
            writeCharact = mUartGattService.getCharacteristic(UuidManager.getUartRxCharacteristicUuid());
            if (writeCharact == null) {
                return false;
            }
            writeCharact.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            byte[] bytes = NConvertUtil.hexString2Bytes(value);
            writeCharact.setValue(bytes);
            BluetoothGattCharacteristic nordicUartTxCharacteristic = mUartGattService.getCharacteristic(UuidManager.getUartTxCharacteristicUuid());
            if (nordicUartTxCharacteristic == null) {
                return false;
            }
            final boolean setNotificationSucceed = mBluetoothGatt.setCharacteristicNotification(nordicUartTxCharacteristic, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBluetoothGatt.writeCharacteristic(writeCharact);
    }

    public void getChargeState() {
        final BluetoothGatt gatt = mBluetoothGatt;
        NLogUtil.d(" getChargeState " + gatt);
        if (gatt == null) {
            return;
        }
        String command = NConvertUtil.realString2HexString("@WLSQCS");
        final String hexString = NBluetoothUtil.getWriteDataPacket(command);
        writeBluetoothData(hexString);
    }

    /**
     * Text commands are converted to hex before framing; a command that NBluetoothUtil.isHexString
     * accepts is framed unchanged, so a text command made only of hex digits is sent without
     * conversion.
     */
    public boolean writeCommand(String command) {
        final BluetoothGatt gatt = mBluetoothGatt;
        NLogUtil.d(" gatt " + gatt);
        if (gatt == null) {
            return false;
        }

        String hexCommand;
        if (!NBluetoothUtil.isHexString(command)) {
            String command_real = command;
            hexCommand = NConvertUtil.realString2HexString(command_real);
        } else {
            hexCommand = command;
        }
        String finalCommand = NBluetoothUtil.getWriteDataPacket(hexCommand);

        return writeBluetoothData(finalCommand);
    }

    /**
     * The gatt argument is only checked for null; the write goes through
     * writeBluetoothData(String) and therefore through mBluetoothGatt.
     */
    public boolean writeCommand(String command, BluetoothGatt gatt) {
        NLogUtil.d(" gatt " + gatt);
        if (gatt == null) {
            return false;
        }
        String hexCommand;
        if (!NBluetoothUtil.isHexString(command)) {
            String command_real = command;
            hexCommand = NConvertUtil.realString2HexString(command_real);
        } else {
            hexCommand = command;
        }
        String finalCommand = NBluetoothUtil.getWriteDataPacket(hexCommand);
        return writeBluetoothData(finalCommand);
    }

    /**
     * Asks for three values in one command; the reply is gathered by the config-packet branches of
     * onCharacteristicChanged and broadcast as "VERSION" once all three tokens are in the builder.
     */
    public void getCPUandBLEVersion() {
        final BluetoothGatt gatt = mBluetoothGatt;
        NLogUtil.d(" getChargeState " + gatt);
        if (gatt == null) {
            return;
        }
        String command = "@QRYPDN;QRYFWV;QRYBFW";
        String hexCommand = NConvertUtil.realString2HexString(command);
        String finalCommand = NBluetoothUtil.getWriteDataPacket(hexCommand);
        writeBluetoothData(finalCommand);
    }

    private Handler mHandler;
    /**
     * Limits the timeout reconnect to one try per connection: set by the reconnect runnable and
     * cleared on the next successful connect; volatile because the binder and main threads both
     * use it.
     */
    private volatile boolean hasTryReconnect = false;
    private final Runnable queryLogRunnable = new Runnable() {
        @Override
        public void run() {
            innerQueryDeviceLog();
        }
    };

    private void innerQueryDeviceLog() {
        NLogUtil.i("innerQueryDeviceLog start");
        if (!checkParamValid()) {
            return;
        }
        String command = "@QRYLOG";
        String hexCommand = NConvertUtil.realString2HexString(command);
        String finalCommand = NBluetoothUtil.getWriteDataPacket(hexCommand);
        writeBluetoothData(finalCommand);
    }

    /**
     * True only while a GATT handle is stored; the handle may already be closed.
     */
    private boolean checkParamValid() {
        final BluetoothGatt gatt;
        boolean valid = true;
        gatt = mBluetoothGatt;
        valid = gatt != null;
        NLogUtil.d("checkParamValid gatt==null ? " + (gatt == null ? true : false));
        return valid;
    }

    /**
     * Set by a config start packet until its end packet arrives; middle packets are appended to
     * configPackageBuilder only while it is true.
     */
    volatile boolean isGetConfigPackage = false;
    StringBuilder configPackageBuilder = new StringBuilder();

    /**
     * Starts a new SetDeviceConfigThread on each call and returns at once; completion is signalled
     * by the SET_XML_END broadcast.
     */
    public void setXML(String filePath) {
        SetDeviceConfigThread mSetDeviceConfigThread = new SetDeviceConfigThread(filePath);
        mSetDeviceConfigThread.start();
    }

    public void findDevice() {
        final BluetoothGatt gatt = mBluetoothGatt;
        NLogUtil.d(" getChargeState " + gatt);
        if (gatt == null) {
            return;
        }
        String find_command = Command.find_command;
        String hexCommand = NConvertUtil.realString2HexString(find_command);
        String finalCommand = NBluetoothUtil.getWriteDataPacket(hexCommand);
        writeBluetoothData(finalCommand);
    }

    public void beep(int frequency, int milliseconds, int volume) {
        final BluetoothGatt gatt = mBluetoothGatt;
        NLogUtil.d(" getChargeState " + gatt);
        if (gatt == null) {
            return;
        }
        // For example beep(2700, 100, 5) builds "#BEEPON2700F100T5V".
        String beep_command = "#BEEPON" + frequency + "F" + milliseconds + "T" + volume + "V";
        NLogUtil.d(" command = " + beep_command);
        String hexCommand = NConvertUtil.realString2HexString(beep_command);
        String finalCommand = NBluetoothUtil.getWriteDataPacket(hexCommand);
        writeBluetoothData(finalCommand);
    }

    public void vibrate(long milliseconds) {
        final BluetoothGatt gatt = mBluetoothGatt;
        NLogUtil.d(" getChargeState " + gatt);
        if (gatt == null) {
            return;
        }
        String vibrate_command = NlsCmdProtocolHelper.generateVibrateCmd(milliseconds);
        NLogUtil.d(" command = " + vibrate_command);
        String hexCommand = NConvertUtil.realString2HexString(vibrate_command);
        String finalCommand = NBluetoothUtil.getWriteDataPacket(hexCommand);
        writeBluetoothData(finalCommand);
    }

    public void beepAndVibrate(int frequency, long milliseconds, int volume, long vibrateMilliseconds) {
        NLogUtil.i("beep frequency: " + frequency
                + ", milliseconds: " + milliseconds
                + ", volume: " + volume
                + ", vibrate milliseconds: " + vibrateMilliseconds);
        final BluetoothGatt gatt = mBluetoothGatt;
        NLogUtil.d(" getChargeState " + gatt);
        if (gatt == null) {
            return;
        }
        String beep_command = NlsCmdProtocolHelper.generateBeepAndVibrateCmd(frequency, milliseconds, volume, vibrateMilliseconds);
        NLogUtil.d(" command = " + beep_command);
        String hexCommand = NConvertUtil.realString2HexString(beep_command);
        String finalCommand = NBluetoothUtil.getWriteDataPacket(hexCommand);
        writeBluetoothData(finalCommand);
    }


    /**
     * Frames of 18 hex digits or fewer are ignored. 5DCC frames return true so the caller hands
     * them to sendScanResult; 5DCF frames pass their payload to handleCharacteristicRead, 5DDF
     * frames to handleChargeStateChange, and any other frame goes to specialHandle. Only 5DCC
     * yields true.
     */
    public boolean sendResponsePacket(BluetoothGatt gatt, String stringValue) {
        if (null != stringValue && stringValue.length() > 18) {
            if (stringValue.startsWith("5DCC")) {
                return true;
            } else if (stringValue.startsWith("5DCF")) {
                String data = NBluetoothUtil.subHexString(stringValue, 14, 4);
                handleCharacteristicRead(data);
            } else if (stringValue.startsWith("5DDF")) {
                String data = NBluetoothUtil.subHexString(stringValue, 14, 4);
                handleChargeStateChange(data);
            } else {
                specialHandle(gatt, stringValue);
            }
        }
        return false;
    }

    /**
     * A 30-digit 5DCE frame is answered at once on the same GATT with 5DCE, 00, digits 6-14 of the
     * frame, 02 and F1D1; 5DCE0101060006 followed by 16 more digits yields 5DCE000106000602F1D1.
     * Digits 14-26 are kept in mCurrentUnboundAddress.
     */
    private void specialHandle(BluetoothGatt gatt, String stringValue) {
        if (stringValue.startsWith("5DCE") && stringValue.length() == 30) {
            NLogUtil.d(" command handle");
            String jniCommandHex = stringValue.substring(6, 14);
            String command = String.format("%s00%s%s%s", "5DCE"
                    , jniCommandHex
                    , "02"
                    , "F1D1");
            writeBluetoothData(gatt, command);
            mCurrentUnboundAddress = stringValue.substring(14, 26);
        }

    }


    /**
     * Marks the last batch of SetDeviceConfigThread so the acknowledgement handler broadcasts
     * SET_XML_END; that handler clears it again.
     */
    private boolean setCommandEnd = false;

    /**
     * Sends a device configuration as batched commands: entries of StrUtil.getCommand(filePath)
     * are split on ";;", those containing INTERF or WLSCLP are skipped, and the rest are joined
     * with ";" behind "@". Each full batch is written and the thread waits for its
     * acknowledgement; the last partial batch is written without waiting, and its acknowledgement
     * ends the run.
     */
    private class SetDeviceConfigThread extends Thread {
        private final String filePath;

        public SetDeviceConfigThread(String filePath) {
            this.filePath = filePath;
        }

        /**
         * Returns 0 without waiting for NOACK, 0 when the reply polled within timeout equals
         * string exactly, and -4 on a timeout or any other reply.
         */
        private int readData(String string, int timeout) {
            if (string.equals("NOACK")) {
                NLogUtil.i(" readbuf noack  return direct");
                return 0;
            }

            String receData = GetRevData(timeout);
            String retStr = receData;
            if (null != receData) {
                if (receData.equals(string)) {
                    return 0;
                } else {
                    NLogUtil.d(receData);
                }
            }
            NLogUtil.i(" readbuf : [" + (null != retStr) + "]");
            return -4;
        }

        @Override
        public void run() {
            final BluetoothGatt gatt = mBluetoothGatt;
            if (gatt == null) {
                return;
            }
            String command = StrUtil.getCommand(filePath);
            NLogUtil.e("command=" + command);
            String array[] = command.split(";;");
            String commandStr = "";
            int commandCount = 0;
            // commandCount is tested before it is incremented, so the first batch holds six
            // entries and each later one five; with eleven kept entries, batches go out after
            // entries 6 and 11 and nothing is left over.
            for (int i = 0; i < array.length; i++) {
                if (array[i].contains("INTERF") || array[i].contains("WLSCLP")) {

                } else {
                    commandStr += array[i] + ";";
                    if (commandCount == 5) {
                        String subCommand = "@" + commandStr.substring(0, commandStr.length() - 1);
                        NLogUtil.d("subCommand=" + subCommand);
                        String dataPacket = NBluetoothUtil.getWriteDataPacket(NConvertUtil.realString2HexString(subCommand));
                        NLogUtil.d("dataPacket=" + dataPacket);
                        // canSetXML is cleared before the write so an acknowledgement that arrives
                        // quickly is not missed; the loop then checks it every 10 ms.
                        canSetXML =false;
                        writeBluetoothData(dataPacket);
                        while (!canSetXML) {
                            SystemClock.sleep(10);
                        }
                        commandStr = "";
                        commandCount = 0;
                    }
                    commandCount++;
                }
            }
            NLogUtil.d("commandEnd=");
            // The final batch sets setCommandEnd before writing so the acknowledgement handler
            // sends SET_XML_END, and the thread ends without waiting; with no leftover entries,
            // SET_XML_END is sent here directly.
            if (!commandStr.equals("")) {
                String subCommand = "@" + commandStr.substring(0, commandStr.length() - 1);
                NLogUtil.d("subCommand=" + subCommand);
                String dataPacket = NBluetoothUtil.getWriteDataPacket(NConvertUtil.realString2HexString(subCommand));
                NLogUtil.d("dataPacket=" + dataPacket);
                canSetXML =false;

                setCommandEnd = true;
                writeBluetoothData(dataPacket);

            } else {
                broadcastUpdate(SET_XML_END, "");

                canSetXML =true;

                setCommandEnd = false;
            }
        }

    }

    /**
     * Writes to the given GATT's UART RX characteristic without reading or changing
     * mUartGattService, so specialHandle can answer on the GATT that sent the frame; local
     * notification is switched on for the RX characteristic here.
     */
    public boolean writeBluetoothData(BluetoothGatt gatt, String value) {
        if (gatt == null || value == null) return false;

        BluetoothGattCharacteristic writeCharact = null;
        BluetoothGattService uartGattService = gatt.getService(UuidManager.getUartServiceUuid());
        if (uartGattService == null) {
            return false;
        }

        writeCharact = uartGattService.getCharacteristic(UuidManager.getUartRxCharacteristicUuid());
        if (writeCharact == null) {
            return false;
        }

        gatt.setCharacteristicNotification(writeCharact, true);
        writeCharact.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        byte[] bytes = NConvertUtil.hexString2Bytes(value);
        writeCharact.setValue(bytes);

        return gatt.writeCharacteristic(writeCharact);
    }

    /**
     * Only a two-digit state is reported: exactly "31" gives charge status 1 and any other pair
     * gives 0; null or other lengths send nothing.
     */
    public void handleChargeStateChange(String newState) {
        NLogUtil.i("handleChargeStateChange: " + newState);
        if (newState != null) {
            if (newState.length() == 2) {
                final boolean chargingStatusFlag = newState.equals("31");
                int chargeStatus = chargingStatusFlag ? 1 : 0;
                NBluetoothUtil.sendBatteryChargeStateInfo(mContext, chargeStatus);
            }
        }
    }

    private void sendUpdateCommand() {
        final BluetoothGatt gatt = mBluetoothGatt;
        NLogUtil.d(" getChargeState " + gatt);
        if (gatt == null) {
            return;
        }
        String command = "@WLSOTA";
        String hexCommand = NConvertUtil.realString2HexString(command);
        String finalCommand = NBluetoothUtil.getWriteDataPacket(hexCommand);
        writeBluetoothData(finalCommand);
    }

    public void handleCharacteristicRead(String newState) {
        NLogUtil.i("handleCharacteristicRead: " + newState);
    }

    /**
     * writefilesize grows by each attempted chunk in write(), sent or not; filesize is only
     * logged.
     */
    private long filesize, writefilesize;

    /**
     * Returns the length in bytes, or 0 when the path is missing or not a regular file.
     */
    private Long getFileSize(String filename) {
        File file;
        Long sizetemp = (long) 0;
        file = new File(filename);
        if (file.exists() && file.isFile()) {
            sizetemp = file.length();
        } else {
            System.out.print("\nfile doesn't exist or is not a file\n");
        }
        return sizetemp;
    }

    /**
     * Clears both reply fields, sends dat through write() and waits up to 2000 ms for mRevData;
     * while the reply is "21" the whole payload is sent again. A timeout leaves respData null, so
     * the equals call throws and the catch returns "-1", the same as for a write error.
     */
    public String SendDataAndReceive(byte[] dat) {
        mRevData = null;
        mRevDataByte = null;
        String respData = null;
        try {
            String logInfo = dat.length < 50 ? HexDump.dumpHexString(dat) : dat.length + "";
            NLogUtil.i(" to write: [" + logInfo + "]");
            do {
                write(dat, 50);
                respData = GetRevData(2000);
            } while (respData.equals("21"));
        } catch (Exception exc) {
            exc.printStackTrace();
            String logInfo = dat.length < 50 ? HexDump.dumpHexString(dat) : dat.length + "";
            NLogUtil.e(" to write: Exception[" + logInfo + "]");
            respData = "-1";
        }
        return respData;
    }

    /**
     * Staging buffer of DEFAULT_WRITE_BUFFER_SIZE bytes shared by write() calls; mWriteBufferLock
     * keeps two callers from filling it at once.
     */
    protected byte[] mWriteBuffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];
    protected final Object mWriteBufferLock = new Object();


    /**
     * Sends src in chunks of at most 235 bytes, each as UPDATE_HEAD plus the chunk in hex through
     * writeCommand, so 500 bytes go out as 235, 235 and 30. A chunk whose write is not started is
     * retried without advancing offset; count starts at 50 and drops on each such failure across
     * the whole call, so after 51 failures the loop stops and the number of bytes sent so far is
     * returned.
     */
    public int write(byte[] src, int timeoutMillis) throws IOException {
        NLogUtil.i("srcLen: " + src.length + " write: " + HexDump.toHexString(src));
        int offset = 0;
        int count = 50;
        while (offset < src.length && count >= 0) {
            final int writeLength;
            final int amtWritten;
            int amtSent = 0;
            synchronized (mWriteBufferLock) {
                final byte[] writeBuffer;
                writeLength = Math.min(src.length - offset, mWriteBuffer.length);
                // A source that fits the buffer and starts at offset 0 is sent directly without
                // being copied.
                boolean cond = offset != 0 || src.length > mWriteBuffer.length;
                if (!cond) {
                    writeBuffer = src;
                } else {
                    System.arraycopy(src, offset, mWriteBuffer, 0, writeLength);
                    writeBuffer = mWriteBuffer;
                }
                try {
                    String dat = UPDATE_HEAD + (HexDump.toHexString(writeBuffer, 0, writeLength));
                    boolean bRet = writeCommand(dat);
                    if (bRet) {
                        amtSent = writeLength;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                amtWritten = amtSent;
            }
            writefilesize += writeLength;
            NLogUtil.d("Wrote amt=" + amtSent + " attempted=" + writeLength + " count: " + count +
                    " writefilesize: " + writefilesize + " filesize: " + filesize);

            offset += amtWritten;
            if (amtWritten == 0) {
                count--;
            }

        }
        return offset;
    }

    /**
     * Chunk size in bytes for write() and the size of mWriteBuffer.
     */
    public static final int DEFAULT_WRITE_BUFFER_SIZE = 235;

    /**
     * Polls mRevData every 10 ms until it is non-null or the timeout ends; timeouts under 100 ms
     * are raised to 100, so a call with 50 polls at most 10 times. It sleeps at least once, counts
     * only sleep time, and returns null on timeout without clearing mRevData.
     */
    private String GetRevData(int timeout) {
        String str = null;
        int totalTime = 0;
        NLogUtil.d(" GetRevData:   start ... " + timeout);
        if (timeout < 100) {
            timeout = 100;
        }
        do {
            SystemClock.sleep(10);
            totalTime += 10;
        } while (totalTime < timeout && mRevData == null);

        str = mRevData;
        if (str != null) {
            NLogUtil.d(" GetRevData:  " + str + "  use time:  " + totalTime);
        } else {
            NLogUtil.d(" GetRevData:  timeout ");

        }
        return str;
    }

    /**
     * Same polling as GetRevData but on mRevDataByte, which only the "sf" 5DCC path fills.
     */
    private byte[] GetRevDataByte(int timeout) {
        byte[] str = null;
        int totalTime = 0;
        NLogUtil.d(" GetRevData:   start ... " + timeout);
        if (timeout < 100) {
            timeout = 100;
        }
        do {
            SystemClock.sleep(10);
            totalTime += 10;
        } while (totalTime < timeout && mRevDataByte == null);

        str = mRevDataByte;
        if (str != null) {
            NLogUtil.d(" GetRevData:  " + str + "  use time:  " + totalTime);
        } else {
            NLogUtil.d(" GetRevData:  timeout ");

        }
        return str;
    }

    /**
     * The message is logged through NLogUtil in every case after the optional file write; an
     * IOException is printed and does not stop the logging.
     */
    private void ShowMsg(Object info) {
        // On elmeno builds, while savelog is set, each message is appended to Download/log.txt on
        // external storage. The file is opened and closed on every call.
        if (savelog && StrUtil.MANUFACTURER.equals("elmeno")) {
            FileWriter writer;
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                writer = new FileWriter(Environment.getExternalStorageDirectory() + "/Download/log.txt", true);
                writer.write(format.format(new Date()) + "  " + info.toString() + "\n");
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        NLogUtil.d(info.toString());
    }


    /**
     * Reports isConnect, which is true from the moment connect() starts an attempt, not only once
     * the link is up.
     */
    public boolean getStatus() {
        return isConnect;
    }


}
