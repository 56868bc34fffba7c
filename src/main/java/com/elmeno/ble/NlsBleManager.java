/*
 * Central singleton for a Bluetooth LE scanner SDK: it builds and owns the scanner, bond
 * controller, firmware updater, the device connections and a receiver for adapter on/off changes,
 * then routes public calls to them. init must run first; before it, or after it stops early for
 * lack of Bluetooth, most entry points do nothing or meet null fields. The config picks
 * single-connection mode (one `connection` field) or multi-connection mode (`connectionMap` keyed
 * by MAC). The usual pairing path is startFineScanToConnect, then a match in InnerScanListener, a
 * delayed connectInner, a bond or a direct GATT connect, and for bonds a delayed startConnectGatt
 * from onBondSucceed. Events reach observers through the shared Observable and PosterDispatcher
 * built in init.
 */
package com.elmeno.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.elmeno.badgeservice.BmpUtils;
import com.elmeno.ble.bond.BondController;
import com.elmeno.ble.callback.NlsGenerateConnCodeBitmapCallback;
import com.elmeno.ble.callback.NlsScanListener;
import com.elmeno.ble.common.NlsBleConfig;
import com.elmeno.ble.common.SdkConfig;
import com.elmeno.ble.common.SdkCustomConst;
import com.elmeno.ble.connect.Connection;
import com.elmeno.ble.connect.ConnectionImpl;
import com.elmeno.ble.connect.SysCheckConnectTask;
import com.elmeno.ble.data.NSpManager;
import com.elmeno.ble.observer.NlsCmdEvent;
import com.elmeno.ble.observer.Observable;
import com.elmeno.ble.poster.MethodInfoGenerator;
import com.elmeno.ble.poster.PosterDispatcher;
import com.elmeno.ble.poster.ThreadMode;
import com.elmeno.ble.scan.AbstractScanner;
import com.elmeno.ble.scan.LegacyScanner;
import com.elmeno.ble.scan.ScanConfiguration;
import com.elmeno.ble.service.ElmenoBroadcastService;
import com.elmeno.ble.thread.NThreadPool;
import com.elmeno.ble.update.FirmwareUpdate;
import com.elmeno.ble.update.FirmwareUpdateImpl;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.util.Utils;
import com.elmeno.scanner.protocol.NlsCmdProtocolHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Only reachable through getInstance; all collaborators stay null until init fills them in.
 */
public class NlsBleManager implements IBleManager {

    /**
     * Public action and extra names for callers; this class neither sends nor reads any of them.
     */
    public static final String ACTION_SCAN_DATA = "com.elmeno.ble.action.SCAN_DATA";
    public static final String ACTION_CONNECTION_STATE_CHANGED = "com.elmeno.ble.action.CONNECTION_STATE_CHANGED";
    public static final String ACTION_BOND_STATE_CHANGED = "com.elmeno.ble.action.BOND_STATE_CHANGED";
    public static final String ACTION_BEEP_ON = "com.elmeno.ble.action.BEEP_ON";
    public static final String ACTION_GET_VERSION = "com.elmeno.ble.action.GET_VERSION";
    public static final String ACTION_UPDATE_STATE_CHANGED  = "com.elmeno.ble.action.UPDATE_STATE_CHANGED";
    public static final String ACTION_UPDATE_PROGRESS_CHANGED  = "com.elmeno.ble.action.UPDATE_PROGRESS_CHANGED";
    public static final String ACTION_SET_XML_END = "com.elmeno.ble.action.SET_XML_END";
    public static final String ACTION_BATTERY_LEVEL = "com.elmeno.ble.action.BATTERY_LEVEL";

    public static final String EXTRA_STATE = "com.elmeno.ble.extra.STATE";
    public static final String EXTRA_DATA = "com.elmeno.ble.extra.DATA";
    public static final String EXTRA_DEVICE_INFO = "com.elmeno.ble.extra.DEVICE_INFO";

    /**
     * beep指令，单击事件
     */
    public static final int NRE_KEY_EVENT_SINGLE_CLICK = 1;
    /**
     * beep指令，双击事件
     */
    public static final int NRE_KEY_EVENT_DOUBLE_CLICK = 2;


    /**
     * IDLE (-1) sits below DISCONNECTED, so it can be told apart from a link that existed and then
     * dropped.
     */
    public static final int CONNECTION_STATE_IDLE = -1;
    public static final int CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_DISCONNECTING = 3;

    /**
     * Same values as the BluetoothDevice BOND_NONE, BOND_BONDING and BOND_BONDED constants.
     */
    public static final int BOND_STATE_NONE = 10;
    public static final int BOND_STATE_BONDING = 11;
    public static final int BOND_STATE_BONDED = 12;

    /**
     * Same values as BluetoothAdapter.STATE_*; the receiver below compares against the
     * BluetoothAdapter constants directly, not these.
     */
    public static final int BLUETOOTH_STATE_OFF = 10;
    public static final int BLUETOOTH_STATE_ON = 12;
    public static final int BLUETOOTH_STATE_TURNING_ON = 11;
    public static final int BLUETOOTH_STATE_TURNING_OFF = 13;

