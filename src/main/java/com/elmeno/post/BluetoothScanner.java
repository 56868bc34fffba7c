/*
 * Connects to and controls a Bluetooth LE scanner peripheral. It binds BluetoothLeService, turns
 * the service's broadcasts into ScannerListener callbacks and public re-broadcasts, and drives
 * pairing and the GATT connection. A connection can start two ways. startScannerConnect scans for
 * an advertisement that carries a freshly generated MAC, which is also encoded in the returned
 * setup bitmap. connectBle targets a known address on a worker thread and arms a 20-second
 * timeout. Both paths either create a bond, whose outcome BleStatusChangeReceiver finishes, or
 * connect GATT directly. The receivers, timeout handler and saved address are static and so shared
 * by all instances, and commands do nothing until startService has bound the service.
 */
package com.elmeno.post;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.SystemClock;

import com.elmeno.badgeservice.BmpUtils;
import com.elmeno.ble.BluetoothLeService;
import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.ScannerListener;
import com.elmeno.ble.StrUtil;
import com.elmeno.ble.common.NlsBleConfig;
import com.elmeno.ble.thread.NThreadPool;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NConvertUtil;
import com.elmeno.ble.util.NHidConnectUtil;
import com.elmeno.ble.util.NLogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

/**
 * Lint's missing-permission warnings are silenced for the whole class, so callers must already
 * hold the Bluetooth permissions the adapter calls below need.
 */
@SuppressLint("MissingPermission")
public class BluetoothScanner {

    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private String TAG = "BluetoothScanner";
    private Context mContext;
    /**
     * Set from the bonding setting before each bond or connect attempt. When a bond drops to
     * BOND_NONE while this is true, BleStatusChangeReceiver clears it and retries createBond once.
     * It is volatile because worker threads write it and the receiver reads it.
     */
    volatile boolean canBond = false;
    /**
     * Gates only the per-advertisement log line in handleLeScanResult; being static, it affects
     * every instance.
     */
    public static boolean DEBUG_SCAN = true;

    /**
     * Random MAC generated by startScannerConnect. handleLeScanResult compares the 12 characters
     * it extracts from each advertisement against this value with the colons removed.
     */
    private String mac = "";

    private IntentFilter filter = null;

    boolean unbond = false;
    /**
     * Action keys passed as the first argument of ScannerListener.onScannerAction. The second
     * argument carries the payload, for example the parsed version text for GET_VERSION or "0"/"1"
     * for SERVICE_STATE.
     */
    public static final String GET_VERSION = "GET_VERSION";
    public static final String SCAN_DATA = "SCAN_DATA";
    public static final String BatteryLevel = "BatteryLevel";
    public static final String BEEP_ON = "BEEP_ON";
    public static final String DEVICE_BONDED = "DEVICE_BONDED";
    public static final String SERVICE_STATE = "SERVICE_STATE";

    /**
     * Listener keys for firmware-update events. Starting, completed and aborted also produce an
     * UPDATE_STATE_CHANGED broadcast with state 4, 6 or 7 respectively.
     */
    public final static String ACTION_UPDATE_STARTING = "ACTION_UPDATE_STARTING";
    public final static String ACTION_UPDATE_COMPLETED = "ACTION_UPDATE_COMPLETED";
    public final static String ACTION_UPDATE_ABORTED = "ACTION_UPDATE_ABORTED";
    public final static String ACTION_UPDATE_PROGRESSCHANGED = "ACTION_UPDATE_PROGRESSCHANGED";
    public final static String ACTION_UPDATE_ERROR = "ACTION_UPDATE_ERROR";
    
    /**
     * Also listener keys. SET_XML_END reports that a config write finished, and
     * ACTION_UPDATE_RESULT forwards the cpuota_result payload.
     */
    public final static String SET_XML_END = "SET_XML_END";
    public final static String ACTION_UPDATE_RESULT = "ACTION_UPDATE_RESULT";


    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. Every command method checks
     * it for null and does nothing, or returns its failure value, until binding has completed.
     */
    private BluetoothLeService mBluetoothLeService = null;
    /**
     * Set true on GATT connect or on an adapter-connected broadcast, and false on GATT disconnect.
     * dealConnTimeout reads it to decide whether a timeout should be reported.
     */
    private volatile boolean mConnected = false;
    /**
     * Registered by the first constructor that finds it null, and unregistered and nulled by
     * destroy. It is an inner-class instance, so bond events act on the fields of the scanner that
     * created it, not on later instances.
     */
    private static BleStatusChangeReceiver mReceiver;
    /**
     * Created and registered by init only while null, and unregistered and nulled by stopService.
     * Because it is static, a repeated init does not register it twice.
     */
    private volatile static GattUpdateReceiver mGattUpdateReceiver;
    private static SharedPreferences.Editor editor;
    private static SharedPreferences sharedPreferences;

    /**
     * Loaded from the persisted MAC in init and replaced when a bond completes. onServiceConnected
     * uses it to decide whether to reconnect automatically.
     */
    private static String mDeviceAddress;
    /**
     * Lets stopService run its unbind and unregister only after init has run.
     */
    private boolean isInit = false;
    private ScannerListener mScannerListener;
    /**
     * Created only on API 25 and lower. Elsewhere it stays null, which skips the HID connect in
     * the bond handler.
     */
    private NHidConnectUtil mHidConnectUtil;

