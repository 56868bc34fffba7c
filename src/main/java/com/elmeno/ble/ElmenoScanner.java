/*
 * Connects app code to a BLE scanner's background service and turns the service's broadcasts into
 * ScannerListener callbacks, each with a key constant and a string value. init binds
 * BluetoothLeService and registers one receiver, and release undoes both. The service reference,
 * listeners, receiver and handler are static, so every instance shares them, and each new
 * constructor call replaces the listener for all of them. The service reference is set only once
 * binding completes, so until then getDeviceState reports "0". getDeviceState runs a polling task
 * on a pool thread that queries charge state and battery level, then posts the results through
 * mHandler.
 */
package com.elmeno.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.elmeno.ble.common.NlsBleConfig;
import com.elmeno.ble.common.SdkConfig;
import com.elmeno.ble.thread.NThreadPool;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.util.NParserUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ElmenoScanner {
    private static final String TAG = "ElmenoScanner";
    /**
     * Set in onServiceConnected on the main thread and read by GetDeviceState on a pool thread,
     * hence volatile; null before binding completes, after release and after the service
     * disconnects.
     */
    private static volatile  BluetoothLeService mBluetoothLeService;
    private static BluetoothGatt mBluetoothGatt;
    /**
     * Receives every event decoded by GattUpdateReceiver; static, so the most recently constructed
     * instance's listener gets all events.
     */
    private static ScannerListener mScannerListener;
    /**
     * Set by each getDeviceState call and used only for DEVICE_CONNECT_STATE and Prompt_Charging,
     * so a newer call redirects results of tasks still running.
     */
    private static ScannerListener mDeviceStateListener;
    /**
     * Keys passed as the first argument of onScannerAction; VERSION is also registered as a
     * broadcast action name in the intent filter.
     */
    public static final String SCAN_DATA = "SCAN_DATA";
    public static final String VERSION = "VERSION";
    public static final String SERVICE_STATE = "SERVICE_STATE";
    public static final String BatteryLevel="BatteryLevel";
    public static final String DEVICE_CONNECT_STATE="DEVICE_CONNECT_STATE";



    /**
     * ACTION_UPDATE_PROGRESSCHANGED is reported both for the cpuota progress broadcast and for the
     * update progress broadcast.
     */
    public final static String ACTION_UPDATE_STARTING = "ACTION_UPDATE_STARTING";
    public final static String ACTION_UPDATE_COMPLETED = "ACTION_UPDATE_COMPLETED";
    public final static String ACTION_UPDATE_ABORTED = "ACTION_UPDATE_ABORTED";
    public final static String ACTION_UPDATE_PROGRESSCHANGED = "ACTION_UPDATE_PROGRESSCHANGED";
    public final static String ACTION_UPDATE_ERROR="ACTION_UPDATE_ERROR";
    public final static String ACTION_UPDATE_RESULT="ACTION_UPDATE_RESULT";

    public final static String SET_XML_END = "SET_XML_END";

    public static final String Prompt_Charging = "Prompt_Charging";
    /**
     * Set true on an adapter STATE_CONNECTED broadcast or GATT connected, and false on GATT
     * disconnected.
     */
    private boolean mConnected=false;
    private BluetoothAdapter bluetoothAdapter = null;
    private String mDeviceAddress;
    /**
     * Static, so the null check in init registers one receiver however many instances call init;
     * release sets it back to null.
     */
    private static volatile GattUpdateReceiver mGattUpdateReceiver;
    private Context mContext;
    /**
     * Created by init on the calling thread, which must have a Looper because new Handler() with
     * no argument requires one; every device-state callback runs on that thread.
     */
    private static Handler mHandler;
    private static boolean setCallback=true;
    /**
     * Paired with mContext in isInitialized; release clears it so init can run again.
     */
    private volatile boolean initialized;

    public ElmenoScanner(ScannerListener listener) {
        mScannerListener = listener;
    }

    /**
     * Returns true only when the service's static isConnect flag is false and NBluetoothUtil
     * reports the mac as HID-connected, so a bound service reconnects to the last device only when
     * no link exists yet.
     */
    private boolean isNeedConnectLastBle(String mac){
        final boolean isServerStart = BluetoothLeService.isConnect;
        if (isServerStart) {
            return false;
        } else {
            return NBluetoothUtil.isHidConnected(mac);
        }
    }

    /**
     * Null until binding completes, so callers must not keep the value returned by init.
     */
    public BluetoothLeService getBluetoothLeService(){
        return mBluetoothLeService;
    }

    /**
     * Delegates with an empty mac, which leaves any stored mac unchanged, and connMode false.
     */
    public BluetoothLeService init(Context context){
        return init(context, "");
    }

    /**
     * connMode true becomes config connMode 1, false becomes 0.
     */
    public BluetoothLeService init(Context context, boolean connMode){
        return init(context, "", connMode);
    }

    public BluetoothLeService init(Context context, String connectedMac){
        return init(context, connectedMac, false);
    }

    /**
     * Synchronized with release. A second call returns the current service without rebinding, and
     * the first call often returns null because bindService completes asynchronously.
     */
    public synchronized BluetoothLeService init(Context context, String connectedMac, boolean connMode){
        if(isInitialized()) {
            NLogUtil.d("ElmenoScanner already init!");
            return mBluetoothLeService;
        }
        NLogUtil.d("ElmenoScanner init");
        // Uses the application context so the receiver registration and the binding are not tied
        // to an Activity's lifetime.
        mContext = context.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        mHandler=new Handler();

        // The config is installed on the NlsBleManager singleton before binding starts.
        NlsBleConfig config = new NlsBleConfig.Builder().setConnMode(connMode ? 1 : 0).build();
        NlsBleManager.getInstance().setConfig(config);


        // onServiceConnected later reads the mac back through getConnectedMac to decide whether to
        // reconnect.
        if(!TextUtils.isEmpty(connectedMac)){
            BluetoothLeService.setConnectedMac(connectedMac);
        }

        if(mGattUpdateReceiver == null){
            NLogUtil.d("registerReceiver mGattUpdateReceiver");
            mGattUpdateReceiver = new GattUpdateReceiver();
            // From Android 13 an export flag is passed. RECEIVER_NOT_EXPORTED keeps other apps
            // from delivering these actions; before that, a permission only this app holds does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                        mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
        // A failed bind is only printed; initialized is still set, so release will still try to
        // unbind and log the resulting exception.
        try {
            Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
            mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set last, after the receiver is registered and the bind is requested.
        initialized = true;
        return mBluetoothLeService;
    }

    private boolean isInitialized(){
        return initialized && mContext != null;
    }

    /**
     * 断开连接、解绑服务并注销广播接收器
     */
    public synchronized void release(){
        // release returns early without init, so repeated calls, including the one from finalize,
        // do nothing after the first.
        if(!initialized) {
            NLogUtil.d("ElmenoScanner no init!");
            return;
        }
        NLogUtil.d("ElmenoScanner release");
        // Disconnects the link before unbinding so the service can close GATT while it is still
        // bound.
        if(mBluetoothLeService!= null){
            mBluetoothLeService.disconnect();
        }
        try {
            mContext.unbindService(mServiceConnection);
        } catch (Exception e) {
            NLogUtil.e(e.getMessage());
        }
        // Cleared here because Android does not call onServiceDisconnected when the client unbinds
        // itself.
        mBluetoothLeService = null;
        // unregisterReceiver throws if the receiver is not registered; the exception is logged and
        // the field is still cleared.
        if(mGattUpdateReceiver != null){
            try {
                mContext.unregisterReceiver(mGattUpdateReceiver);
            } catch (Exception e) {
                NLogUtil.e(e.getMessage());
            }
            mGattUpdateReceiver = null;
        }
        initialized = false;
    }


    /**
     * Calls release when the instance is collected; after an explicit release this returns at the
     * initialized check.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
    }

    /**
     * Binding callbacks arrive on the main thread; they publish the service reference and may
     * start a reconnect.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            NLogUtil.d("onServiceConnected");
            // The cast works because the service runs in this process and returns its LocalBinder.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize is only logged, and the mac lookup and reconnect check still
            // run.
            if (!mBluetoothLeService.initialize(mContext)) {
                NLogUtil.e("Unable to initialize Bluetooth");
            }
            mDeviceAddress = BluetoothLeService.getConnectedMac(mContext);
            NLogUtil.d("mDeviceAddress=" + mDeviceAddress);
            NLogUtil.d("mBluetoothLeService=" + mBluetoothLeService);
            // Connects only when a stored mac exists and isNeedConnectLastBle agrees; an empty or
            // null mac skips the reconnect.
            if (mDeviceAddress != null && !mDeviceAddress.equals("")
                    && mBluetoothLeService != null
                    && isNeedConnectLastBle(mDeviceAddress)) {
                NLogUtil.d("连接gatt");
                mBluetoothLeService.connect(mDeviceAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service's process dies; clearing the field makes getDeviceState
            // report "0" until the service binds again.
            mBluetoothLeService = null;
        }
    };

    /**
     * Decodes each action in the filter into a listener call, and handles the adapter state change
     * and the config file write itself.
     */
    private class GattUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.elmeno.ble.action.BLUETOOTH_STATE_CHANGED".equals(action)) {
                // A missing extra gives -1, which matches neither case, so the broadcast is logged
                // and ignored.
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.CONNECTION_STATE", -1);
                NLogUtil.d("ACTION_BLUETOOTH_CONN_STATE_CHANGED --> " + NParserUtil.hidConnectStateToString(state));
                switch (state) {
                    case BluetoothProfile.STATE_CONNECTED:
                        mConnected=true;
                        final String mac = intent.getStringExtra("mac");
                        if(mBluetoothLeService != null){
                            mBluetoothLeService.connect(mac);
                        } else {
                            NLogUtil.e("mBluetoothLeService is null!!!");
                            // If binding has not finished, retries once after 1000 ms on a new
                            // Handler for the receiver's thread; if the service is still null
                            // then, the connect is dropped.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NLogUtil.e("delay 1s ,mBluetoothLeService == null ? " + ((mBluetoothLeService == null)));
                                    if(mBluetoothLeService != null){
                                        mBluetoothLeService.connect(mac);
                                    }
                                }
                            }, 1000);
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        if(mBluetoothLeService != null){
                            NLogUtil.e(" mBluetoothLeService.disconnect()");
                            mBluetoothLeService.disconnect(true, false);
                        }
                        break;
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected=true;
                NLogUtil.d("ACTION_GATT_CONNECTED");
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected=false;
                NLogUtil.d("ACTION_GATT_DISCONNECTED");
                // SERVICE_STATE is "0" on GATT disconnect and "1" only after services are
                // discovered; GATT connect by itself reports nothing.
                mScannerListener.onScannerAction(SERVICE_STATE, "0");
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                NLogUtil.d("ACTION_GATT_SERVICES_DISCOVERED");
                mScannerListener.onScannerAction(SERVICE_STATE, "1");
            } else if (VERSION.equals(action)) {
                NLogUtil.d("版本号");
                String mVERSION = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                // replaceAll takes regular expressions, but none of these labels contains special
                // characters, so each is removed literally. "BT Firmware Version:" goes before
                // "Firmware Version:" so the longer label is removed whole. Example:
                // "0000@QRYPDNProduct Name:X;" becomes "X".
                mVERSION = mVERSION.replaceAll("0000@QRYPDN", "");
                mVERSION = mVERSION.replaceAll("Product Name:", "");
                mVERSION = mVERSION.replaceAll("QRYFWV", "");
                mVERSION = mVERSION.replaceAll("BT Firmware Version:", "").replaceAll("Firmware Version:", "");
                mVERSION = mVERSION.replaceAll("QRYBFW", "");
                mVERSION = mVERSION.replaceAll(";", "");
                mScannerListener.onScannerAction(VERSION, mVERSION);
            } else if ("com.elmeno.scan_data".equals(action)) {
                String mSCAN_DATA = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                NLogUtil.d("result = " + mSCAN_DATA);
                // 充电状态应答不作为扫码数据上报
                if (!mSCAN_DATA.contains("0000@WLSQCS")) {
                    // Reads the same extra again, so the listener gets the unmodified payload that
                    // was logged above.
                    mScannerListener.onScannerAction(SCAN_DATA, intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
                }

            } else if ("com.elmeno.battery_level_data".equals(action)) {
                String battery_level = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                NLogUtil.d("电量：" + battery_level);
                // The battery value is passed through as the raw string from the extra, with no
                // parsing.
                mScannerListener.onScannerAction(BatteryLevel, battery_level);
            } else if ("com.elmeno.cpuota_progress".equals(action)) {
                String percent = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                // The percent comes as a string extra and is passed on unchanged.
                mScannerListener.onScannerAction(ACTION_UPDATE_PROGRESSCHANGED, percent);
            } else if("com.elmeno.cpuota_result".equals(action)){
                String result = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                mScannerListener.onScannerAction(ACTION_UPDATE_RESULT, result);
            } else if("com.elmeno.set_xml_end".equals(action)){
                // End of a config write carries no payload, so the value is null.
                mScannerListener.onScannerAction(ElmenoScanner.SET_XML_END, null);
            } else if("com.elmeno.get_xml".equals(action)){
                final String xml=intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                try
                {
                    // 将配置写入 Download/config.xml 并通知媒体库扫描
                    NLogUtil.d(Environment.getExternalStorageDirectory()+"/Download/config.xml");
                    // The file goes to Download/config.xml under external storage; an existing
                    // file is overwritten, because FileWriter truncates by default.
                    File logFile = new File(Environment.getExternalStorageDirectory()+"/Download/config.xml");
                    if(!logFile.exists()){
                        logFile.createNewFile();
                    }
                    // try-with-resources closes the writer before the media-scan broadcast, so the
                    // scanner sees the finished file.
                    try (FileWriter file = new FileWriter(Environment.getExternalStorageDirectory()+"/Download/config.xml")) {
                        file.write(xml);
                    }
                    Uri xmluri=Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/Download/config.xml"));
                    // The media-scan broadcast asks the media store to index the new file so it
                    // shows up in file browsers.
                    Intent intent_update =new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, xmluri);
                    mContext.sendBroadcast(intent_update);
                }
                catch (IOException e){
                    e.printStackTrace();
                }
            }else  if("com.elmeno.bluetooth.le.ACTION_UPDATE_STARTING".equals(action)){
                mScannerListener.onScannerAction(ElmenoScanner.ACTION_UPDATE_STARTING,null);
            }else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_COMPLETED".equals(action)){
                mScannerListener.onScannerAction(ElmenoScanner.ACTION_UPDATE_COMPLETED,null);
            }else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_ABORTED".equals(action)){
                // The abort reason comes from the "msg" extra; it may be null if the sender
                // omitted it.
                String fail=intent.getStringExtra("msg");
                mScannerListener.onScannerAction(ElmenoScanner.ACTION_UPDATE_ABORTED,fail);
            }else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_PROGRESSCHANGED".equals(action)){
                // A missing percent reads as 0; it is sent as a string so both progress sources
                // give the listener the same value type.
                int percent=intent.getIntExtra("percent", 0);
                mScannerListener.onScannerAction(ElmenoScanner.ACTION_UPDATE_PROGRESSCHANGED,String.valueOf(percent));
            }else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_ERROR".equals(action)){
                // Error events carry no detail, so the value is null.
                mScannerListener.onScannerAction(ElmenoScanner.ACTION_UPDATE_ERROR,null);
            }
        }
    }
    /**
     * Each action handled in onReceive is listed here. An intent with com.elmeno.scan_data_hex
     * matches the filter but no onReceive branch, so it produces no callback.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");

        intentFilter.addAction("com.elmeno.scan_data");
        intentFilter.addAction(ElmenoScanner.VERSION);
        intentFilter.addAction("com.elmeno.battery_level_data");
        intentFilter.addAction("com.elmeno.scan_data_hex");

        intentFilter.addAction("com.elmeno.cpuota_progress");
        intentFilter.addAction("com.elmeno.cpuota_result");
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
     * 查询充电状态，必要时读取电量，并在主线程回调连接状态
     */
    static class GetDeviceState implements Runnable {

        /**
         * Asks for charge state, waits for a reply containing WLSQCS, reads the battery when the
         * reply contains WLSQCS0, and posts "0" or "1" to mDeviceStateListener through mHandler.
         */
        @Override
        public void run() {
            // Clears deviceStateData so the poll below only sees a reply to this request;
            // isGetDeviceState is set before the request is sent.
            BluetoothLeService.deviceStateData = "";
            BluetoothLeService.isGetDeviceState = true;
            // The service can go null between getDeviceState's check and this task, so the check
            // is repeated and "0" is posted.
            if (mBluetoothLeService == null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE,"0");
                    }
                });
                return;
            }
            mBluetoothLeService.getChargeState();
            // Polls every 100 ms; i reaches 21 after 21 sleeps, so the wait ends at about 2.1 s
            // without a reply.
            int i = 0;
            while (true) {
                if (BluetoothLeService.deviceStateData.contains("WLSQCS")) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
                if (i > 20) {
                    break;
                }
            }
            NLogUtil.d("i=" + i);
            NLogUtil.d("deviceStateData=" + BluetoothLeService.deviceStateData);
            // Only an empty buffer counts as no answer. Data that arrived but never contained
            // WLSQCS falls to the else branch, fails the WLSQCS0 test and reports "1".
            if (BluetoothLeService.deviceStateData.equals("")) {
                NLogUtil.e("GetDeviceState callback state: 0");
                // With delayed reporting on, "0" is not posted here; after
                // DISCONNECT_DELAY_REPORT_TIMEOUT the query runs once more and that retry decides
                // the report.
                if(SdkConfig.DISCONNECT_DELAY_REPORT_ENABLE) {
                    // The retry runs dealGetDeviceState on the pool, so its own waits of up to
                    // about 2.1 s each do not hold mHandler's thread.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NLogUtil.e("GetDeviceState delay report");
                            NThreadPool.getInstance().getDefaultExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    dealGetDeviceState();
                                }
                            });
                        }
                    }, SdkConfig.DISCONNECT_DELAY_REPORT_TIMEOUT);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE, "0");
                        }
                    });
                }
            } else {
                // Only a reply containing WLSQCS0 leads to a battery read; any other reply reports
                // "1" at once.
                if (BluetoothLeService.deviceStateData.contains("WLSQCS0")) {
                    // Cleared before readBluetoothBattery so the poll waits for a fresh value.
                    BluetoothLeService.deviceStateBattery="";
                    if (mBluetoothLeService == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE,"0");
                            }
                        });
                        return;
                    }
                    mBluetoothLeService.readBluetoothBattery();
                    // Same polling as above: at most 21 sleeps of 100 ms, about 2.1 s.
                    int j = 0;
                    while (true) {
                        if (!BluetoothLeService.deviceStateBattery.equals("")) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        j++;
                        if (j > 20) {
                            break;
                        }
                    }
                    BluetoothLeService.isGetDeviceState = false;
                    NLogUtil.d("i=" + j);
                    // If no battery value arrives in time, the charging prompt is skipped and "1"
                    // is still reported.
                    if (!BluetoothLeService.deviceStateBattery.equals("")) {
                        // Example: battery "7" gives level 7, so Prompt_Charging is posted, then
                        // DEVICE_CONNECT_STATE "1"; the handler runs posts in order, so the prompt
                        // arrives first.
                        int level = Integer
                                .parseInt(BluetoothLeService.deviceStateBattery);
                        NLogUtil.d("level=" + level);
                        if (level < 10) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDeviceStateListener.onScannerAction(Prompt_Charging, "");
                                }
                            });
                        }
                    }
                    NLogUtil.i("GetDeviceState callback state: 1");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE,"1");
                        }
                    });
                } else {
                    NLogUtil.i("GetDeviceState callback state: 1");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE,"1");
                        }
                    });
                }
            }
        }

        /**
         * Repeats run's query for the delayed retry. It differs in two ways: a null service
         * returns with no callback, and on the WLSQCS0 path "1" is posted only when a battery
         * value arrived.
         */
        private void dealGetDeviceState() {
            BluetoothLeService.deviceStateData = "";
            BluetoothLeService.isGetDeviceState = true;
            if (mBluetoothLeService == null) {
                return;
            }
            mBluetoothLeService.getChargeState();
            int i = 0;
            while (true) {
                if (BluetoothLeService.deviceStateData.contains("WLSQCS")) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
                if (i > 20) {
                    break;
                }
            }
            NLogUtil.d("i=" + i);
            NLogUtil.d("deviceStateData=" + BluetoothLeService.deviceStateData);
            // No reply within about 2.1 s posts "0"; there is no further retry from here.
            if (BluetoothLeService.deviceStateData.equals("")) {
                NLogUtil.e("GetDeviceState callback state: 0");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE, "0");
                    }
                });
            } else {
                if (BluetoothLeService.deviceStateData.contains("WLSQCS0")) {
                    BluetoothLeService.deviceStateBattery="";
                    if (mBluetoothLeService == null) {
                        return;
                    }
                    mBluetoothLeService.readBluetoothBattery();
                    int j = 0;
                    while (true) {
                        if (!BluetoothLeService.deviceStateBattery.equals("")) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        j++;
                        if (j > 20) {
                            break;
                        }
                    }
                    BluetoothLeService.isGetDeviceState = false;
                    NLogUtil.d("i=" + j);
                    if (!BluetoothLeService.deviceStateBattery.equals("")) {
                        int level = Integer
                                .parseInt(BluetoothLeService.deviceStateBattery);
                        NLogUtil.d("level=" + level);
                        // Levels 0 to 9 trigger the charging prompt before the connected state is
                        // posted.
                        if (level < 10) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDeviceStateListener.onScannerAction(Prompt_Charging, "");
                                }
                            });
                        }
                        NLogUtil.i("GetDeviceState callback state: 1");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE, "1");
                            }
                        });
                    }
                } else {
                    // A reply with WLSQCS but not WLSQCS0 reports connected without reading the
                    // battery.
                    NLogUtil.i("GetDeviceState callback state: 1");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceStateListener.onScannerAction(ElmenoScanner.DEVICE_CONNECT_STATE,"1");
                        }
                    });
                }
            }
        }
    }
    /**
     * 函数的功能：根据电量和连接状态判断设备状态
     */
    public static boolean getDeviceState(ScannerListener deviceStateListener,
                                         Context context) {
        // Stored before any check, so even the early "0" reports go to this listener; those two
        // reports run on the caller's thread, while later ones go through mHandler.
        mDeviceStateListener = deviceStateListener;
        if (mBluetoothLeService == null) {
            NLogUtil.e("getDeviceState mBluetoothLeService is null!");
            mDeviceStateListener.onScannerAction(ElmenoScanner.DEVICE_CONNECT_STATE,"0");
            return false;
        }
        // A bound service with no stored mac has no device to query, so "0" is reported and
        // nothing is queued.
        if (TextUtils.isEmpty(BluetoothLeService.getConnectedMac(context))) {
            NLogUtil.e("getDeviceState connectedMac is null!");
            mDeviceStateListener.onScannerAction(ElmenoScanner.DEVICE_CONNECT_STATE,"0");
            return false;
        }
        // The polling task sleeps up to about 4.2 s in total, so it runs on the pool rather than
        // the caller's thread; true only means the query was queued.
        NThreadPool.getInstance().getDefaultExecutor().execute(new GetDeviceState());
        return true;
    }

}