    /**
     * 更新中间状态
     */
    public static final int UPDATE_STATE_IDLE = 0;
    /**
     * The numbers are not assigned in declaration order, so code must compare against the named
     * values and not rely on their order.
     */
    public static final int UPDATE_STATE_RETRY = 11;
    public static final int UPDATE_STATE_STARTING = 3;
    public static final int UPDATE_STATE_ABORTED = 7;
    public static final int UPDATE_STATE_FAILED = 8;
    public static final int UPDATE_STATE_SUCCEED = 6;
    public static final int UPDATE_STATE_DISCONNECTING = 5;
    public static final int UPDATE_STATE_CONNECTING = 1;
    public static final int UPDATE_STATE_CONNECTED = 2;
    public static final int UPDATE_STATE_UPDATING = 4;
    public static final int UPDATE_STATE_ENTER_OTA = 9;
    public static final int UPDATE_STATE_SCAN_DEVICE = 10;

    /**
     * 一维码
     */
    public static final int BARCODE_TYPE_1D_128 = 0;
    /**
     * 二维码
     */
    public static final int BARCODE_TYPE_2D_DM = 1;

    /**
     * Set to true only as the last step of a complete init and reset by release; every early
     * return in init leaves it false, so a later init call runs the whole setup again.
     */
    private volatile boolean initialized;

    private Context mContext;
    private Handler mHandler;
    private ExecutorService executorService;
    private Observable observable;
    private PosterDispatcher posterDispatcher;
    private BluetoothAdapter bluetoothAdapter;

    private InnerScanListener innerScanListener;

    /**
     * Single-mode connection; init always creates one, even in multi-connection mode, where the
     * device-specific connections live in connectionMap instead.
     */
    private volatile Connection connection;
    /**
     * 匹配MAC的扫描器
     */
    private AbstractScanner scanner;
    /**
     * 配置信息
     */
    private volatile NlsBleConfig mConfig;
    /**
     * 匹配mac扫描配置
     */
    private ScanConfiguration scanConfiguration;
    private BondController bondController;
    private InnerAllBondSwitchSucceedListener innerAllBondSwitchSucceedListener;
    private BroadcastReceiver broadcastReceiver;

    private FirmwareUpdate update;

    /**
     * Filled only in multi-connection mode (addConnection, connectInner, startConnectGatt); in
     * single mode it stays empty.
     */
    private volatile Map<String, Connection> connectionMap = new ConcurrentHashMap<>();

    /**
     * One reusable connection for system-bond checks; each check swaps its device in and runs a
     * fresh task against it.
     */
    private volatile ConnectionImpl sysCheckConnection;
    private SysCheckConnectTask.SysCheckConnectObserver sysCheckConnectObserver;

    /**
     * Holder idiom: the instance is built when SingletonHolder is first loaded, which the JVM does
     * exactly once, so no locking is needed here.
     */
    public static NlsBleManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NlsBleManager() {

    }

    /**
     * 初始化
     */
    public void init() {
        // Takes its context from Utils.getApp() instead of a caller-supplied one.
        init(Utils.getApp());
    }

    /**
     * 初始化
     *
     * @param context context
     */
    @Override
    public void init(Context context) {
        // 使用默认的配置
        init(context, new NlsBleConfig());
    }

    /**
     * @param context    context
     * @param sdkCustomConst sdk以自定义的方式初始化
     * @see #init(Context, NlsBleConfig)
     */
    public void init(Context context, String sdkCustomConst) {
        // The config is built from the custom string by SdkCustomConst.generateCustomConfig.
        init(context, SdkCustomConst.generateCustomConfig(sdkCustomConst));
    }

    /**
     * @param context    context
     * @param sdkCustomConst sdk以自定义的方式初始化配置
     * @param multiConnectMacList 多连模式下的mac列表
     * @see #init(Context, NlsBleConfig)
     */
    public void init(Context context, String sdkCustomConst, List<String> multiConnectMacList) {
        init(context, SdkCustomConst.generateCustomConfig(sdkCustomConst), multiConnectMacList);
    }

    /**
     * 初始化
     *
     * @param context    context
     * @param config 配置
     */
    public void init(Context context, NlsBleConfig config) {
        init(context, config, null);
    }