    /**
     * Each advertisement is handed to a dedicated executor, so the parsing, sleeps and bond work
     * in handleLeScanResult run off the Bluetooth callback thread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    NThreadPool.getInstance().getLeScanExecutor().execute(new Runnable() {
                        @Override
                        public void run () {
                            handleLeScanResult(scanRecord, device);
                        }
                    });
                }
            };

    /**
     * Action names collected by bleIntentFilter for clients that register their own receivers.
     */
    public static String deviceConnected = "com.elmeno.ble.connected";
    public static String deviceDisconnected = "com.elmeno.ble.disconnected";
    public static String deviceBonded = "com.elmeno.ble.bonded";
    public static String deviceBonding = "com.elmeno.ble.bonding";
    public static String deviceBondnone = "com.elmeno.ble.bondnone";

    /**
     * Always returns true. Binding is asynchronous, so the service may still be null when this
     * returns.
     */
    public boolean startService() {
        NLogUtil.d("startService");
        init();
        return true;
    }

    /**
     * Installs the bonding configuration, loads the saved MAC, registers the GATT receiver once,
     * and starts binding. The return value is whatever mBluetoothLeService holds at that moment;
     * on a first call it is null, because onServiceConnected runs later. Any exception is printed
     * and swallowed.
     */
    private BluetoothLeService init() {
        try {
            // Bonding is configured as not required. syncConnectBle and handleLeScanResult read
            // isBleConnNeedBond() to choose between createBond and a direct GATT connect.
            NlsBleConfig config = new NlsBleConfig.Builder().setBleConnNeedBond(false).build();
            NlsBleManager.getInstance().setConfig(config);

            isInit = true;
            mDeviceAddress = BluetoothLeService.getConnectedMac(mContext);
            NLogUtil.d("getConnectedmac="+mDeviceAddress);
            if (mGattUpdateReceiver == null) {
                NLogUtil.d("registerReceiver mGattUpdateReceiver");
                mGattUpdateReceiver = new GattUpdateReceiver();
                // From API 33 the flag form keeps other apps from delivering to this receiver.
                // Older versions instead require senders to hold a permission named after this
                // package.
                if (Build.VERSION.SDK_INT >= 33) {
                    mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                            mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                }
            }
            final Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
            // BIND_AUTO_CREATE starts the service if it is not running; mServiceConnection
            // receives the binder.
            mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBluetoothLeService;
    }

    /**
     * Returns false if init has not run. Otherwise it cancels any pending timeout, unbinds, and
     * unregisters the GATT receiver. The bond receiver stays registered until destroy.
     */
    public boolean stopService() {
        NLogUtil.i("stopService");
        if (!isInit) {
            NLogUtil.e("service no init!");
            return false;
        }
        isInit = false;
        // Dropping every pending callback keeps a 20-second connect timeout from firing after the
        // service is stopped.
        mCheckTimeoutHandler.removeCallbacksAndMessages(null);
        mContext.unbindService(mServiceConnection);
        if (mGattUpdateReceiver != null) {
            try {
                mContext.unregisterReceiver(mGattUpdateReceiver);
            } catch (Exception e) {
                NLogUtil.e(e.getMessage());
            }finally {
                // Clearing the field in finally means the next init registers a fresh receiver
                // even if unregistering threw.
                mGattUpdateReceiver = null;
            }
        }
        return true;
    }

    /**
     * Handles system ACL, adapter-state and bond-state broadcasts. Only bond changes do real work;
     * ACL events are just logged, and adapter-state events reach only the first log line.
     */
    private class BleStatusChangeReceiver extends BroadcastReceiver {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            NLogUtil.d("onReceive = " + intent.getAction());
            try {
                // Checked with instanceof, so a missing or foreign extra leaves device null
                // instead of throwing.
                Object object = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothDevice device = null;
                if (object instanceof BluetoothDevice)
                    device = (BluetoothDevice) object;

                if (intent.getAction().equals(
                        BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    BluetoothDevice bonddevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    int preBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                    NLogUtil.d("preBondState = " + preBondState + ", bondState = " + bondState);
                    // The branch is chosen from the device's current bond state. The two extras
                    // read above are only logged, and preBondState is used only to pick the log
                    // message.
                    switch (bonddevice.getBondState()) {
                        case BluetoothDevice.BOND_BONDING:
                            NLogUtil.e("配对中");
                            // Each branch re-broadcasts BOND_STATE_CHANGED with an NlsBleDevice,
                            // so clients see bonding, bonded and none alike.
                            sendBondStateChangedBroadcast(mContext, bonddevice);
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            NLogUtil.e("配对成功");
                            // Once bonded, the LE scan started by startScannerConnect is stopped,
                            // and the address is saved before the GATT connect below.
                            bluetoothAdapter.stopLeScan(mLeScanCallback);
                            
                            setConnectedmac(bonddevice.getAddress(),mContext);
                            BluetoothLeService.connectFromScan = true;
                            // On API 25 and lower the device is also connected as HID. A device
                            // already reporting BOND_NONE is paired first.
                            if (mHidConnectUtil != null && null != device) {
                                if (device.getBondState() == BluetoothDevice.BOND_BONDED)
                                    mHidConnectUtil.connect(device);
                                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                                    mHidConnectUtil.pair(device);
                                    mHidConnectUtil.connect(device);
                                }
                            }
                            NLogUtil.d("getBonddevice.getAddress()=" + bonddevice.getAddress());
                            NLogUtil.d("DEVICE_NAME=" + bonddevice.getName());
                            mDeviceAddress = bonddevice.getAddress();
                            NLogUtil.d("mDeviceAddress=" + mDeviceAddress);
                            if (null != mScannerListener) {
                                mScannerListener.onScannerAction(DEVICE_BONDED, bonddevice.getAddress());
                            }
                            sendBondStateChangedBroadcast(mContext, bonddevice);
                            if (null != mBluetoothLeService) {
                                // Connects GATT to the bonded address. If the service is not bound
                                // yet, this is only logged and no connection is attempted.
                                mBluetoothLeService.connect(bonddevice.getAddress());
                            } else {
                                NLogUtil.e("mBluetoothLeService = null");
                            }
                            break;
                        case BluetoothDevice.BOND_NONE:
                            String log = "取消配对";
                            // A drop to BOND_NONE straight from BONDING is logged with a different
                            // message than a removal; the handling is otherwise the same.
                            if (preBondState == BluetoothDevice.BOND_BONDING) {
                                log = "配对失败";
                            }
                            NLogUtil.e(log);
                            sendBondStateChangedBroadcast(mContext, bonddevice);
                            // This is a one-shot retry. canBond is cleared before createBond, so a
                            // second failure ends here. The retry uses the device from
                            // EXTRA_DEVICE.
                            if (canBond) {
                                canBond = false;
                                if (null != device) {
                                    device.createBond();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (intent.getAction().equals(
                        BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    NLogUtil.e("ACTION_ACL_DISCONNECTED");
                }
                if (intent.getAction().equals(
                        BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    NLogUtil.e("ACTION_ACL_CONNECTED");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a filter for the five public action strings, for clients to register with; nothing
     * here registers it.
     */
    public IntentFilter bleIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(deviceBonded);
        filter.addAction(deviceBonding);
        filter.addAction(deviceBondnone);
        filter.addAction(deviceConnected);
        filter.addAction(deviceDisconnected);
        return filter;
    }

    // Unbonds the first bonded LE device that is a peripheral or uncategorized badge
    private void unboundBoundedBadge() {
        // Called only from startScannerConnect on API 27 and 22. Devices of any other type or
        // major class stay bonded.
        NLogUtil.d("unboundBoundedBadge2");
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter
                    .getBondedDevices();
            for (BluetoothDevice bd : pairedDevices) {
                if ((bd.getType() == BluetoothDevice.DEVICE_TYPE_LE)
                        && (bd.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL || bd
                        .getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED)) {
                    NLogUtil.d("Unbound [ " + bd.getName() + " "
                            + bd.getAddress() + " ]");
                    NBluetoothUtil.unboundDevice(bd);
                    unbond = true;
                    break;
                }
            }
        }
    }

    /**
     * Always returns 0; it only asks the service to read the battery. A level the service reports
     * comes back through the battery_level_data broadcast as the BatteryLevel listener action and
     * a BATTERY_LEVEL broadcast.
     */
    public int getBatteryLevel(){
        try {
            NLogUtil.d("getBatteryLevel mBluetoothLeService == null ? " + (mBluetoothLeService == null));
            if (mBluetoothLeService != null) {
                mBluetoothLeService.readBluetoothBattery();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Decides auto-connect when the service binds. It returns false if the service is already
     * connected. It returns true only when the adapter reports STATE_CONNECTED and the bonded
     * device with this address reports itself connected. Both checks use reflection on non-public
     * methods, and any reflection failure returns false. The parameter shadows the field of the
     * same name.
     */
    private boolean isNeedConnectLastBle(String mac) {
        if (BluetoothLeService.isConnect) {
            return false;
        }
        // 判断是否已连接
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            method.setAccessible(true);
            int state = (int) method.invoke(bluetoothAdapter);

            if (state == BluetoothAdapter.STATE_CONNECTED) {
                NLogUtil.i("BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                NLogUtil.i("devices:" + devices.size());
                for (BluetoothDevice device1 : devices) {

                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device1);
                    if (isConnected) {
                        NLogUtil.i("connected:" + device1.getAddress());      //就是已经连接的
                        if (mac.equals(device1.getAddress())) {
                            NLogUtil.d("启动前蓝牙已连接，此时自动连接gatt");
                            return true;
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes the parameters unchanged to the service. It does nothing without a bound service, and
     * exceptions are printed, not rethrown.
     */
    public void beep(int frequency, int milliseconds, int volume){
        NLogUtil.d("beep freq = " + frequency + ",time = " + milliseconds + ",volume = " + volume);

        try {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.beep(frequency,milliseconds,volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void vibrate(long time){
        NLogUtil.i("vibrate milliseconds: " + time);
        try {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.vibrate(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void beepAndVibrate(int frequency, long duration, int volume, long vibrateMilliseconds){
        NLogUtil.i("beep frequency: " + frequency + ", milliseconds: " + duration + ", volume: " + volume + ", vibrate milliseconds: " + vibrateMilliseconds);
        try {
            if (mBluetoothLeService != null){
                mBluetoothLeService.beepAndVibrate(frequency, duration, volume, vibrateMilliseconds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the version, sleeps 300 ms on the caller's thread, then returns whatever the
     * version field holds. GattUpdateReceiver fills that field when scan data carrying the three
     * version markers arrives; otherwise the previous value, initially empty, is returned.
     */
    public String getVersion() {
        NLogUtil.d("getVersion");
        try {

            if (mBluetoothLeService != null) {
                mBluetoothLeService.getCPUandBLEVersion();
                getversion = true;
                Thread.sleep(300);
                NLogUtil.d("版本="+version);
                return version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private boolean getversion = false;
    /**
     * Last parsed version string, written by GattUpdateReceiver and read by getVersion.
     */
    private String version = "";

    /**
     * Convenience overload that reports error code 0.
     */
    private void sendConnectionStateChangedBroadcast(Context context,
                                                     BluetoothDevice device, int deviceState) {
        sendConnectionStateChangedBroadcast(context, device, deviceState, 0);
    }

    /**
     * This class uses state 0 for a disconnect or timeout and 2 once services are discovered;
     * dealConnTimeout passes error -1100. A null context or device is logged and nothing is sent,
     * so GATT broadcasts without EXTRA_DEVICE produce no state broadcast. errCode appears only in
     * the log line; the intent carries just the NlsBleDevice.
     */
    private void sendConnectionStateChangedBroadcast(Context context,
                                                     BluetoothDevice device, int deviceState, int errCode) {
        if (null == context || null == device) {
            NLogUtil.e("sendConnectionStateChangedBroadcast fail! param error" + ", context == null ? " +
                    (null == context) + ", device == null ? == " + (null == device));
            return;
        }
        NLogUtil.i("sendConnectionStateChangedBroadcast deviceName = " + device.getName() + "," +
                "connectState = " + deviceState + ", errCode = " + errCode);
        Intent itt = new Intent("com.elmeno.ble.action.CONNECTION_STATE_CHANGED");
        itt.putExtra("com.elmeno.ble.extra.DEVICE_INFO", new NlsBleDevice(device, deviceState));
        context.sendBroadcast(itt);
    }

    /**
     * Same null guard as the connection-state broadcast. The NlsBleDevice is built from the device
     * alone, without a state.
     */
    private void sendBondStateChangedBroadcast(Context context,
                                               BluetoothDevice device) {
        if (null == context || null == device) {
            NLogUtil.e("sendBondStateChangedBroadcast fail! param error");
            return;
        }
        NLogUtil.i("sendBondStateChangedBroadcast deviceName = " + device.getName());
        Intent itt = new Intent("com.elmeno.ble.action.BOND_STATE_CHANGED");
        itt.putExtra("com.elmeno.ble.extra.DEVICE_INFO", new NlsBleDevice(device));
        context.sendBroadcast(itt);
    }

    /**
     * Lists every action GattUpdateReceiver can see; a new branch there needs its action added
     * here as well.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.elmeno.scan_data");
        intentFilter.addAction("com.elmeno.cpuota_progress");
        intentFilter.addAction("com.elmeno.cpuota_result");
        intentFilter.addAction("com.elmeno.battery_level_data");
        intentFilter.addAction("com.elmeno.scan_data_hex");
        intentFilter.addAction("com.elmeno.get_xml");
        intentFilter.addAction("com.elmeno.set_xml_end");

        intentFilter.addAction("com.elmeno.bluetooth.le.ACTION_UPDATE_STARTING");
        intentFilter.addAction("com.elmeno.bluetooth.le.ACTION_UPDATE_COMPLETED");
        intentFilter.addAction("com.elmeno.bluetooth.le.ACTION_UPDATE_ABORTED");
        intentFilter.addAction("com.elmeno.bluetooth.le.ACTION_UPDATE_PROGRESSCHANGED");
        intentFilter.addAction("com.elmeno.bluetooth.le.ACTION_UPDATE_ERROR");
        intentFilter.addAction("com.elmeno.ble.action.BLUETOOTH_STATE_CHANGED");
        return intentFilter;
    }

    /**
     * The public form always closes the GATT; the private overload forwards the flag to the
     * service.
     */
    public void disconnect() {
         disconnect(true);
    }
    private void disconnect(boolean closeGatt) {
        NLogUtil.i("disconnect isClose = " + closeGatt);
        if (null != mBluetoothLeService){
            mBluetoothLeService.disconnect(closeGatt);
        }
    }

    /**
     * Acts only while the static bond receiver is non-null, so a second call does nothing. It
     * stops the service first, then unregisters the bond receiver and clears the field.
     */
    public void destroy() {
        if (null != mContext && null != mReceiver) {
            stopService();
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                NLogUtil.e(e.getMessage());
            }
            mReceiver = null;
        }
    }

    /**
     * Returns the strings "TRUE" or "FALSE". It gives "FALSE" when there is no service, the write
     * fails, or an exception is thrown.
     */
    public String transCommand(String cmd){
         try {
             if (mBluetoothLeService != null){
                 if (mBluetoothLeService.writeBluetoothData(cmd))
                     return "TRUE";
             }
         }catch (Exception e){
             e.printStackTrace();
         }
        return "FALSE";
    }

    /**
     * On API 27 and 22 it first unbonds an LE peripheral. It enables the adapter if needed, starts
     * an LE scan and classic discovery, then generates a new random MAC. It returns a setup bitmap
     * whose text carries that MAC and a random suffix, which handleLeScanResult later looks for in
     * advertisements.
     */
    public Bitmap startScannerConnect(){
        if ((Build.VERSION.SDK_INT == 27) || 
        (Build.VERSION.SDK_INT == 22)) {
            NLogUtil.i("unboundBoundedBadge1");
            unboundBoundedBadge();
        }
        if (mContext != null && bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {// For resolve -
                // BluetoothAdapter
                // not
                // enabled
                boolean enableStarted = bluetoothAdapter.enable();
                NLogUtil.i("bluetoothAdapter.enable="+enableStarted);
                boolean isEnable = false;
                // Runs only if enable() reported that it started. It polls every 100 ms with no
                // upper bound, blocking the caller until the adapter reports enabled.
                while (enableStarted && !isEnable) {
                    isEnable = bluetoothAdapter.isEnabled();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                bluetoothAdapter.startLeScan(mLeScanCallback); // start scan
                bluetoothAdapter.startDiscovery();
            } else {
                bluetoothAdapter.startLeScan(mLeScanCallback); // start scan
                bluetoothAdapter.startDiscovery();
            }
        }
        // Overwrites the field, so a setup code generated earlier no longer matches. If the MAC is
        // A1:B2:C3:D4:E5:F6, the text after the prefix starts "A1B2C3D4E5F6|", followed by
        // getStringRandom(4).
        mac = NBluetoothUtil.generateRandomMac();
        String mScreenStrss = mac.replaceAll(":","")+"|"+NBluetoothUtil.getStringRandom(4);
        Bitmap bitmap = BmpUtils.generateDmSetBitmap(("@SETUPE1;WLSSBI"+mScreenStrss));
        return bitmap;
    }

    /**
     * Stops only the LE scan; classic discovery from startDiscovery is not cancelled here.
     */
    public boolean stopScannerConnect(){
        bluetoothAdapter.stopLeScan(mLeScanCallback);
        return true;
    }

    /**
     * Returns true once the URL is handed to the service. Progress and the outcome arrive later
     * through the update broadcasts handled by GattUpdateReceiver.
     */
    public boolean startFirmwareUpgrade(String url){
        try {
            NLogUtil.d("startFirmwareUpgrade mBluetoothLeService=" +mBluetoothLeService);
            if(mBluetoothLeService!=null){
                mBluetoothLeService.startUpgrade(url);
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Forwards only URLs ending in ".xml". It returns true in every case, including no service,
     * another extension, or an exception. Completion arrives as set_xml_end and becomes
     * SET_XML_END.
     */
    public boolean UpgradeConfig(String url){
        if(url.endsWith(".xml")){
            try {
                if(mBluetoothLeService!=null){
                    mBluetoothLeService.setXML(url);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }

    public BluetoothLeService getBluetoothLeService() {
        return mBluetoothLeService;
    }

    /**
     * Turns the service's broadcasts into listener callbacks and public broadcasts. The listener
     * may be null, so each call to it is guarded.
     */
    private class GattUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Parcelable object = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothDevice device = null;
            if (object instanceof BluetoothDevice) {
                device = (BluetoothDevice) object;
            }

            if ("com.elmeno.ble.action.BLUETOOTH_STATE_CHANGED".equals(action)) {
                // When the service reports the adapter connected, GATT is connected to the address
                // in the "mac" extra.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                if (state == BluetoothAdapter.STATE_CONNECTED) {
                    mConnected = true;
                    NLogUtil.d("ACTION_BLUETOOTH_CONN_STATE_CHANGED --> STATE_CONNECTED");
                    String address = intent.getStringExtra("mac");
                    mBluetoothLeService.connect(address);
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
                NLogUtil.d("ACTION_GATT_CONNECTED");
                String address = intent.getStringExtra("mac");
                // Connect and disconnect both call cancelTimeout, which removes every pending
                // callback whatever the address.
                cancelTimeout(address);
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;

                String address = intent.getStringExtra("mac");
                cancelTimeout(address);
                NLogUtil.d("ACTION_GATT_DISCONNECTED");
                if(mScannerListener!=null){
                    // SERVICE_STATE is "0" after a disconnect and "1" after service discovery.
                    mScannerListener.onScannerAction(SERVICE_STATE,"0");}

                int status = intent.getIntExtra("com.elmeno.ble.extra.STATUS", -1);
                // The status extra defaults to -1 and becomes the error code, which only reaches
                // the log.
                sendConnectionStateChangedBroadcast(mContext, device, 0, status);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                NLogUtil.d("ACTION_GATT_SERVICES_DISCOVERED");
                if(mScannerListener!=null){
                    mScannerListener.onScannerAction(SERVICE_STATE,"1");
                }
                sendConnectionStateChangedBroadcast(mContext, device, 2);
            } else if ("com.elmeno.scan_data".equals(action)) {
                String mScreenStr = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                // A version reply is recognised by all three markers. For example,
                // "0000@QRYPDNABC;QRYFWV1.0;QRYBFWBT2.0" becomes "ABC1.0BT2.0" after the three
                // replacements.
                if (mScreenStr.contains("QRYPDN") &&
                        mScreenStr.contains("QRYFWV") && mScreenStr.contains("QRYBFW")) {
                    version = mScreenStr;
                    version = version.replaceAll("0000@QRYPDN", "");
                    version = version.replaceAll(";QRYFWV", "");
                    version = version.replaceAll(";QRYBFWBT", "BT");
                    if (null != mScannerListener) {
                        mScannerListener.onScannerAction(GET_VERSION, version);
                    }
                    sendExtraDataBroadcast("com.elmeno.ble.action.GET_VERSION", version);
                } else if(mScreenStr.contains("#BEEPON")){
                	 if(mScannerListener!=null){
                         mScannerListener.onScannerAction(BEEP_ON, "");}
                    sendExtraDataBroadcast("com.elmeno.ble.action.BEEP_ON", "");
                } else{
                    String calcStr = NConvertUtil.realString2HexString(mScreenStr);
                    // Payloads whose hex form starts and ends with these markers are treated as
                    // command responses and only logged. Everything else is passed on as scan
                    // data.
                    if (calcStr.startsWith("020130303030") && calcStr.endsWith("063B03")) {
                        NLogUtil.d("data is cmd received. data: " + mScreenStr);
                    } else {
                        if (null != mScannerListener) {
                            mScannerListener.onScannerAction(SCAN_DATA, mScreenStr);
                        }
                        sendExtraDataBroadcast("com.elmeno.ble.action.SCAN_DATA", mScreenStr);
                    }
                }
            } else if ("com.elmeno.battery_level_data".equals(action)) {
                // A missing extra gives null. The listener still receives it, but
                // sendExtraDataBroadcast then sends nothing.
                String batterylevel = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");

                NLogUtil.d("电量："+batterylevel);
                if(mScannerListener!=null){
                    mScannerListener.onScannerAction(BatteryLevel,batterylevel);}
                sendExtraDataBroadcast("com.elmeno.ble.action.BATTERY_LEVEL", batterylevel);
            } else if ("com.elmeno.cpuota_progress".equals(action)) {
                String cpuota_progress = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                if(mScannerListener!=null){
                    mScannerListener.onScannerAction(ACTION_UPDATE_PROGRESSCHANGED,cpuota_progress);}
                sendExtraDataBroadcast("com.elmeno.ble.action.UPDATE_PROGRESS_CHANGED", cpuota_progress);
            }else if ("com.elmeno.cpuota_result".equals(action)) {
                String cpuota_result = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                if(mScannerListener!=null) {
                    mScannerListener.onScannerAction(ACTION_UPDATE_RESULT, cpuota_result);
                }
            }else if ("com.elmeno.set_xml_end".equals(action)) {
                if(mScannerListener!=null){
                    mScannerListener.onScannerAction(SET_XML_END,null);}
                sendSetXmlEndBroadcast();
            }  else if ("com.elmeno.get_xml".equals(action)) {
                // Overwrites config.xml in the external Download folder, then asks the media
                // scanner to index it. IOException is printed and the broadcast is skipped.
                String xml = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                try {
                    NLogUtil.d(Environment.getExternalStorageDirectory() + "/Download/config.xml");
                    File confile = new File(Environment.getExternalStorageDirectory() + "/Download/config.xml");// 定义File类对象
                    if (!confile.exists()) {
                        confile.createNewFile();// 创建新文件
                    }
                    FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory() + "/Download/config.xml");
                    fw.write(xml);
                    fw.close();
                    Uri data = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Download/config.xml"));
                    @SuppressWarnings("deprecation")
                    Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
                    mContext.sendBroadcast(intent1);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_STARTING".equals(action)) {
                if(mScannerListener!=null){
                    mScannerListener.onScannerAction(ACTION_UPDATE_STARTING,null);}
                sendUpdateStateChangedBroadcast(4);
            }else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_COMPLETED".equals(action)) {
                if(mScannerListener!=null){
                    mScannerListener.onScannerAction(ACTION_UPDATE_COMPLETED,null);}
                sendUpdateStateChangedBroadcast(6);
            }else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_ABORTED".equals(action)) { 
                String abortedMsg = intent.getStringExtra("msg");
                if(mScannerListener!=null){
                    mScannerListener.onScannerAction(ACTION_UPDATE_ABORTED,abortedMsg);}
                sendUpdateStateChangedBroadcast(7);
            }else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_PROGRESSCHANGED".equals(action)) {
                // Percent defaults to 0 and is sent as text under the same listener key and
                // broadcast as cpuota_progress.
                int percent = intent.getIntExtra("percent", 0);

                if(mScannerListener!=null){
                    mScannerListener.onScannerAction(ACTION_UPDATE_PROGRESSCHANGED,String.valueOf(percent));}
                sendExtraDataBroadcast("com.elmeno.ble.action.UPDATE_PROGRESS_CHANGED", String.valueOf(percent));
            }else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_ERROR".equals(action)) {
                if(mScannerListener!=null){
                    mScannerListener.onScannerAction(ACTION_UPDATE_ERROR,null);}
            }
        }
    }

    private void sendSetXmlEndBroadcast() {
        if (null == mContext) {
            NLogUtil.e("sendSetXmlEndBroadcast fail! param error");
            return;
        }
        NLogUtil.i("sendSetXmlEndBroadcast");
        Intent itt = new Intent("com.elmeno.ble.action.SET_XML_END");
        mContext.sendBroadcast(itt);
    }

    /**
     * Callers pass 4, 6 or 7 for update starting, completed or aborted.
     */
    private void sendUpdateStateChangedBroadcast(int state) {
        if (null == mContext ) {
            NLogUtil.e("sendUpdateStateChangedBroadcast fail! param error");
            return;
        }
        NLogUtil.i("sendUpdateStateChangedBroadcast state = " + state);
        Intent itt = new Intent("com.elmeno.ble.action.UPDATE_STATE_CHANGED");
        itt.putExtra("com.elmeno.ble.extra.STATE", state);
        mContext.sendBroadcast(itt);
    }

    /**
     * Null data is logged and dropped, so no broadcast is sent without a payload.
     */
    private void sendExtraDataBroadcast(String action, String data) {
        if (null == mContext || null == data) {
            NLogUtil.e("sendExtraDataBroadcast fail! param error");
            return;
        }
        NLogUtil.i("sendExtraDataBroadcast action = " + action + ",data = " + data);
        Intent itt = new Intent(action);
        itt.putExtra("com.elmeno.ble.extra.DATA", data);
        mContext.sendBroadcast(itt);
    }

    /**
     * On bind it keeps the service even if initialize fails, which is only logged. It then
     * reconnects to the saved address when that address is non-empty and isNeedConnectLastBle
     * agrees.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            NLogUtil.d("onServiceConnected");
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            if (!mBluetoothLeService.initialize(mContext)) {
                NLogUtil.e("Unable to initialize Bluetooth");
            }
            NLogUtil.d("mDeviceAddress=" + mDeviceAddress);
            NLogUtil.d("mBluetoothLeService=" + mBluetoothLeService);
            // 自动连接
            if (mDeviceAddress != null && !mDeviceAddress.equals("") && 
            mBluetoothLeService != null && isNeedConnectLastBle(mDeviceAddress)) {
                NLogUtil.d("连接gatt");
                mBluetoothLeService.connect(mDeviceAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // After this, commands become no-ops again until a new bind.
            mBluetoothLeService = null;
        }
    };

    /**
     * Static, so every instance shares one timeout queue. Each constructor replaces it with a new
     * Handler.
     */
    private static Handler mCheckTimeoutHandler;

    public BluetoothScanner(Context context) {
        this(context, null);
    }

    /**
     * The application context is kept, so the receivers and service binding belong to the app
     * rather than the caller's component.
     */
    public BluetoothScanner(Context context, ScannerListener listener) {
        mContext = context.getApplicationContext();
        mScannerListener = listener;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (android.os.Build.VERSION.SDK_INT <= 25) {
            mHidConnectUtil = new NHidConnectUtil(context);
        }
        // Handler() binds to the current thread's Looper, so the constructor must run on a thread
        // that has one, such as the main thread.
        mCheckTimeoutHandler = new Handler();

        // Registered only if no earlier instance has done so; later instances rely on the existing
        // receiver.
        if (mReceiver == null) {
            filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mReceiver = new BleStatusChangeReceiver();
            try {
                mContext.registerReceiver(mReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The address is only logged. All pending callbacks are removed, which cancels whichever
     * connect timeout is waiting.
     */
    public void cancelTimeout(String mac) {
        NLogUtil.d("cancelTimeout mac = " + mac);
        mCheckTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reports a timeout only if GATT is still unconnected: connection state 0 with error -1100 for
     * the device at this address.
     */
    private void dealConnTimeout(String mac) {
        NLogUtil.d("dealConnTimeout address = " + mac + ", mConnected = " + mConnected);
        if (mConnected) {
            NLogUtil.d("dealConnTimeout gatt已连接");
            return;
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
        sendConnectionStateChangedBroadcast(mContext, device, 0, -1100);
    }

    /**
     * Returns -4 when there is no adapter or the address is invalid, and 0 once the attempt is
     * queued; the outcome arrives as broadcasts. For example, "AA:BB:CC:DD:EE:FF" passes, while
     * lowercase "aa:bb:cc:dd:ee:ff" fails checkBluetoothAddress and returns -4.
     */
    public int connectBle(final String mac) {
        NLogUtil.d("connectBle address = " + mac);
        if (null == bluetoothAdapter ||
                !BluetoothAdapter.checkBluetoothAddress(mac)) {
            NLogUtil.d("connectBle fail! param not valid");
            return -4;
        }
        // The previous timer is cancelled before the new one is posted, so only the latest attempt
        // can time out.
        cancelTimeout(mac);
        // Persisted so that onServiceConnected can reconnect to this address after a later bind.
        BluetoothLeService.setConnectedMac(mac, mContext);
        if (mBluetoothLeService!=null){
            mBluetoothLeService.disconnect();
        }
        NThreadPool.getInstance().getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                syncConnectBle(mac);
            }
        });
        // Report a timeout if the GATT connection is not up within 20 seconds
        mCheckTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dealConnTimeout(mac);
            }
        }, 20 * 1000);
        return 0;
    }

    /**
     * Runs on a worker thread, so its blocking sleep does not stall the caller. It removes any
     * existing bond for the address and waits 1.5 s. It then creates a bond, which
     * BleStatusChangeReceiver completes with a GATT connect, or connects GATT directly.
     */
    private void syncConnectBle(String mac) {
        NLogUtil.d("syncConnectBle mac = " + mac);
        // The same value also arms canBond for the single bond retry in the receiver.
        boolean needBond = canBond = NlsBleManager.getInstance().isBleConnNeedBond();
        Set<BluetoothDevice> l_bluetoothDevice = bluetoothAdapter.getBondedDevices();
        Iterator<BluetoothDevice> iterator = l_bluetoothDevice.iterator();
        BluetoothDevice tmp = null;
        while (iterator.hasNext()) {
            tmp = iterator.next();
            NLogUtil.d("bonded device = " + tmp.getAddress());
            if (mac.equals(tmp.getAddress())) {
                NLogUtil.d("解除之前配对 address = " + mac);
                NBluetoothUtil.removeBound(tmp);
                SystemClock.sleep(1500);
                break;
            }
        }
        if (needBond) {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
            if (null != device) {
                boolean result = device.createBond();
                NLogUtil.i("connectBle createBond ret = " + result);
            } else {
                NLogUtil.e("no found ble device! mac = " + mac);
            }
        } else {
            connectOnlyGATT(mac);
        }
    }

    /**
     * Returns false for an invalid address. With a bound service it disconnects and returns the
     * result of connect. Without one it returns true, even though nothing was attempted.
     */
    private boolean connectOnlyGATT(String mac) {
        NLogUtil.d("connectOnlyGATT mac = " + mac);
        if (null == bluetoothAdapter || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            NLogUtil.d("connectBle fail! param not valid");
            return false;
        }

        BluetoothLeService ble = mBluetoothLeService;
        if (ble != null) {
            ble.disconnect();
            return mBluetoothLeService.connect(mac);
        }
        return true;
    }

    // Looks for the manufacturer data (0xFF 0x00) in the advertisement and matches the 12 following
    // characters against the generated MAC shown in the setup code
    private void handleLeScanResult(byte[] scanRecord,BluetoothDevice device)
    {
        try {
            int startByte = 0;

            // Every position is checked, so the last FF 00 pair wins. For example, a pair at
            // indexes 5 and 6 gives startByte 7, and bytes 7 to 18 are read.
            for (int i = 0; i < scanRecord.length - 1; i++) {
                if (StrUtil.byteToInt(scanRecord[i]) == 0xff && StrUtil.byteToInt(scanRecord[i + 1]) == 0x00) {
                    startByte = i + 2;
                }
            }

            if (startByte > 0) {
                String str = "";
                // If fewer than 12 bytes follow the marker, the array access throws. The catch
                // below then ends handling of that advertisement.
                for (int i = startByte; i < startByte + 12; i++) {
                    str += StrUtil.byteAsciiToChar(StrUtil.byteToInt(scanRecord[i]));
                }
                if (DEBUG_SCAN) {
                    NLogUtil.d("scan result：deviceName= " + device.getName() + ", address = " + device.getAddress() + ", value = " + str);
                }
                // On a match it stops scanning, waits 1 s, and closes the current GATT. It removes
                // any old bond for the device and waits 1.5 s, then bonds or connects GATT
                // according to the configuration.
                if (str.equals(mac.replaceAll(":", ""))) {
                    NLogUtil.d("找到设备");
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    Thread.sleep(1000);
                    disconnect();

                    Set<BluetoothDevice> l_bluetoothDevice = bluetoothAdapter.getBondedDevices();
                    Iterator<BluetoothDevice> iterator = l_bluetoothDevice.iterator();
                    BluetoothDevice tmp = null;
                    while (iterator.hasNext()) {
                        tmp = iterator.next();
                        NLogUtil.d("bonded device = " + tmp.getAddress());
                        if (null != device.getAddress() && device.getAddress().equals(tmp.getAddress())) {
                            NLogUtil.d("解除之前配对 address = " + device.getAddress());
                            NBluetoothUtil.removeBound(tmp);
                            Thread.sleep(1500);
                            break;
                        }
                    }
                    // Read fresh here so that a failed bond started below gets the receiver's one
                    // retry.
                    canBond = NlsBleManager.getInstance().isBleConnNeedBond();
                    if (canBond) {
                        if (null != device) {
                            BluetoothLeService.setConnectedMac(device.getAddress(),mContext);
                            device.createBond();
                        }
                    } else {
                        BluetoothLeService.setConnectedMac(device.getAddress(),mContext);
                        connectOnlyGATT(device.getAddress());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Persists the address in the "elmeno" preferences under "mac" with a synchronous commit.
     * BluetoothLeService.connectedMac is updated even when the context is null, in which case
     * nothing is saved.
     */
    public static void setConnectedmac(String mac, Context mContext) {
        if(mContext!=null) {
            sharedPreferences = mContext.getSharedPreferences("elmeno", Context.MODE_PRIVATE); // 私有数据
            editor = sharedPreferences.edit();// 获取编辑器
            editor.putString("mac", mac);
            editor.commit();// 提交修改
        }
        BluetoothLeService.connectedMac=mac;

    }

}
