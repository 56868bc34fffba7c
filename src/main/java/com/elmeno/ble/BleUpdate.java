/*
 * Updates a connected BLE device's firmware in one of two ways. For a zip package, it writes a
 * trigger command over the UART characteristic and hands the package to a DFU service. For a .bin,
 * .bin2 or .bin3 image, it imports the file through native code and streams it from a background
 * thread, packet by packet. startUpgrade first requests a battery reading, which must come back
 * through setBattery, and proceeds only when that reading is at least 30. Both paths report
 * progress and outcome as broadcasts with the ACTION_UPDATE_* actions. The CPU path uses the
 * static mRcvHexData as a mailbox: it clears it, writes, then polls until setRcvHexData stores the
 * device's reply.
 */
package com.elmeno.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.newland.core.MyInt;
import com.newland.core.Native;
import com.elmeno.ble.protocol.UuidManager;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NConvertUtil;
import com.elmeno.ble.util.NFileUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.scanner.protocol.OtaProtocolHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class BleUpdate {
    private static final String TAG = "BleUpdate";
    /**
     * Reassigned by readBluetoothBattery to the battery service and by writeBluetoothData(String)
     * to the UART service, so it holds whichever service was looked up last.
     */
    private BluetoothGattService mUartGattService;


    // 是否保存日志
    public static boolean savelog = true;
    // BLE电量
    public static volatile int battery;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Checked before every data packet in the CPU update thread; when true, the thread runs
     * exitUpgradeTask and returns mid-part.
     */
    private boolean mDestroy;
    /**
     * Static, so it is shared by every instance; cpuOTAUpdate sets it, each exit path of
     * CpuUpdateThread clears it, and the constructor resets it.
     */
    private static volatile boolean isCpuUpdating;

    /**
     * Used for every broadcast sent by both update paths and for reading the default shared
     * preferences.
     */
    Context mContext;

    /**
     * Set by startUpgrade; readBluetoothBattery, writeCommand, writeBluetoothData(String) and the
     * CPU thread all read it and return false when it is null.
     */
    BluetoothGatt mBluetoothGatt;

    /**
     * Upper bound on each chunk that write hands to writeCommand; for example, a 500-byte buffer
     * goes out as chunks of 235, 235 and 30 bytes.
     */
    public static final int DEFAULT_WRITE_BUFFER_SIZE = 235;
    /**
     * Guards mWriteBuffer, which write reuses for every chunk that does not go out directly from
     * the caller's array.
     */
    protected final Object            mWriteBufferLock      = new Object();
    protected       byte[]            mWriteBuffer          = new byte[DEFAULT_WRITE_BUFFER_SIZE];
    /**
     * Cleared when a part's command packets start and set only when the final wait of a part gets
     * the expected reply; exitUpgradeTask reads it to log success.
     */
    boolean upgradeSucceed = false;

    /**
     * Broadcast actions; PROGRESSCHANGED carries the int extras "percent", "currentPart" and
     * "partsTotal", ERROR carries "error", and the low-battery ABORTED carries "msg".
     */
    public static final String ACTION_UPDATE_DEVICECONNECTING = "com.elmeno.bluetooth.le.ACTION_UPDATE_DEVICECONNECTING";
    public static final String ACTION_UPDATE_STARTING = "com.elmeno.bluetooth.le.ACTION_UPDATE_STARTING";
    public static final String ACTION_UPDATE_ENABLINGDFUMODE = "com.elmeno.bluetooth.le.ACTION_UPDATE_ENABLINGDFUMODE";
    public static final String ACTION_UPDATE_FIRMWAREVALIDATING = "com.elmeno.bluetooth.le.ACTION_UPDATE_FIRMWAREVALIDATING";
    public static final String ACTION_UPDATE_DEVICEDISCONNECTING = "com.elmeno.bluetooth.le.ACTION_UPDATE_DEVICEDISCONNECTING";
    public static final String ACTION_UPDATE_COMPLETED = "com.elmeno.bluetooth.le.ACTION_UPDATE_COMPLETED";
    public static final String ACTION_UPDATE_ABORTED = "com.elmeno.bluetooth.le.ACTION_UPDATE_ABORTED";
    public static final String ACTION_UPDATE_PROGRESSCHANGED = "com.elmeno.bluetooth.le.ACTION_UPDATE_PROGRESSCHANGED";
    public static final String ACTION_UPDATE_ERROR = "com.elmeno.bluetooth.le.ACTION_UPDATE_ERROR";

    /**
     * BLE的升级处理类
     *
     * @param gatt
     * @param context
     */
    public BleUpdate(BluetoothGatt gatt, Context context) {
        // The gatt argument is not kept here; mBluetoothGatt is assigned later by startUpgrade.
        mContext = context;
        isCpuUpdating = false;

        // Field initializers run before the constructor body, so mDfuProgressListener is already
        // built even though it is declared below.
        DfuServiceListenerHelper.registerProgressListener(context, mDfuProgressListener);
    }

    /**
     * Turns each DFU service event into a broadcast with the matching action; the device address
     * from the callback is never forwarded.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override public void onDeviceConnecting(final String deviceAddress) {
            NLogUtil.d("onDeviceConnecting");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_DEVICECONNECTING);
            mContext.sendBroadcast(intent);
        }

        @Override public void onDfuProcessStarting(final String deviceAddress) {
            NLogUtil.d("onDfuProcessStarting");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_STARTING);
            mContext.sendBroadcast(intent);
        }

        @Override public void onEnablingDfuMode(final String deviceAddress) {
            NLogUtil.d("onEnablingDfuMode");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_ENABLINGDFUMODE);
            mContext.sendBroadcast(intent);
        }

        @Override public void onFirmwareValidating(final String deviceAddress) {
            NLogUtil.d("onFirmwareValidating");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_FIRMWAREVALIDATING);
            mContext.sendBroadcast(intent);
        }

        @Override public void onDeviceDisconnecting(final String deviceAddress) {
            NLogUtil.d("onDeviceDisconnecting");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_DEVICEDISCONNECTING);
            mContext.sendBroadcast(intent);
        }

        @Override public void onDfuCompleted(final String deviceAddress) {
            NLogUtil.d("onDfuCompleted");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_COMPLETED);
            mContext.sendBroadcast(intent);
        }

        @Override public void onDfuAborted(final String deviceAddress) {
            NLogUtil.d("");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_ABORTED);
            mContext.sendBroadcast(intent);
        }

        @Override public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart,
                                                final int partsTotal) {
            NLogUtil.d("onProgressChanged");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_PROGRESSCHANGED);

            // The percent comes straight from the DFU service, whereas the CPU path computes its
            // own and sends 0 for both part extras.
            intent.putExtra("percent", percent);
            intent.putExtra("currentPart", currentPart);
            intent.putExtra("partsTotal", partsTotal);
            mContext.sendBroadcast(intent);
        }

        // Only the error code goes into the broadcast; errorType and message are written to the
        // log only.
        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            NLogUtil.d("onError=" + error);
            NLogUtil.d("errorType=" + errorType);
            NLogUtil.d("message=" + message);
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_ERROR);
            intent.putExtra("error", error);
            mContext.sendBroadcast(intent);
        }
    };

    /**
     * Calls the base implementation and then logs each characteristic change; it does nothing with
     * the value.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            NLogUtil.d("bleupdate onCharacteristicChanged");
        }
    };

    /**
     * 设置接收到的数据
     *
     * @param hexData
     */
    public static void setRcvHexData(String hexData) {
        // A non-null value ends a waitGetRcvHexData poll within about 10 ms. The field is static,
        // so a reply stored here is seen by any instance's running thread.
        mRcvHexData = hexData;
    }

    /**
     * 设置蓝牙电量
     *
     * @param battery
     */
    public static void setBattery(int battery) {
        // Any nonzero value ends startUpgrade's wait loop early; 0 keeps it waiting.
        BleUpdate.battery = battery;
    }

    /**
     * 通过DFU方式升级zip固件包
     *
     * @param gatt
     * @param filePath
     */
    public void bleOTAUpdate(BluetoothGatt gatt, String mDeviceAddress, String filePath) {
        // The result of the trigger write is not checked, and the DFU setup below proceeds even
        // when gatt is null.
        sendUpdateCommand(gatt);

        Uri uri = null;
        try {
            // The zip is passed both as a file URI and as its path to setZip.
            uri = Uri.fromFile(new File(filePath));

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Each setting is read with a default for when the key is absent: keep bond false,
            // force DFU false, 12 packets.
            final boolean keepBond = preferences.getBoolean("settings_keep_bond", false);
            final boolean assumeDfuNodeAsSecure = preferences.getBoolean("settings_assume_dfu_mode", false);
            // The packet receipt notification default depends on the running API level: true below
            // 23 and false from 23 on.
            final boolean packetReceiptNotificationEnabled = preferences.getBoolean("settings_packet_receipt_notification_enabled",
                    Build.VERSION.SDK_INT < 23); // on Android M and newer it shall be disabled by default.
            String numOfPackets = preferences.getString("settings_number_of_packets", String.valueOf(12));
            // Fallback when the stored text is not a number; for example, "abc" fails to parse and
            // leaves 12.
            int numberOfPackets = 12;
            try {
                numberOfPackets = Integer.parseInt(numOfPackets);
            } catch (final NumberFormatException e) {
                // do nothing, default value is used
            }

            // Targets the address that OtaProtocolHelper.generateBtOtaAddress derives from
            // mDeviceAddress. It disables the service's notification and enables buttonless DFU on
            // secure devices.
            final DfuServiceInitiator starter = new DfuServiceInitiator(OtaProtocolHelper.generateBtOtaAddress(mDeviceAddress)).setDeviceName("DfuTarget").setKeepBond(keepBond)
                    .setForceDfu(assumeDfuNodeAsSecure).setDisableNotification(true).setPacketsReceiptNotificationsEnabled(packetReceiptNotificationEnabled)
                    .setPacketsReceiptNotificationsValue(numberOfPackets).setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

            starter.setZip(uri, filePath);

            // Runs the DFU service without a foreground notification; start then launches
            // DfuService, and its events arrive through mDfuProgressListener.
            starter.setForeground(false);
            starter.start(mContext, DfuService.class);
            NLogUtil.d("starter.start");
        } catch (Exception e) {
            // Any failure while building or starting the initiator is only printed; no broadcast
            // tells the caller it failed.
            e.printStackTrace();
        }
    }

    private void sendUpdateCommand(BluetoothGatt gatt) {

        // With no gatt, the trigger command is skipped and only logged; bleOTAUpdate still goes on
        // to start DFU.
        if (gatt == null) {
            NLogUtil.d("mBluetoothGatt == null");
            return;
        }
        String cmdStr = "@WLSOTA";
        // The text command is converted to hex, framed by getWriteDataPacket, and written on the
        // UART RX characteristic.
        String strCmd = NConvertUtil.realString2HexString(cmdStr);
        String dataPacket = NBluetoothUtil.getWriteDataPacket(strCmd);
        writeBluetoothData(gatt, dataPacket);

    }

    /**
     * BLE通信写数据
     *
     * @param gatt
     * @param value
     * @return
     */
    public boolean writeBluetoothData(BluetoothGatt gatt, String value) {
        // Looks up the UART service and RX characteristic on every call and returns false if
        // either is missing. It then hex-decodes value into the characteristic and asks the stack
        // to write it with a response.
        if (gatt == null || value == null) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = null;

        try {

            // This local variable hides the field, so this overload leaves mUartGattService
            // unchanged, unlike writeBluetoothData(String).
            BluetoothGattService mUartGattService = gatt.getService(UuidManager.getUartServiceUuid());
            NLogUtil.d("mUartGattService=" + mUartGattService);
            if (mUartGattService == null) {
                return false;
            }

            characteristic = mUartGattService.getCharacteristic(UuidManager.getUartRxCharacteristicUuid());
            if (characteristic == null) {
                return false;
            }

            // Turns on local notifications for the same characteristic before writing.
            gatt.setCharacteristicNotification(characteristic, true);

            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            characteristic.setValue(NConvertUtil.hexString2Bytes(value));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // true only means the stack accepted the write request; completion of the write is
        // reported elsewhere.
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * 开始升级
     *
     * @param fileSourcePath
     */
    public void startUpgrade(BluetoothGatt mBluetoothGatt, String mDeviceAddress, String fileSourcePath) {

        // Blocks the calling thread for up to about 5 seconds while waiting for the battery
        // reading.
        NLogUtil.d("mDeviceAddress=" + mDeviceAddress);
        NLogUtil.d("mFilePath=" + fileSourcePath);
        // Stored for writeCommand, writeBluetoothData(String), readBluetoothBattery and the CPU
        // update thread.
        this.mBluetoothGatt = mBluetoothGatt;

        // 1.检查电量
        battery = 0;
        // The reading arrives asynchronously and reaches this class only through setBattery; if
        // the request cannot be made, the loop runs its full 5 seconds.
        readBluetoothBattery();
        // Waits at most 5 s for the reading; without one, battery stays 0 and the update is aborted below.
        for (int waited = 0; battery == 0 && waited < 5000; waited += 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // For example, a reading of 25, or no reading at all (still 0), sends ABORTED with the
        // low-battery message and starts nothing.
        if (battery < 30) {
            // 取消更新数据
            NLogUtil.d("");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_ABORTED);
            intent.putExtra("msg", "The battery is too low.");
            mContext.sendBroadcast(intent);

            return;
        }

        // 2.升级
        if (fileSourcePath == null || !fileSourcePath.endsWith(".zip")) {
            // Any other extension, or a null path, matches neither branch, so nothing starts and
            // no broadcast is sent; for example, "fw.hex" is ignored.
            if (fileSourcePath != null && (fileSourcePath.endsWith(".bin") || fileSourcePath.endsWith(".bin2") || fileSourcePath.endsWith(".bin3"))) {
                cpuOTAUpdate(fileSourcePath);
            }
        } else {
            // Only paths ending in ".zip" take the DFU path; the check is case-sensitive, so
            // ".ZIP" falls to the branch above.
            bleOTAUpdate(mBluetoothGatt, mDeviceAddress, fileSourcePath);
        }
    }

    /**
     * 读取BLE电量
     */
    public boolean readBluetoothBattery() {
        // Uses the battery service and level characteristic from UuidManager. It enables
        // notification and then issues a read, returning whether the read was started; a missing
        // gatt, service or characteristic gives false.
        if (mBluetoothGatt == null) {
            return false;
        }

        // Overwrites the shared mUartGattService field with the battery service.
        mUartGattService = mBluetoothGatt.getService(UuidManager.SERVICE_UUID_BATTERY);
        if (mUartGattService == null) {
            NLogUtil.e("mUartGattService == null");
            return false;
        }
        BluetoothGattCharacteristic characteristic = mUartGattService.getCharacteristic(UuidManager.CHARACTERISTIC_UUID_BATTERY_LEVEL);

        if (characteristic == null) {
            return false;
        }

        //注册通知
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);

        return mBluetoothGatt.readCharacteristic(characteristic);
    }

    //  线程启动
    public void cpuOTAUpdate(String filePath) {
        // A second call while the flag is set returns without starting a thread or sending a
        // broadcast.
        if (isCpuUpdating) {
            return;
        } else {
            isCpuUpdating = true;
        }

        // The update runs asynchronously; this method returns as soon as the thread has started.
        CpuUpdateThread cpuUpdateThread = new CpuUpdateThread(filePath);
        cpuUpdateThread.start();
    }

    /**
     * null means no reply yet. The CPU thread clears it before each exchange, and setRcvHexData
     * fills it from outside.
     */
    public static volatile String mRcvHexData; // 接收到的16进制数据

    /**
     * Sends srcBuffer in chunks of at most 235 bytes, each hex-encoded through writeCommand. A
     * failed chunk is retried from the same offset, with a budget of 50 shared by the whole
     * buffer, so the loop stops after 51 failures. It returns the number of bytes sent, which can
     * be less than the length. An empty array sends nothing and returns 0.
     */
    public int write(byte[] srcBuffer, int len) throws IOException {
        NLogUtil.i("srcLen: " + srcBuffer.length + " write: " + HexDump.toHexString(srcBuffer));

        int offset = 0;
        int retriesLeft = 50;
        while (offset < srcBuffer.length && retriesLeft >= 0)
        {

            synchronized (mWriteBufferLock) {
                int writeSize = 0;
                final int copyLen = Math.min(srcBuffer.length - offset, mWriteBuffer.length);
                final byte[] dest;
                // Only when the whole buffer fits in one chunk is it sent from the caller's array,
                // without copying; for example, a 3-byte probe.
                if (offset == 0 && srcBuffer.length <= mWriteBuffer.length) {
                    // No need to copy data
                    dest = srcBuffer;
                } else {
                    dest = mWriteBuffer;
                    // Larger buffers are copied chunk by chunk into the shared buffer; the lock
                    // keeps another caller from overwriting it between the copy and the send.
                    System.arraycopy(srcBuffer, offset, dest, 0, copyLen);
                }

                try {
                    if (writeCommand("" + HexDump.toHexString(dest, 0, copyLen))) {
                        writeSize = copyLen;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only failed chunks use up the retry budget; successful chunks advance offset by
                // copyLen.
                if (writeSize == 0) {
                    retriesLeft --;
                }

                offset += writeSize;
            }
        }
        return offset;
    }

    /**
     * 写入指令
     *
     * @param writeCmd
     * @return 是否写入成功
     */
    public boolean writeCommand(String writeCmd) {
        // Reads the field once into a local so the null check and the write use the same gatt.
        // Text that isHexString rejects is first converted to hex, then framed and written through
        // writeBluetoothData(String).
        BluetoothGatt mBluetoothGatt = this.mBluetoothGatt;
        NLogUtil.d(" getChargeState " + mBluetoothGatt);
        if (mBluetoothGatt == null) {
            return false;
        }

        if (!NBluetoothUtil.isHexString(writeCmd)) {
            writeCmd = NConvertUtil.realString2HexString(writeCmd);
        }

        String writeData = NBluetoothUtil.getWriteDataPacket(writeCmd);
        return writeBluetoothData(writeData);
    }

    private int readHexData(String hopeRcvHexStr) {
        // Default wait of 1000 ms for replies to probes and command packets.
        return readHexData(hopeRcvHexStr, 1000);
    }

    /**
     * 等待设备返回的数据
     *
     * @param hopeRcvHexStr  预期返回的数据
     * @param timeoutMillis  超时时间
     * @return
     */
    private int readHexData(String hopeRcvHexStr, int timeoutMillis) {
        // Returns 0 when the reply equals hopeRcvHexStr or is "*", -1 when it is "21", and -4 on
        // timeout or any other reply. Because the equality test comes first, a reply of "21"
        // counts as 0 when "21" is expected. "NOACK" skips waiting entirely. The mailbox is not
        // cleared here.
        if (hopeRcvHexStr.equals("NOACK")) {
            NLogUtil.i(" read data no ack,direct return!");
            return 0;
        }
        String rcvHexData = waitGetRcvHexData(timeoutMillis);
        NLogUtil.i("rcvHexData: " + rcvHexData);
        if (rcvHexData != null) {
            NLogUtil.d("rcvHexData : [" + rcvHexData + "], hopeRcvHexStr: [" + hopeRcvHexStr + "]");
            if (rcvHexData.equals(hopeRcvHexStr)) {
                return 0;
            } else {
                if (rcvHexData.equals("*")) {
                    return 0;
                } else if (rcvHexData.equals("21")) {
                    return -1;
                } else {
                    NLogUtil.eTag("BleUpdate", "rcvHexData error! rcvHexData: [" + rcvHexData + "]");
                }
            }
        } else {
            NLogUtil.eTag("BleUpdate", "readHexData rcvHexData is null!");
        }

        return -4;
    }

    /**
     * 等待收发数据（单线程，收到数据后可以继续执行下边的代码）
     *
     * @return 接收到的数据（String）
     */
    private String waitGetRcvHexData(int timeoutMillis) {
        // Polls the mailbox every 10 ms and returns the first non-null value without clearing it.
        // Time is counted by iterations, not by the clock, so the real wait can run longer. For
        // example, 1000 ms allows 100 polls, while 50 is raised to the 100 ms minimum and allows
        // 10.
        NLogUtil.d(" waitGetRcvHexData: start ... timeoutMillis: " + timeoutMillis);

        String rcvData = null;

        int minTimeMillis = 100;
        timeoutMillis = timeoutMillis < minTimeMillis ? minTimeMillis : timeoutMillis;

        int onceTime = 10;
        for (int i = 0; i < timeoutMillis; i += onceTime) {
            SystemClock.sleep(onceTime);

            rcvData = mRcvHexData;
            if (rcvData != null) {
                NLogUtil.d("waitGetRcvHexData GetRevData:  " + mRcvHexData + ", use time:  " + (i + onceTime) + "");
                return rcvData;
            }
        }

        NLogUtil.d("waitGetRcvHexData timeout! timeoutMillis: " + timeoutMillis);
        return null;
    }

    /**
     * BLE通信写数据
     *
     * @param value
     * @return
     */
    public boolean writeBluetoothData(String value) {
        // Same steps as the two-argument overload but uses the stored gatt, and it keeps the UART
        // service in the mUartGattService field.
        BluetoothGatt gatt = this.mBluetoothGatt;
        if (gatt == null || value == null) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = null;

        try {
            mUartGattService = gatt.getService(UuidManager.getUartServiceUuid());
            if (mUartGattService == null) {
                return false;
            }
            characteristic = mUartGattService.getCharacteristic(UuidManager.getUartRxCharacteristicUuid());
            if (characteristic == null) {
                return false;
            }

            //注册通知
            gatt.setCharacteristicNotification(characteristic, true);

            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            characteristic.setValue(NConvertUtil.hexString2Bytes(value));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * CPU形式的更新线程
     */
    class CpuUpdateThread extends Thread {
        /**
         * Path of the image passed to Native.ImportBinFile and used for the file size in progress.
         */
        private String filePath;

        public CpuUpdateThread(String filePath) {
            this.filePath = filePath;
        }

        /**
         * Repeats write and read for as long as readHexData returns -1, with no count limit. After
         * a match, it clears the mailbox, sends writeCommand("") and returns the 1-second ack
         * check. An exception during the first phase returns -2.
         */
        private int sendDataAndReceive(byte[] sendBuf, String rcvHope, String ack) {
            int nResult = -1;
            try {
                NLogUtil.i(" write: [" + (sendBuf.length < 50 ? HexDump.dumpHexString(sendBuf) : sendBuf.length) + "]");
                while (nResult == -1) {
                    // Cleared before each write, so a negative acknowledgement is not read again.
                    BleUpdate.mRcvHexData = null;
                    write(sendBuf, 50);
                    nResult = readHexData(rcvHope);
                }
            } catch (Exception e) {
                NLogUtil.i(" write: Exception[" + (sendBuf.length < 50 ? HexDump.dumpHexString(sendBuf) : sendBuf.length) + "]");
                NLogUtil.d("write Data Exception " + HexDump.toHexString(sendBuf));
                return -2;
            }
            if (nResult == 0) {
                BleUpdate.mRcvHexData = null;
                writeCommand("");
                nResult = readHexData(ack);
            }
            return nResult;
        }

        /**
         * Same loop as above with a 2000 ms wait and no ack phase; it returns 0, -4, or -2 on an
         * exception.
         */
        private int sendDataAndReceive(byte[] sendBuf, String rcvHope) {
            try {
                NLogUtil.i(" to write: [" + (sendBuf.length < 50 ? HexDump.dumpHexString(sendBuf) : sendBuf.length) + "]");
                int nResult = -1;
                while (nResult == -1) {
                    // Cleared before each write, so a negative acknowledgement is not read again.
                    BleUpdate.mRcvHexData = null;
                    BleUpdate.this.write(sendBuf, 50);
                    nResult = readHexData(rcvHope, 2000);
                }
                return nResult;
            } catch (Exception e) {
                NLogUtil.e("write Data Exception [ " + HexDump.toHexString(sendBuf) + "]");
                NLogUtil.e(e);
                return -2;
            }
        }

        @Override
        public void run() {
            // Runs these steps in order: import and validate the image, probe the device, wait for
            // the request reply, then process each part in BOOT, KERNEL, FLASH, APPLICATION order.
            // Each failure clears isCpuUpdating before returning.
            NLogUtil.i("CpuUpdateThread start");
            String[] nslBDKCmdRet = {"Import File Success", "OutOfMemoryError or file path is null", "file open false or file length is 0", "File length is not enough",
                    "File is not bin file", "File crc check failed", "Can't find upgrade information"};

            // Return codes 0 to -6 map to nslBDKCmdRet by absolute value; for example, -5 logs
            // index 5 and larger magnitudes log as unknown. Any nonzero code stops the update.
            int ret = Native.ImportBinFile(filePath);

            int absRet = Math.abs(ret);
            if (absRet >= 7) {
                NLogUtil.d("unknown return: " + ret);
            } else {
                NLogUtil.d(nslBDKCmdRet[absRet]);
            }
            if (ret != 0) {
                isCpuUpdating = false;
                return;
            }

            // The device name embedded in the imported file must be one of the accepted names;
            // null or any other name stops the update.
            String DevNameInFile = Native.GetDevNameFromImportFile();
            if (DevNameInFile == null) {
                NLogUtil.e("Dev Name From Import File is null");
                isCpuUpdating = false;
                return;
            }

            NLogUtil.d("Dev Name From Import File is:" + DevNameInFile);
            if (DevNameInFile.equals("Badge")
                    || DevNameInFile.equals("BADGE")
                    || DevNameInFile.equals("")
                    || DevNameInFile.equals("")
                    || DevNameInFile.equals("")
                    || DevNameInFile.equals("")
                    || DevNameInFile.equals("")
                    || DevNameInFile.equals("")
                    || DevNameInFile.equals("")
                    || DevNameInFile.equals("Ceres-G1")) {
            } else {
                NLogUtil.d("Dev Name From Import File is other:" + DevNameInFile);
                isCpuUpdating = false;
                return;
            }
            // 2.设备检测：向设备发送字符？，最多尝试2次
            int nRetry = 2;
            // A one-byte probe expecting "21". With nRetry 2 and the pre-decrement test, at most
            // two probes are made before giving up.
            byte[] tempSendBuf = {(byte) 0x3f};
            int nSendDataRet = sendDataAndReceive(tempSendBuf, "21");
            while (nSendDataRet != 0 && --nRetry > 0) {
                nSendDataRet = sendDataAndReceive(tempSendBuf, "21");
            }
            if (nSendDataRet != 0) {
                NLogUtil.d("当前无法进行升级，请尝试重新连接工牌！ ");
                isCpuUpdating = false;
                return;
            }

            // 3. 发送Act Request，等待应答，最多尝试2次
            tempSendBuf = new byte[0];
            nRetry = 2;
            do {
                nSendDataRet = sendDataAndReceive(tempSendBuf, "06");
                NLogUtil.d("retryTimes=" + nRetry);
                NLogUtil.d("nSendDataRet=" + nSendDataRet);
            } while (nSendDataRet != 0 && --nRetry > 0);
            if (nSendDataRet != 0) {
                NLogUtil.d("upgrade err:" + nSendDataRet);
                isCpuUpdating = false;
                return;
            }

            NLogUtil.d("begin step 4");

            // 4. 依次处理 boot/kernel/flash/app 升级包
            int[] teActType = {1, 2, 4, 8};
            String[] szUpgradeType = {"BOOT", "KERNEL", "FLASH", "APPLICATION"};
            String[] szBegingJob = {"", "", "", ""};
            String[] szUpgradeDone = {"", "", "", ""};

            // Total file size, used as the denominator for broadcast percentages across all parts.
            long proSum = NFileUtil.getFileSize(filePath);
            long proCount = 0;
            // Becomes false only after a part completes successfully; from then on, each later
            // part first goes through the NEXT DOWN exchange.
            boolean bfirst = true;
            for (int i = 0; i < szUpgradeType.length; i++) {
                MyInt nInfoRet = new MyInt(0);
                MyInt needCmdPacketNum = new MyInt(0);
                MyInt cmdPacketNum = new MyInt(0);
                MyInt dataPacketNum = new MyInt(0);
                // GetParamEx fills the MyInt holders; a nonzero return skips this part and moves
                // on to the next type.
                ret = Native.GetParamEx(teActType[i], nInfoRet, needCmdPacketNum, cmdPacketNum, dataPacketNum);
                if (ret != 0) {
                    NLogUtil.e("GetParam error! ret: " + ret);
                    if (i == (szUpgradeType.length - 1)) {
                        NLogUtil.i("所有升级包已检查完成，等待退出升级");
                    }
                    continue;
                }
                // A zero info code with all three counts at 0 means the image has no such part, so
                // it is skipped. A nonzero info code is logged through the message table and ends
                // the whole part loop.
                if (nInfoRet.getValue() == 0) {
                    if (needCmdPacketNum.getValue() == 0 && cmdPacketNum.getValue() == 0 && dataPacketNum.getValue() == 0) {
                        continue;
                    }
                } else {
                    ret = Math.abs(nInfoRet.getValue());
                    if (ret >= 7) {
                        NLogUtil.e("ERROR: " + ret);
                        break;
                    }
                    NLogUtil.e(nslBDKCmdRet[ret]);
                    break;
                }

                // 5. NEXT DOWN：向设备发送预下载指令
                if (!bfirst) {
                    // Sends an empty array, so it only waits for a reply; a failure here is
                    // logged, and the part still proceeds.
                    int nNextDown = sendDataAndReceive(new byte[0], "");
                    if (nNextDown != 0) {
                        NLogUtil.d("NextDown err:" + nNextDown);
                    } else {
                        NLogUtil.i("NextDown Upgrade Type: " + szUpgradeType[i]);
                    }
                }
                // 6. 设备检测：向设备发送3个字符？，通讯失败（-2/-4）时不再重试
                nRetry = 10;
                // A three-byte probe with up to 10 attempts; it stops early on 0 or on a -2 or -4
                // result.
                tempSendBuf = new byte[]{(byte) 0x3f, (byte) 0x3f, (byte) 0x3f};
                do {
                    nSendDataRet = sendDataAndReceive(tempSendBuf, "");
                } while (nSendDataRet != 0 && nSendDataRet != -2 && nSendDataRet != -4 && --nRetry > 0);
                if (nSendDataRet == 0) {
                    // 7.发送指令报文
                    boolean bBreakFlag = false;
                    BleUpdate.this.upgradeSucceed = false;
                    NLogUtil.d(szBegingJob[i]);
                    // Sends each command packet from GetPackCmd with up to 10 attempts. A null
                    // packet or a failed send sets bBreakFlag, which ends the whole update.
                    for (int j = 0; j < cmdPacketNum.getValue(); j++) {
                        NLogUtil.d("getPackCmd=" + j);
                        byte[] buf = Native.GetPackCmd(teActType[i], j);
                        if (buf != null) {
                            NLogUtil.d("buf length = " + buf.length + ";" + "the send buf is " + HexDump.toHexString(buf));
                            nRetry = 10;
                            do {
                                nSendDataRet = sendDataAndReceive(buf, "");
                            } while (nSendDataRet != 0 && --nRetry > 0);
                            if (nSendDataRet != 0) {
                                NLogUtil.d("SendDataAndReceive err:" + nSendDataRet);
                                bBreakFlag = true;
                                break;
                            }
                        } else {
                            bBreakFlag = true;
                            NLogUtil.d("GetPackCmd is null");
                            break;
                        }
                    }
                    if (bBreakFlag) {
                        break;
                    }

                    // 8.循环发送升级包
                    int nProgress = -1;
                    for (int j = 0; j < dataPacketNum.getValue(); j++) {
                        if (mDestroy) {
                            // 中止收发数据
                            NLogUtil.d("Upgrade Drop out !!!  , Now To exit ");
                            exitUpgradeTask();
                            return;
                        }

                        if (j == 0) {
                            System.currentTimeMillis();
                        }
                        if (j == 0 || j % 10 == 0) {
                            System.currentTimeMillis();
                        }
                        // A null data packet ends sending and, through bBreakFlag, the whole
                        // update.
                        byte[] buf = Native.GetPackData(teActType[i], j);
                        if (buf == null) {
                            bBreakFlag = true;
                            NLogUtil.d("GetPackData is null");
                            break;
                        }
                        // Cumulative across parts and held at proSum - 1 so the percent stays
                        // below 100 while sending; for example, with proSum 1000, a count of 1000
                        // becomes 999, which gives 99%.
                        proCount = proCount + buf.length;
                        if (proCount >= proSum) {
                            proCount = proSum - 1;
                        }
                        NLogUtil.d("writesize=" + proCount);
                        NLogUtil.d(" GetPackData index = " + (j + 1) + "/" + dataPacketNum + " the send buf: " + HexDump.toHexString(buf) + " len: " + (buf != null ? buf.length : 0));
                        if (((j + 1) % 4) != 0 && j != (dataPacketNum.getValue() - 1)) {
                            NLogUtil.d(" GetPackData index = " + (j + 1) + "");
                        }

                        nRetry = 10;
                        do {
                            // Only the last packet of a part uses the variant with the extra ack
                            // phase.
                            if (j == dataPacketNum.getValue() - 1) {
                                NLogUtil.d("SendDataAndReceive last packet ");
                                nSendDataRet = sendDataAndReceive(buf, "", "");
                            } else {
                                NLogUtil.d("elmeno sendBuf=" + HexDump.toHexString(buf));
                                nSendDataRet = sendDataAndReceive(buf, "");
                            }
                        } while (nSendDataRet != 0 && --nRetry > 0);
                        if (nSendDataRet != 0) {
                            NLogUtil.d("GetPackData SendDataAndReceive err:" + nSendDataRet);
                            bBreakFlag = true;
                            break;
                        }
                        if (j == 0 || j % 100 == 0) {
                            System.currentTimeMillis();
                        }
                        // For example, j = 49 of 200 packets gives 50 * 100 / 200 = 25.
                        nProgress = ((j + 1) * 100 / dataPacketNum.getValue());
                        // 最后一包时进度置为100
                        if (j == (dataPacketNum.getValue() - 1)) {
                            nProgress = 100;
                        }

                        //发送广播
                        int percent = (int) (proCount * 100 / proSum);
                        Intent intent = new Intent();
                        intent.setAction(ACTION_UPDATE_PROGRESSCHANGED);
                        NLogUtil.i("filesize=" + proSum);
                        intent.putExtra("percent", percent);
                        // Part extras are always 0 on this path.
                        intent.putExtra("currentPart", 0);
                        intent.putExtra("partsTotal", 0);
                        mContext.sendBroadcast(intent);

                    }
                    if (bBreakFlag == false) {
                        // Clears the mailbox, sends writeCommand(""), and waits 100000 + 10 *
                        // packet count ms; for example, 300 packets gives 103000 ms.
                        if (100 == nProgress) {
                            NLogUtil.d("In updating, wait for complete, DO NOT POWER OFF before completed!!");
                            try {
                                BleUpdate.mRcvHexData = null;
                                writeCommand("");
                                String rcvData = waitGetRcvHexData(100000 + 10 * dataPacketNum.getValue());
                                if (rcvData != null) {
                                    // The expected reply marks success, sends COMPLETED and
                                    // continues to the next part. "21" or any other reply sends
                                    // ABORTED, and a timeout is only logged; each of these then
                                    // reaches the break below.
                                    if ("".equals(rcvData)) {
                                        //升级成功
                                        BleUpdate.this.upgradeSucceed = true;
                                        NLogUtil.d(szUpgradeDone[i]);
                                        //发送广播
                                        Intent intent = new Intent();
                                        intent.setAction(ACTION_UPDATE_COMPLETED);
                                        mContext.sendBroadcast(intent);
                                        bfirst = false;
                                        continue;
                                    } else if ("21".equals(rcvData)) {
                                        NLogUtil.d("UPGRADE FAILED!!!");
                                        //发送广播
                                        Intent intent = new Intent();
                                        intent.setAction(ACTION_UPDATE_ABORTED);
                                        mContext.sendBroadcast(intent);
                                    } else {
                                        NLogUtil.d("UPGRADE OTHER ERROR!!!");
                                        //发送广播
                                        Intent intent = new Intent();
                                        intent.setAction(ACTION_UPDATE_ABORTED);
                                        mContext.sendBroadcast(intent);
                                    }
                                } else {
                                    NLogUtil.d("Wait TimeOut !!!  ");
                                }
                            } catch (Exception e) {
                                NLogUtil.d("read Data Exception");
                            }
                        }

                    }
                } else {
                    NLogUtil.d("devCheck err:" + nSendDataRet);
                }
                // Reached by every part that did not continue after success, so a part that fails
                // or times out ends the loop.
                break;
            }
            // A write exception (-2) exits without running exitUpgradeTask; every other outcome
            // runs it.
            if (nSendDataRet == -2) {
                NLogUtil.d("write exception , direct exit  :" + nSendDataRet);
                isCpuUpdating = false;
                return;
            }
            exitUpgradeTask();
        }

        /**
         * 退出升级任务;
         */
        private void exitUpgradeTask() {
            // Sends an empty array, so it only waits up to 2 seconds for a reply; the result is
            // only logged, and isCpuUpdating is cleared either way.
            NLogUtil.d("ExitUpgradeTask");
            int nSendDataRet = sendDataAndReceive(new byte[0], "");
            if (nSendDataRet != 0) {
                NLogUtil.d("exit err: " + nSendDataRet);
            } else {
                NLogUtil.d("已成功退出升级");
                // Reflects the last part that entered the command-packet step.
                if (upgradeSucceed) {
                    NLogUtil.d("\\n=================\\n==== UPGRADE BADGE SUCCESS ====\\n=================<");
                    NLogUtil.d("");
                }
            }
            isCpuUpdating = false;

        }
    }

}