    /**
     * 初始化
     *
     * @param context    context
     * @param config 配置
     * @param multiConnectList 多连模式下的mac列表
     */
    public synchronized void init(Context context, NlsBleConfig config, List<String> multiConnectList) {
        // A second call after a successful init is a no-op, even when the config or MAC list
        // differs.
        if (isInitialized()) {
            NLogUtil.d("NlsBleManager already init!");
            return;
        }
        NLogUtil.d("NlsBleManager init");
        // Keeps the application context, not the caller's, because this singleton outlives any
        // single component.
        mContext = context.getApplicationContext();
        mConfig = config;
        // Must come before initConnections, which reads the last saved MAC through NSpManager.
        NSpManager.getInstance().init(mContext);

        // 初始化一些必要的参数配置
        scanConfiguration = new ScanConfiguration();
        // Executor, dispatcher and observable are created before the Bluetooth checks, so observer
        // registration still works on a device without Bluetooth.
        executorService = Executors.newCachedThreadPool();
        posterDispatcher = new PosterDispatcher(executorService, ThreadMode.MAIN);
        observable = new Observable(posterDispatcher, false);
        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one; every delayed connect and callback post in this class runs there.
        mHandler = new Handler();

        // 检测是否支持蓝牙
        if (!NBluetoothUtil.isSupportBluetooth(mContext)) {
            // Returning here leaves scanner, bondController, connections and the receiver null and
            // initialized false.
            NLogUtil.e("device no support bluetooth");
            return;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {
            return;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();

        // 初始化扫描器
        scanner = new LegacyScanner(this, bluetoothAdapter);
        innerScanListener = new InnerScanListener();
        scanner.addScanListener(innerScanListener);

        bondController = BondController.getInstance().init(this);
        innerAllBondSwitchSucceedListener = new InnerAllBondSwitchSucceedListener();
        bondController.setOnAllBondSucceedListener(innerAllBondSwitchSucceedListener);

        // Starts with no device; in single mode initConnections replaces it straight away with one
        // for the last saved MAC.
        connection = new ConnectionImpl(this, bluetoothAdapter, null, null, null);

        initConnections(multiConnectList);

        update = FirmwareUpdateImpl.getInstance().init(this);

        // The extra true argument sets this connection apart from the user-driven ones; its
        // companion observer is the check observer wrapping the same connection.
        sysCheckConnection = new ConnectionImpl(this, bluetoothAdapter, null, null, null, true);
        sysCheckConnectObserver = new SysCheckConnectTask.SysCheckConnectObserver(sysCheckConnection);
        sysCheckConnection.setCompanionObserver(sysCheckConnectObserver);

        // release sets the field back to null, so a re-init registers a fresh receiver instead of
        // registering twice.
        if (broadcastReceiver == null) {
            broadcastReceiver = new InnerBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(broadcastReceiver, intentFilter);
        }

        // 将此步骤放在底部，前面初始化完成后即可进行连接操作
        autoConnectLastDevices();

        initialized = true;
        // Reads the private "info" preferences; when "startservice" is true the service starts, in
        // foreground form on API 26 (O) and above.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("info", Context.MODE_PRIVATE); //私有数据
        boolean startForegroundService = sharedPreferences.getBoolean("startservice", false);
        if (startForegroundService) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(new Intent(mContext, ElmenoBroadcastService.class));
            }else{
                mContext.startService(new Intent(mContext, ElmenoBroadcastService.class));
            }
        }
    }

