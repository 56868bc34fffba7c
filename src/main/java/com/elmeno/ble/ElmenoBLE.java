/*
 * Finds a badge over BLE by matching its advertised manufacturer data against a key made from a
 * MAC address, bonds to it, and re-broadcasts the system's connection and bond events as app
 * broadcasts. A caller first builds one of the setup barcodes from a MAC, which stores that MAC
 * and its colon-free form as the match key. startscan then passes each advertisement to a pool
 * thread. There, the first payload that starts with the key stops the scan, removes any existing
 * bond with that device, and calls createBond. One static receiver turns ACL and bond-state
 * changes into the actions listed by bleIntentFilter and can retry a failed bond; destroy stops
 * scanning and unregisters it.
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
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elmeno.badgeservice.BadgeService;
import com.elmeno.badgeservice.BmpData;
import com.elmeno.badgeservice.BmpUtils;
import com.elmeno.ble.scan.CustomScanRecord;
import com.elmeno.ble.thread.NThreadPool;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NHidConnectUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.util.NStringUtil;

import java.util.Set;

public class ElmenoBLE {
    /**
     * Created only on API 25 and below. Whether it is null also acts as the version check for
     * disconnecting before unbonding, for the wait before bonding, and for the HID connect after
     * bonding.
     */
    private NHidConnectUtil mHidConnectUtil;
    private String TAG = "ElmenoBLE";//打印日志TAG
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Static, so all instances share one receiver. Only a constructor that finds it null registers
     * a receiver, and destroy on any instance unregisters and clears it.
     */
    private static BleStatusChangeReceiver mReceiver;
    private Context mContext;
    private Handler mHandler;
    //同步变量
    private volatile boolean alreadyFindDevice;
    private IntentFilter filter = null;
    /**
     * The MAC with colons removed, for example "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". It
     * stays null until one of the get*BMP methods runs.
     */
    private String matchKey;//配对条码扫描内容
    /**
     * Set just before createBond in the scan handler and cleared by the receiver on bond success
     * or retry. It is volatile because a pool thread writes it and the receiver reads it.
     */
    private volatile boolean canBond = false;//是否允许配对
    /**
     * Limits the retry after a bonding failure to one for each createBond issued by the scan
     * handler, which resets it to false.
     */
    private volatile boolean hasRetryBond = false;//是否已经重试过
    private String mac;//手机当前蓝牙Mac
    boolean unbond = false;

    /**
     * Boolean extra added only to deviceBondnone broadcasts. It is true when the previous bond
     * state was BOND_BONDING.
     */
    public static final String EXTRA_IS_BOND_FAIL = "com.elmeno.ble.extra.IS_BOND_FAIL";
    public static String deviceConnected = "com.elmeno.ble.connected";
    public static String deviceDisconnected = "com.elmeno.ble.disconnected";
    public static String deviceBonding = "com.elmeno.ble.bonding";
    public static String deviceBonded = "com.elmeno.ble.bonded";
    public static String deviceBondnone = "com.elmeno.ble.bondnone";

    public static final String DEVICE_NAME = "devicename";
    public static final String MAC = "mac";
    public static boolean DEBUG_SCAN = false;

    /**
     * If registerReceiver throws, the exception is printed and mReceiver still holds the new
     * receiver, so later constructors do not register again.
     */
    public ElmenoBLE(Context mContext) {
        NLogUtil.i("init ElmenoBLE");
        this.mContext = mContext;
        mHandler = new Handler();
        NlsReportHelper.getInstance().init(mContext);
        bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // N_MR1 is API 25, so the HID helper exists only on Android 7.1 and earlier.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            mHidConnectUtil = new NHidConnectUtil(mContext);
        }

        //注册蓝牙广播
        if (mReceiver == null) {
            filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mReceiver = new BleStatusChangeReceiver();
            try {
                NLogUtil.i("ElmenoBLE registerReceiver");
                // The receiver is registered on the application context, and destroy unregisters
                // it from the same context.
                mContext.getApplicationContext().registerReceiver(mReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the bonded set and removes the bond of the first LE-only device whose major class is
     * PERIPHERAL or UNCATEGORIZED. The break means at most one device is unbonded per call, and
     * unbond stays true afterwards.
     */
    public void unboundBoundedBadge() {
        NLogUtil.d("unboundBoundedBadge2");
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL) {
                        NLogUtil.d("Unbound [ " + device.getName() + " " + device.getAddress() + " ]");
                        NBluetoothUtil.unboundDevice(device);
                        unbond = true;
                        break;
                    } else
                    if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED) {
                        NLogUtil.d("Unbound [ " + device.getName() + " " + device.getAddress() + " ]");
                        NBluetoothUtil.unboundDevice(device);
                        unbond = true;
                        break;
                    }

                }
            }
        }
    }

    public void startscan() {
        NLogUtil.d("startLeScan");
        NLogUtil.i("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // Only on API 27 (Android 8.1) and API 22 (Android 5.1) is an already bonded badge removed
        // before scanning.
        if (Build.VERSION.SDK_INT == 27 || Build.VERSION.SDK_INT == 22) {
            NLogUtil.i("unboundBoundedBadge1");
            unboundBoundedBadge();//解除手机已经配对的一个蓝牙Badge的绑定
        }
        // Reset so that the next advertisement matching matchKey can start a new bonding run.
        alreadyFindDevice = false;

        if (mContext != null && bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                // A false return means the enable request was not accepted, so no scan is started.
                boolean enableRequested = bluetoothAdapter.enable();
                NLogUtil.i("bluetoothAdapter.enable=" + enableRequested);
                if (!enableRequested) {
                    return;
                }
                // This blocks the calling thread until the adapter reports enabled, polling every
                // 100 ms. An interrupt is logged, the interrupt status is kept, and the scan is not started.
                while (!bluetoothAdapter.isEnabled()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }

            // Each advertisement arrives at mLeScanCallback with its raw scan record bytes.
            bluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }


    public void stopscan() {
        NLogUtil.d("stopLeScan");
        // The scan to stop is identified by the same callback instance that startscan passed in.
        bluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    /**
     * Besides drawing the image, this stores mac and matchKey, so it must run before startscan for
     * a match to be possible. The payload is the fixed prefix, the colon-free MAC, "|", and four
     * characters from four getStringRandom(1) calls, for example "AABBCCDDEEFF|" followed by those
     * four.
     */
    public Bitmap getDMBMP(String mac) {
        this.mac = mac;
        matchKey = mac.replaceAll(":", "");
        String readom = NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1);
        String matchContent = matchKey + "|" + readom;
        Bitmap bmp = BmpUtils.generateDmSetBitmap("@SETUPE1;WLSSBI" + matchContent);
        return bmp;
    }

    /**
     * Same payload and side effects as getDMBMP, encoded as a QR code by the native generator. Its
     * pixel data, width and height are turned into a Bitmap.
     */
    public Bitmap getQRBMP(String mac) {
        this.mac = mac;
        matchKey = mac.replaceAll(":", "");
        String readom = NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1);
        BmpData bmpData = BadgeService.generateQRCodeFromJNI("@SETUPE1;WLSSBI" + matchKey + "|" + readom);
        return BmpUtils.rgb2Bitmap(bmpData.bmp, bmpData.width, bmpData.height);
    }

    /**
     * Same payload and side effects as getDMBMP, drawn as a Code 128 barcode.
     */
    public Bitmap getCode128BMP(String mac) {
        this.mac = mac;
        matchKey = mac.replaceAll(":", "");
        String readom = NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1);
        String matchContent = matchKey + "|" + readom;
        Bitmap bmp = BmpUtils.generateCode128Bitmap("@SETUPE1;WLSSBI" + matchContent);
        return bmp;

    }


    /**
     * 搜索到蓝牙广播
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Hands each result to the pool, so the waits of several seconds in handleLeScanResult
            // run on a pool thread and not on the scan callback thread.
            NThreadPool.getInstance().getLeScanExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    handleLeScanResult(scanRecord, device);
                }
            });
        }
    };

    /**
     * Only the first manufacturer-specific entry is read. Its bytes are decoded with the platform
     * charset and compared by prefix with matchKey. Any exception, including one from a null
     * matchKey, is caught and printed.
     */
    private void handleLeScanResult(byte[] scanRecord, BluetoothDevice device) {
        try {
            String deviceName;
            String address;
            CustomScanRecord record = CustomScanRecord.parseFromBytes(scanRecord);
            if (null == record) {
                return;
            }

            SparseArray<byte[]> array = record.getManufacturerSpecificData();
            if (null == array || array.size() <= 0) {
                return;
            }

            // SparseArray keeps its keys sorted, so index 0 is the entry with the smallest company
            // identifier.
            byte[] data = array.get(array.keyAt(0));
            if (null == data || data.length <= 0) {
                return;
            }

            String hexStr = NStringUtil.toHex(data);
            String realStr = new String(data);

            if (ElmenoBLE.DEBUG_SCAN) {
                deviceName = device.getName();
                address = device.getAddress();
                NLogUtil.d("scan result：" + "deviceName： " + deviceName + ", address: " + address + ", hexStr: " + hexStr + ", realStr: " + realStr);
            }
            // Once one match sets the flag, later matching advertisements still queued on the pool
            // return without acting.
            if (!alreadyFindDevice && realStr.startsWith(this.matchKey)) {//配对中没有找到匹配Badge，则获取非重复的Badge进行配对
                alreadyFindDevice = true;
                NLogUtil.e("find match device. deviceName: " + device.getName() + ", address: " + device.getAddress() + ", matchMac: " + this.mac);
                //停止本次扫描
                bluetoothAdapter.stopLeScan(mLeScanCallback);
                // The total wait before createBond is 1000 ms, plus 500 ms for a disconnect and
                // 500 ms for each bond removed, plus 2500 or 1500 ms. For example, on API 25 with
                // the badge bonded and connected: 1000 + 500 + 500 + 2500 = 4500 ms.
                Thread.sleep(1000);
                //解决本机与相应badge连接的问题
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice bluetoothDevice : bondedDevices) {
                    NLogUtil.d("bonded devices=" + bluetoothDevice.getAddress());
                    // Addresses are compared so that an earlier bond with this same badge is
                    // removed before a new createBond.
                    if (device.getAddress() != null && bluetoothDevice.getAddress().equals(device.getAddress())) {
                        if (mHidConnectUtil != null && NBluetoothUtil.isConnected(bluetoothDevice)) {//高版本不需要断开连接
                            NLogUtil.d("已连接 mac = " + bluetoothDevice.getAddress());
                            mHidConnectUtil.disConnect(bluetoothDevice);
                            Thread.sleep(500);
                        }
                        NLogUtil.e("解除配对 mac = " + device.getAddress());
                        NBluetoothUtil.removeBound(bluetoothDevice);
                        Thread.sleep(500);
                    }
                }
                try {
                    if (mHidConnectUtil != null) {//小于等于7.1的版本
                        Thread.sleep(2500);
                    } else {//高版本的缩短了等待时间
                        Thread.sleep(1500);
                    }
                    // Set before createBond so that a BOND_NONE event for this attempt makes the
                    // receiver call createBond once more.
                    canBond = true;
                    //设置全局配对的标识
                    if (device != null) {
                        BluetoothLeService.setConnectedMac(device.getAddress(), mContext);
                        boolean ret = device.createBond();
                        // Reset for each attempt so that a failure after this createBond can use
                        // the receiver's single retry.
                        hasRetryBond = false;
                        NLogUtil.d("createBond ret = " + ret);
                        // A false return means the bond request did not start. Any bond is removed
                        // and createBond is tried once more; that result is only logged.
                        if (!ret) {
                            NBluetoothUtil.removeBound(device);
                            ret = device.createBond();
                            NLogUtil.d("retry createBond ret = " + ret);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the five actions this class re-broadcasts, for callers registering their own receiver.
     * Each intent carries the device name and MAC in the DEVICE_NAME and MAC extras.
     */
    public IntentFilter bleIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(deviceBonded);
        intentFilter.addAction(deviceBonding);
        intentFilter.addAction(deviceBondnone);
        intentFilter.addAction(deviceConnected);
        intentFilter.addAction(deviceDisconnected);
        return intentFilter;
    }


    /**
     * Synchronized, and the null check turns a second call into a no-op once mReceiver is cleared.
     * Because mReceiver is static, this also stops event delivery for other instances.
     */
    public synchronized void destroy() {
        if (mContext == null || mReceiver == null) {
            return;
        }
        NLogUtil.d("ElmenoBLE destroy");
        //停止本次扫描
        stopscan();
        try {
            mContext.getApplicationContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            NLogUtil.e(e.getMessage());
        }
        mReceiver = null;
    }

    /**
     * Sends on the context passed to onReceive. A null device, such as when EXTRA_DEVICE is
     * missing, makes it log and send nothing.
     */
    private void sendBondStateBroadcast(Context context, BluetoothDevice device, final String action) {
        if (context == null || device == null || TextUtils.isEmpty(action)) {
            NLogUtil.e("sendBondStateBroadcast fail! param error");
            return;
        }
        NLogUtil.i("sendBondStateBroadcast deviceName = " + device.getName() + ",action = " + action);
        Intent intent = new Intent(action);
        intent.putExtra(DEVICE_NAME, device.getName());
        intent.putExtra(MAC, device.getAddress());
        context.sendBroadcast(intent);
    }

    /**
     * Same checks and extras as sendBondStateBroadcast, plus EXTRA_IS_BOND_FAIL.
     */
    private void sendBondStateBroadcastEx(Context context, BluetoothDevice device, final String action, boolean isBondFail) {
        if (context == null || device == null || TextUtils.isEmpty(action)) {
            NLogUtil.e("sendBondStateBroadcast fail! param error");
            return;
        }
        NLogUtil.i("sendBondStateBroadcast deviceName = " + device.getName() + ",action = " + action + ", isBondFail = " + isBondFail);
        Intent intent = new Intent(action);
        intent.putExtra(DEVICE_NAME, device.getName());
        intent.putExtra(MAC, device.getAddress());
        intent.putExtra(EXTRA_IS_BOND_FAIL, isBondFail);
        context.sendBroadcast(intent);
    }

    private class BleStatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action is mapped to "" so the string switch does not throw.
            // ACTION_STATE_CHANGED is registered but falls to the default case.
            String action = intent.getAction() == null ? "" : intent.getAction();
            NLogUtil.d("BleStatusChangeReceiver onReceive = " + action);
            try {
                // This copy is type-checked and may be null. The bond-state branch reads
                // EXTRA_DEVICE again into device without a check.
                Parcelable parcelable = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothDevice bluetoothDevice = null;
                if (parcelable instanceof BluetoothDevice) {
                    bluetoothDevice = (BluetoothDevice) parcelable;
                }
                switch (action) {
                    case BluetoothDevice.ACTION_ACL_CONNECTED: {
                        NLogUtil.e("ACTION_ACL_CONNECTED");
                        sendBondStateBroadcast(context, bluetoothDevice, deviceConnected);
                    }
                    break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                        NLogUtil.e("ACTION_ACL_DISCONNECTED");
                        sendBondStateBroadcast(context, bluetoothDevice, deviceDisconnected);
                    }
                    break;
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                        final BluetoothDevice device = intent
                                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        final int bondState = intent
                                .getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                        final int preBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                        NLogUtil.d("preBondState = " + preBondState + ", bondState = " + bondState);
                        switch (bondState) {
                            case BluetoothDevice.BOND_BONDING://BOND_BONDING = 11;
                                NLogUtil.e("配对中");
                                sendBondStateBroadcast(context, device, deviceBonding);
                                break;
                            case BluetoothDevice.BOND_BONDED://BOND_BONDED = 12;
                                NLogUtil.e("配对成功");
                                canBond = false;
                                // Stops scanning again in case bonding finished while a scan was
                                // still running.
                                bluetoothAdapter.stopLeScan(mLeScanCallback);
                                //连接扫描过的badgeMac
                                BluetoothLeService.setConnectedMac(device.getAddress());
                                BluetoothLeService.connectFromScan = true;
                                if (mHidConnectUtil != null) {
                                    // The bond state is read again from the device. A device still
                                    // bonded gets an HID connect, and one that has dropped back to
                                    // none is paired and then connected.
                                    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                        mHidConnectUtil.connect(bluetoothDevice);
                                    }

                                    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                        mHidConnectUtil.pair(bluetoothDevice);
                                        mHidConnectUtil.connect(bluetoothDevice);
                                    }
                                }
                                // The bonded broadcast goes out 800 ms later on the looper of the
                                // thread that built this object, after the HID calls above.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendBondStateBroadcast(context, device, deviceBonded);
                                    }
                                }, 800);
                                break;
                            case BluetoothDevice.BOND_NONE://BOND_NONE = 10;
                                // Example: BOND_BONDING (11) to BOND_NONE (10) is reported as a
                                // failure. BOND_BONDED (12) to BOND_NONE is a removal, with
                                // isBondFail set to false.
                                boolean isBondFail = (preBondState == BluetoothDevice.BOND_BONDING);
                                NLogUtil.e(isBondFail ? "配对失败" : "取消配对");
                                sendBondStateBroadcastEx(context, device, deviceBondnone, isBondFail);
                                // Retries when canBond is still set by the scan handler, or on a
                                // first failure from bonding. Both paths clear canBond and set
                                // hasRetryBond, so a failure after this retry does not retry again
                                // until the scan handler starts another attempt.
                                if (canBond || (bluetoothDevice != null && isBondFail && !hasRetryBond)) {//已扫描过码，可以开启配对
                                    canBond = false;
                                    hasRetryBond = true;
                                    boolean ret = bluetoothDevice.createBond();
                                    NLogUtil.i("retry bond ret = " + ret);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