    /**
     * Starts or stops the broadcast service; a null status fails at unboxing, and calling before
     * init fails because mContext is still null.
     */
    public void service(Boolean status) {
        if(status) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(new Intent(mContext, ElmenoBroadcastService.class));
            }else{
                mContext.startService(new Intent(mContext, ElmenoBroadcastService.class));
            }
        }else{
            mContext.stopService(new Intent(mContext, ElmenoBroadcastService.class));
        }
    }

    /**
     * Both checks are needed because release clears the flag but keeps mContext.
     */
    private boolean isInitialized() {
        return initialized && mContext != null;
    }

    /**
     * Builds the connection objects for the mode the config selects, seeded with the last MAC
     * saved by connectInner.
     */
    private void initConnections(List<String> multiConnectList) {
        String lastMac = NSpManager.getInstance().getConnectMac();
        NLogUtil.i("last scan to connect device address: " + lastMac);

        if (!isSupportMultiConnect()) {
            // With no saved MAC the connection has a null device, and checkAndStartConnect later
            // skips it.
            NlsBleDevice device = TextUtils.isEmpty(lastMac) ? null : new NlsBleDevice(lastMac);
            connection = new ConnectionImpl(this, bluetoothAdapter, device, null, null);
        } else {
            connectionMap.clear();
            // A null list falls back to just the saved MAC; if that is empty, addConnection skips
            // it and the map stays empty.
            if (multiConnectList == null) {
                multiConnectList = new ArrayList<>();
                multiConnectList.add(lastMac);
            }

            for (String mac : multiConnectList) {
                addConnection(mac);
            }
        }
    }

    /**
     * Empty MACs are ignored, and a MAC already in the map keeps its existing connection, so
     * duplicate list entries make one connection.
     */
    private void addConnection(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }

        if (!connectionMap.containsKey(mac)) {
            NlsBleDevice device = new NlsBleDevice(mac);
            ConnectionImpl connectionImpl = new ConnectionImpl(this, bluetoothAdapter, device, null, null);
            connectionMap.put(mac, connectionImpl);
        }
    }

    /**
     * Run from init so that devices from the previous session reconnect without a new scan.
     */
    private void autoConnectLastDevices() {
        if (!isSupportMultiConnect()) {
            checkAndStartConnect(connection);
        } else {
            for (Connection conn : connectionMap.values()) {
                checkAndStartConnect(conn);
            }
        }
    }

    /**
     * Connections with no device or an empty address are skipped. In bond mode GATT starts only
     * when the HID link for that MAC is already up; otherwise nothing happens here.
     */
    private void checkAndStartConnect(Connection conn) {
        if (conn == null || conn.getDevice() == null || TextUtils.isEmpty(conn.getDevice().getAddress())) {
            return;
        }

        String mac = conn.getDevice().getAddress();
        if (NlsBleManager.getInstance().isBleConnNeedBond()) {
            // 绑定连接方式
            if (NBluetoothUtil.isHidConnected(mac)) {
                // HID已经连接时才连接gatt
                NLogUtil.i("sdk启动时检测到之前配对设备HID层已连接，此时自动连接gatt. address: " + mac);
                startConnectGatt(conn);
            }
        } else {
            NLogUtil.i("当前为不绑定连接模式，直接连接gatt. address: " + mac);
            startConnectGatt(conn);
        }
    }

    /**
     * Releases in this order: receiver, scanner, bonds, connections, observers. The executor,
     * handler and context are kept, and because initialized goes false, init can later rebuild
     * everything.
     */
    @Override
    public synchronized void release() {
        if (!initialized) {
            NLogUtil.d("NlsBleManager no init!");
            return;
        }
        NLogUtil.d("NlsBleManager release");
        if (broadcastReceiver != null) {
            try {
                // unregisterReceiver throws when the receiver is not registered; that exception is
                // swallowed so release can carry on.
                mContext.unregisterReceiver(broadcastReceiver);
            } catch (Exception ignored) {
            }
            broadcastReceiver = null;
        }

        if (scanner != null) {
            scanner.release();
        }

        if (bondController != null) {
            bondController.release();
        }

        releaseConnections();

        observable.unregisterAll();
        initialized = false;
    }

    /**
     * In multi mode the map is cleared after each connection is released, so a later init starts
     * from an empty map.
     */
    private void releaseConnections() {
        if (!isSupportMultiConnect()) {
            if (connection != null) {
                connection.release();
            }
        } else {
            for (Connection conn : connectionMap.values()) {
                conn.release();
            }
            connectionMap.clear();
        }
    }

    /**
     * 当前蓝牙是否开启
     *
     * @return true蓝牙开启
     */
    @Override
    public boolean isBluetoothOpen() {
        // False before init or when the device has no adapter.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * 打开蓝牙
     */
    @Override
    public void openBluetooth() {
        NBluetoothUtil.enableBluetooth(mContext);
    }

    /**
     * Before init, or without Bluetooth, scanner is null and these scan calls do nothing.
     */
    public void addScanListener(NlsScanListener scanListener) {
        if (scanner != null) {
            scanner.addScanListener(scanListener);
        }
    }

    public void removeScanListener(NlsScanListener scanListener) {
        if (scanner != null) {
            scanner.removeScanListener(scanListener);
        }
    }

    public boolean isScanning() {
        return scanner != null && scanner.isScanning();
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        if (scanner != null) {
            scanner.startScan(mContext, false);
        }
    }

    /**
     * 停止扫描
     */
    @Override
    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan(false);
        }
    }

    /**
     * Differs from stopScan only in the true flag passed to the scanner.
     */
    public void stopScanQuietly() {
        if (scanner != null) {
            scanner.stopScan(true);
        }
    }

    /**
     * Adds the observer to both the bond controller and the observable; because observable is
     * built in init, calling this before init fails.
     */
    @Override
    public void registerBleEventObserver(NlsBleEventObserver nlsBleEventObserver) {
        if (nlsBleEventObserver == null) {
            return;
        }

        if (bondController != null) {
            bondController.addBleEventObserver(nlsBleEventObserver);
        }

        observable.registerObserver(nlsBleEventObserver);
    }

    @Override
    public void unregisterBleEventObserver(NlsBleEventObserver nlsBleEventObserver) {
        if (nlsBleEventObserver == null) {
            return;
        }

        if (bondController != null) {
            bondController.removeBleEventObserver(nlsBleEventObserver);
        }

        observable.unregisterObserver(nlsBleEventObserver);
    }

    /**
     * 把连接码绘制成图片
     *
     * @return the bitmap
     */
    @Deprecated
    public Bitmap generateConnectCodeBitmap() {
        // Builds the code and the Data Matrix bitmap synchronously on the caller's thread; the
        // callback overloads move the drawing off it.
        return generateConnectCodeBitmap(BARCODE_TYPE_2D_DM, generateConnectCode(null));
    }

    /**
     * 生成绑定的二维码数据
     *
     * @return 二维码数据
     */
    private String generateConnectCode(List<String> connectCodePrefixCmdList) {
        if (scanner == null) {
            return null;
        }
        String btAddress = NBluetoothUtil.getBtAddress();
        // The 02:00:00:00:00:00 placeholder is handled the same as an empty result.
        if (TextUtils.isEmpty(btAddress) || "02:00:00:00:00:00".equals(btAddress)) {
            // 获取失败时随机生成一个mac
            NLogUtil.e("getBtAddress failed! use random mac");
            btAddress = NBluetoothUtil.generateRandomMac();
        }

        // Side effect: the scanner is told to match this MAC, so the scan that follows looks for a
        // device that was handed this code.
        scanner.setMatchMac(btAddress);

        // 去除MAC中的冒号
        String mac = btAddress.replaceAll(":", "");
        // 四位随机字符
        String randomNumber = NBluetoothUtil.getStringRandom(4);

        String connectCode = "WLSSBI"
                + mac + "|" + randomNumber;

        // An empty or null prefix list leaves the code without the "cmd;" part.
        if (connectCodePrefixCmdList != null && connectCodePrefixCmdList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String cmd : connectCodePrefixCmdList) {
                builder.append(cmd);
                builder.append(";");
            }
            connectCode = builder.toString() + connectCode;
        }

        connectCode = "@" + connectCode;

        NLogUtil.i("connectCode cmd: " + connectCode);
        return connectCode;
    }

    /**
     * 把连接码绘制成图片
     *
     * @param barcodeType 条码类型，见 BARCODE_TYPE_1D_128、BARCODE_TYPE_2D_DM
     * @return the bitmap
     */
    private Bitmap generateConnectCodeBitmap(int barcodeType, String connectCode) {
        // Any barcode type other than BARCODE_TYPE_1D_128 draws a Data Matrix symbol.
        if (TextUtils.isEmpty(connectCode)) {
            return null;
        }

        Bitmap qrBitmap;
        if (barcodeType != BARCODE_TYPE_1D_128) {
            qrBitmap = BmpUtils.generateDmSetBitmap(connectCode);
        } else {
            qrBitmap = BmpUtils.generateCode128Bitmap(connectCode);
        }
        return qrBitmap;
    }

    @Override
    public void generateConnectCodeBitmap(final NlsGenerateConnCodeBitmapCallback callback) {
        generateConnectCodeBitmap(BARCODE_TYPE_2D_DM, null, callback);
    }

    public void generateConnectCodeBitmap(final int barcodeType, final NlsGenerateConnCodeBitmapCallback callback) {
        generateConnectCodeBitmap(barcodeType, null, callback);
    }

    /**
     * The code is built on the caller's thread, so the scanner's match MAC is set before this
     * returns. Drawing runs on the shared pool, and the callback runs on mHandler's thread. It
     * receives null when the code was null.
     */
    public void generateConnectCodeBitmap(final int barcodeType, List<String> connectCodePrefixCmdList, final NlsGenerateConnCodeBitmapCallback callback) {
        final String connCmd = generateConnectCode(connectCodePrefixCmdList);
        NThreadPool.getInstance().getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap qrBitmap = generateConnectCodeBitmap(barcodeType, connCmd);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReceiveConnCodeBitmap(qrBitmap);
                    }
                });
            }
        });
    }

    @Override
    public void startFineScanToConnect() {
        startFineScanToConnect(true);
    }

    public void startFineScanToConnect(boolean isRemoveLastDevice) {
        // An empty appoint MAC means an ordinary scan-to-connect with no target device.
        startFineScanToConnect(isRemoveLastDevice, "");
    }

    @Override
    public void startFineScanToConnect(boolean isRemoveLastDevice, String appointSlaveMac) {
        NLogUtil.i("startFineScanToConnect start. needRemoveLastDevice: " + isRemoveLastDevice + ", appointSlaveMac: " + appointSlaveMac);
        if (!isSupportMultiConnect()) {
            if (isRemoveLastDevice) {
                // 移出上一个记录的设备，以便扫描到设备进行连接
                removeLastDevice();
                if (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 27) {
                    // 在API 22和27上取消已绑定的设备
                    unboundBoundedBadge();
                }
            } else {
                // 断开上一台设备连接
                disconnectLastDevice();
            }
        }

        if (scanner != null) {
            scanner.stopScan(false);

            // The scanner gets 1 when a target MAC was given and 0 otherwise; the raw argument is
            // parsed into a Bluetooth address before it is handed over.
            int appointSlaveScan = !TextUtils.isEmpty(appointSlaveMac) ? 1 : 0;
            if (appointSlaveScan == 1) {
                // 解析appointSlaveMac得到蓝牙MAC地址
                appointSlaveMac = NlsCmdProtocolHelper.parseBtAddress(appointSlaveMac);
                scanner.setAppointSlaveMac(appointSlaveMac);
            }

            scanner.startScan(mContext, true, appointSlaveScan);
        }
    }

    /**
     * Disconnects now, clears the saved MAC at once, and runs the bond removal 300 ms later on
     * mHandler's thread; nothing happens when no MAC is saved.
     */
    private void removeLastDevice() {
        final String address = NSpManager.getInstance().getConnectMac();
        NLogUtil.d("removeLastDevice address: " + address);

        if (TextUtils.isEmpty(address)) {
            return;
        }

        connection.disconnect();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bondController.removeBond(address);
            }
        }, 300L);

        NSpManager.getInstance().clearConnectMac();
    }

    /**
     * Unlike removeLastDevice, this keeps both the bond and the saved MAC, so
     * autoConnectLastDevices on a later init still targets this device.
     */
    private void disconnectLastDevice() {
        String address = NSpManager.getInstance().getConnectMac();
        NLogUtil.d("removeLastDevice address: " + address);

        if (TextUtils.isEmpty(address)) {
            return;
        }

        connection.disconnect();
    }

    /**
     * Removes at most one system bond: the first bonded LE device whose major class is PERIPHERAL
     * or UNCATEGORIZED, in the adapter's iteration order.
     */
    private void unboundBoundedBadge() {
        NLogUtil.d("unboundBoundedBadge start");
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bondedConnections = bluetoothAdapter.getBondedDevices();

            BluetoothDevice tempDevice;
            for (Iterator<BluetoothDevice> iter = bondedConnections.iterator(); iter.hasNext(); ) {
                tempDevice = iter.next();
                if (TextUtils.isEmpty(tempDevice.getAddress())) {
                    continue;
                }

                // Only LE-only devices are considered; dual-mode and classic devices are never
                // unbonded here.
                if (tempDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    int deviceClass = tempDevice.getBluetoothClass().getMajorDeviceClass();
                    if(deviceClass == BluetoothClass.Device.Major.PERIPHERAL || deviceClass == BluetoothClass.Device.Major.UNCATEGORIZED) {
                        NLogUtil.e("Unbound [ " + tempDevice.getName() + ", " + tempDevice.getAddress() + " ]");
                        NBluetoothUtil.unboundDevice(tempDevice);
                        break;
                    }
                }

            }
        }
    }

    /**
     * Clears scan-to-connect first so that results still arriving are not turned into connects;
     * scanner is null before init.
     */
    @Override
    public void stopFineScanToConnect() {
        getScanner().disableScanToConnect();
        stopScan();
    }

    @Override
    public void connect(String address) {
        NLogUtil.i("connect start address: " + address);
        // Goes through the same path as a scan match, so it also overwrites the saved MAC.
        connectInner(new NlsBleDevice(address), null);
    }

    /**
     * Returns the live concurrent map, not a copy; callers see later adds and removals.
     */
    @Override
    public Map<String, Connection> getConnections() {
        return connectionMap;
    }

    @Override
    public Connection getConnection(String address) {
        // Guards the null key, which ConcurrentHashMap.get would reject with an exception.
        if (address == null) {
            return null;
        }
        return connectionMap.get(address);
    }

    @Override
    public void removeDevice(String address) {
        // The connection is released and dropped from the map when present; the bond is removed
        // for the address either way, in both modes.
        Connection conn = connectionMap.get(address);
        if (conn != null) {
            conn.release();
            connectionMap.remove(address);
        }
        bondController.removeBond(address);
    }

    /**
     * 查询电量
     *
     * @return 无连接时返回-4，否则返回0
     */
    @Override
    public int queryBatteryLevel() {
        NLogUtil.i("queryBatteryLevel start");
        // Returns -4 only when connection is null, which happens only before init or when init
        // stopped early; a sent query returns 0.
        int code = 0;
        if (connection != null) {
            connection.queryBatteryLevel();
        } else {
            code = -4;
        }
        return code;
    }

    /**
     * 查询固件版本
     */
    @Override
    public void queryFirmwareVersion() {
        NLogUtil.i("queryFirmwareVersion start");
        // Like the other device commands below, this targets the `connection` field even in
        // multi-connection mode, and does nothing when that field is null.
        if (connection == null) {
            return;
        }
        connection.queryFirmwareVersion();
    }

    /**
     * 查询产品序列号
     */
    @Override
    public void queryProductSerialNumber() {
        NLogUtil.i("queryProductSerialNumber start");
        if (connection == null) {
            return;
        }
        connection.queryProductSerialNumber();
    }

    /**
     * 查询产品序列号
     */
    @Override
    public void queryProductSerialNumber(NlsCmdEvent.NlsCmdReceivedObserver<String> observer) {
        NLogUtil.i("queryProductSerialNumber start");
        if (connection == null) {
            return;
        }
        connection.queryProductSerialNumber(observer);
    }

    /**
     * 查询配置信息
     */
    @Override
    public void queryDeviceConfig() {
        NLogUtil.i("queryDeviceConfig start");
        if (connection == null) {
            return;
        }
        connection.queryDeviceConfig();
    }

    /**
     * 设置设备配置
     *
     * @param deviceConfig 配置
     */
    @Override
    public void setDeviceConfig(String deviceConfig) {
        NLogUtil.i("setDeviceConfig start");
        if (connection == null) {
            return;
        }
        connection.setDeviceConfig(deviceConfig);
    }

    /**
     * @param frequency    频率
     * @param milliseconds 蜂鸣时长，单位ms
     * @param volume       音量
     */
    @Override
    public void beep(int frequency, long milliseconds, int volume) {
        NLogUtil.i("beep frequency: " + frequency + ", milliseconds: " + milliseconds
                + ", volume: " + volume);
        if (connection == null) {
            return;
        }

        connection.beep(frequency, milliseconds, volume);
    }

    /**
     * @param milliseconds 震动时长，单位ms
     */
    @Override
    public void vibrate(long milliseconds) {
        NLogUtil.i("vibrate start milliseconds: " + milliseconds);
        if (connection == null) {
            return;
        }

        connection.vibrate(milliseconds);
    }

    /**
     * 同时发声震动
     *
     * @param frequency          频率
     * @param milliseconds       发声时长，单位ms
     * @param volume             音量
     * @param vibrationTimeValue 震动时长
     */
    @Override
    public void beepAndVibrate(int frequency, long milliseconds, int volume, long vibrationTimeValue) {
        NLogUtil.i("beep frequency: " + frequency + ", milliseconds: " + milliseconds
                + ", volume: " + volume + ", vibrate milliseconds: " + vibrationTimeValue);
        if (connection == null) {
            return;
        }

        connection.beepAndVibrate(frequency, milliseconds, volume, vibrationTimeValue);
    }

    @Override
    public void startUpdate(String... filePaths) {
        NLogUtil.i("startUpdate filePaths: " + print(filePaths));
        // Arguments are only logged before being passed on; update is null before init.
        update.startUpdate(filePaths);
    }

    /**
     * Formats arguments as "argN: path;". For example ["a.bin", "b.bin"] gives "arg1: a.bin;arg2:
     * b.bin;", and null or empty input gives "".
     */
    private String print(String... filePaths) {
        if (filePaths == null || filePaths.length <= 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < filePaths.length; i++) {
            builder.append("arg").append(i + 1).append(": ").append(filePaths[i]).append(";");
        }

        return builder.toString();
    }

    /**
     * 获取当前的连接方式
     *
     * @return 连接方式
     */
    public int getConnMode() {
        return getConfig().getConnMode();
    }

    public boolean isHidConnMode() {
        return getConfig().isHidConnMode();
    }

    /**
     * 检查BLE连接是否需要bond
     *
     * @return true表示需要bond
     */
    public boolean isBleConnNeedBond() {
        return getConfig().isBleConnNeedBond();
    }

    /**
     * 是否支持系统自动连接
     *
     * @return true 支持系统自动连接
     */
    public boolean isSupportSystemAutoConnect() {
        return getConfig().isSupportSystemAutoConnect();
    }

    /**
     * 是否支持多连
     *
     * @return true 开启多连模式
     */
    public boolean isSupportMultiConnect() {
        return getConfig().isSupportMultiConnect();
    }

    /**
     * Falls back to a default config, so the mode queries work even before init.
     */
    private NlsBleConfig getConfig() {
        if (mConfig == null) {
            mConfig = new NlsBleConfig();
        }
        return mConfig;
    }

    /**
     * @param config 全局设置
     */
    @Deprecated
    public void setConfig(NlsBleConfig config) {
        this.mConfig = config;
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public PosterDispatcher getPosterDispatcher() {
        return posterDispatcher;
    }

    public Observable getObservable() {
        return observable;
    }

    public Context getContext() {
        return mContext;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * 获取连接对象。不支持多连接模式
     *
     * @return Connection
     */
    public Connection getConnection() {
        if (!isSupportMultiConnect()) {
            return connection;
        }

        NLogUtil.e("supportMultiConnect mode,need use getConnection(address)");
        return null;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public AbstractScanner getScanner() {
        return scanner;
    }

    /**
     * 内部方法
     */
    public void innerQueryDeviceLog() {
        NLogUtil.i("innerQueryDeviceLog start");
        if (connection != null) {
            connection.innerQueryDeviceLog();
        }
    }

    /**
     * Shares the instance lock with init and release. A reused connection is disconnected and
     * retargeted, and companionObserver reaches only a newly created one. In bond mode it only
     * starts bonding, and GATT follows later from onBondSucceed.
     */
    private synchronized void connectInner(NlsBleDevice device, NlsBleEventObserver companionObserver) {
        NLogUtil.i("connectInner start");
        Connection conn = !isSupportMultiConnect() ? connection : getConnection(device.getAddress());
        if (conn == null) {
            NLogUtil.d("create ConnectionImpl");
            conn = new ConnectionImpl(this, bluetoothAdapter, device, null, companionObserver);
            if (isSupportMultiConnect()) {
                connectionMap.put(device.getAddress(), conn);
            }
        } else {
            conn.disconnect();
            conn.setDevice(device);
        }

        // 保存连接的mac
        NSpManager.getInstance().setConnectMac(device.getAddress());

        Boolean connectable = device.isConnectable();
        // A null isConnectable means unknown and still proceeds; only an explicit false fails the
        // connect.
        if (connectable != null && !connectable) {
            notifyConnectionFail(companionObserver, device, "unconnectable", NlsBleStatus.ERR_CONN_CONNECTION_IS_UNSUPPORTED);
            return;
        }

        if (NlsBleManager.getInstance().isBleConnNeedBond()) {
            // 绑定连接方式
            if (bondController != null) {
                // createBond runs only when the bond controller accepts the device; otherwise this
                // call ends without a connect or a failure notice.
                if (bondController.accept(device)) {
                    bondController.createBond(device);
                }
            }
        } else {
            // 非绑定连接方式
            startConnectGatt(conn);
        }
    }

    /**
     * The companion observer gets its own post in addition to the normal broadcast to every
     * registered observer.
     */
    private void notifyConnectionFail(NlsBleEventObserver companionObserver, NlsBleDevice device, String from, int errorCode) {
        NLogUtil.e(String.format(Locale.US, "connect failed! [type: %s, name: %s, addr: %s]",
                from, device.getName(), device.getAddress()));

        if (companionObserver != null) {
            posterDispatcher.post(companionObserver, MethodInfoGenerator.onConnectFailed(device, errorCode));
        }
        observable.notifyObservers(MethodInfoGenerator.onConnectFailed(device, errorCode));
    }

    /**
     * Called when the adapter turns off; connections stay in place so reconnectConnections can
     * reuse them.
     */
    private void disconnectConnections() {
        if (!isSupportMultiConnect()) {
            connection.disconnect();
        } else {
            for (Connection conn : connectionMap.values()) {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private void reconnectConnections() {
        if (!isSupportMultiConnect()) {
            autoReconnect(connection);
        } else {
            for (Connection conn : connectionMap.values()) {
                autoReconnect(conn);
            }
        }
    }

    /**
     * Skips null connections, those with auto-reconnect turned off, and those with no device or an
     * empty address.
     */
    private void autoReconnect(Connection conn) {
        if (conn == null) {
            return;
        }

        if (!conn.isAutoReconnectEnabled()) {
            return;
        }

        if (conn.getDevice() == null || TextUtils.isEmpty(conn.getDevice().getAddress())) {
            return;
        }

        NLogUtil.i(conn.getDevice() + " 尝试重连");
        conn.reconnect();
    }

    /**
     * In multi mode the remove-then-put leaves conn as the map entry for its MAC, replacing any
     * other connection stored under that key.
     */
    private void startConnectGatt(Connection conn) {
        String mac = getAddress(conn);
        if (TextUtils.isEmpty(mac)) {
            NLogUtil.e("startConnect failed. address is null");
            return;
        }
        if (isSupportMultiConnect()){
            connectionMap.remove(mac);
            connectionMap.put(mac, conn);
        }

        conn.startConnect();
    }

    /**
     * Returns "" instead of null for a missing connection, device or address, so callers test with
     * TextUtils.isEmpty.
     */
    private String getAddress(Connection conn) {
        if (conn == null || conn.getDevice() == null || TextUtils.isEmpty(conn.getDevice().getAddress())) {
            return "";
        }
        return conn.getDevice().getAddress();
    }

    /**
     * The device must pass both checks: it must be an LE device and it must be a major device type
     * that SdkConfig allows.
     */
    private boolean isSupportDevice(BluetoothDevice device){
        return NBluetoothUtil.isBleDevice(device) && SdkConfig.isSupportBtMajorDeviceType(device);
    }

    /**
     * Runs on the dedicated check executor. Each call disconnects the shared check connection,
     * points it at the new device and executes a new task.
     */
    private void handleSysCheckConnectTaskBlock(final NlsBleDevice device) {
        NThreadPool.getInstance().getSysCheckConnectExecutor().execute(new Runnable() {
            @Override
            public void run() {
                sysCheckConnection.disconnect();
                sysCheckConnection.setDevice(device);
                SysCheckConnectTask task = new SysCheckConnectTask(sysCheckConnection);
                task.execute();
            }
        });
    }

    private static class SingletonHolder {
        private static final NlsBleManager INSTANCE = new NlsBleManager();
    }

    /**
     * Only acts on results while the scanner is in scan-to-connect mode. Each such result posts
     * its own connectInner, delayed 1000 ms on mHandler's thread.
     */
    private final class InnerScanListener implements NlsScanListener {

        @Override
        public void onScanResult(final NlsBleDevice device, boolean fromCallback) {
            if (scanner == null) {
                NLogUtil.e("InnerScanListener onScanResult scanner is null");
                return;
            }

            if (scanner.isScanToConnect()) {
                if (isSupportMultiConnect()) {
                    // This local shadows the single-mode field; only the multi-mode entry for this
                    // address is disconnected here.
                    Connection connection = getConnection(device.getAddress());
                    if (connection != null) {
                        NLogUtil.i("InnerScanListener onScanResult disconnect last connection. device: " + device);
                        connection.disconnect();
                    }
                }

                // 延迟1000毫秒后开始连接
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NLogUtil.i("InnerScanListener find device and start to connect. " + device);
                        connectInner(device, null);
                    }
                }, 1000L);
            }
        }

        @Override
        public void onScanError(int scanError, String errorDetailMsg) {
        }

        @Override
        public void onScanStart() {
        }

        @Override
        public void onScanStop() {
        }
    }

    /**
     * Bonds started by this SDK (fromSystem false) connect GATT 1500 ms later. Bonds reported as
     * fromSystem go through the system-check task, and only when auto-connect is on, the device is
     * not the connection's current one and its type is supported.
     */
    private class InnerAllBondSwitchSucceedListener implements BondController.OnAllBondSwitchSucceedListener {
        @Override
        public void onBondSucceed(final NlsBleDevice bleDevice, boolean fromSystem) {
            NLogUtil.i(bleDevice + " bond succeed, fromSystem: " + fromSystem);

            // Single mode always uses the one connection; in multi mode a bond for an address with
            // no map entry is logged and dropped.
            final Connection bondConn = !isSupportMultiConnect() ? connection : connectionMap.get(bleDevice.getAddress());
            if (bondConn == null) {
                NLogUtil.e("onBondSucceed bondConn is null!");
                return;
            }

            if (!fromSystem) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 绑定成功后延迟1500毫秒再连接gatt
                        NLogUtil.i("InnerAllBondSwitchSucceedListener bond succeed and startConnectGatt");
                        startConnectGatt(bondConn);
                    }
                }, 1500L);
            } else {
                // 判断当前是否支持自动连接
                if (!isSupportSystemAutoConnect()) {
                    return;
                }

                // A bond for the device this connection already targets needs no extra check task.
                if(bondConn.getDevice() !=null
                        && bleDevice.getAddress().equals(bondConn.getDevice().getAddress())){
                    return;
                }

                // 判断蓝牙设备类型是否支持
                if (!isSupportDevice(bleDevice.getOriginDevice())) {
                    NLogUtil.e("no support device type! device: " + bleDevice);
                    return;
                }

                handleSysCheckConnectTaskBlock(bleDevice);
            }
        }

        @Override
        public void onRemoveBondSucceed(NlsBleDevice bleDevice) {
            NLogUtil.i(bleDevice + " onRemoveBondSucceed");
            // Looks only in connectionMap, which stays empty in single-connection mode, so there a
            // removed bond does not disconnect anything here.
            Connection conn = connectionMap.get(bleDevice.getAddress());
            if (conn != null){
                conn.disconnect();
            }
        }
    }

    private class InnerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    if (bluetoothAdapter == null) {
                        return;
                    }

                    // Observers hear every adapter state change, including the turning-on and
                    // turning-off states; only fully OFF and fully ON trigger further work.
                    observable.notifyObservers(MethodInfoGenerator.onBluetoothStateChanged(bluetoothAdapter.getState()));

                    if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                        NLogUtil.e("bluetooth adapter is disabled! 主动断开连接");
                        if (scanner != null) {
                            scanner.onBluetoothOff();
                        }

                        // On OFF the scanner is told first, then every user connection and the
                        // system-check connection are disconnected; on ON only connections with
                        // auto-reconnect enabled are restarted.
                        disconnectConnections();
                        sysCheckConnection.disconnect();
                    } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                        NLogUtil.i("bluetooth adapter is enabled! ");
                        reconnectConnections();
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

}
