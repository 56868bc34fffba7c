/*
 * Singleton strategy that flashes a firmware zip over BLE with the Nordic DFU library. A non-retry
 * startUpdate derives the expected DFU address, plus an inverted-variant fallback, from the saved
 * connected MAC. If services are discovered, it tells the device to enter BLE OTA mode and
 * disconnects; otherwise it goes straight to scanning. It then scans up to 30 s for the DFU
 * advertiser. A scan match leads to handleBleUpdate, which launches DfuService; on timeout with
 * retries left, handleBleUpdate is also called directly on the expected address. Library callbacks
 * arrive in BleUpdateProgressListener, which maps them to update states and retries through the
 * shared retryCount. init must run first because it builds the scanner, listeners and timeout
 * runnable.
 */
package com.elmeno.ble.update;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.elmeno.ble.NlsBleStatus;
import com.elmeno.ble.DfuService;
import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.callback.NlsScanListener;
import com.elmeno.ble.connect.ConnectionState;
import com.elmeno.ble.data.NSpManager;
import com.elmeno.ble.request.Request;
import com.elmeno.ble.request.WriteCharacteristicCallback;
import com.elmeno.ble.scan.AbstractScanner;
import com.elmeno.ble.scan.LeScanner;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.scanner.protocol.OtaProtocolHelper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class NordicBleUpdateStrategy extends AbstractUpdateStrategy {
    private static final String TAG = "[TYPE_UPDATE_NORDIC] ";

    /**
     * Scan window in milliseconds before stopScanRunnable runs.
     */
    private final static int SCAN_DFU_DEVICE_TIMEOUT = 30000;
    /**
     * One budget shared by the scan-timeout, abort and error paths. It is reset only by a
     * non-retry start, so five retries in total are allowed across all paths.
     */
    private final static int RETRY_UPDATE_COUNT_LIMIT = 5;
    /**
     * Gates InnerScanListener. It is set at a non-retry start and cleared on failure, on abort
     * after the retry limit, or 1.5 s after completion.
     */
    private static volatile boolean startUpdateBle;

    /**
     * Set on the first matching scan result, so later results in the same scan are ignored and the
     * timeout runnable does not retry.
     */
    private volatile boolean alreadyFindDevice;
    private volatile boolean initialized;
    private InnerScanListener innerScanListener;
    /**
     * Read by onScanResult to allow name or inverted-address matches only after 3 s of scanning.
     */
    private long startScanTimeMillis;
    private BleUpdateProgressListener listener;

    private String compatInvertDfuAddress;
    /**
     * Volatile because onScanResult may replace it with a matched device's address, and later
     * retries reuse that value.
     */
    private volatile String dfuAddress;
    private String otaFilePath;

    private AbstractScanner scanner;
    private Runnable stopScanRunnable;

    private final AtomicInteger retryCount = new AtomicInteger(0);

    private NordicBleUpdateStrategy() {
    }

    private static class SingletonInstance {
        private static final NordicBleUpdateStrategy INSTANCE = new NordicBleUpdateStrategy();
    }

    public static NordicBleUpdateStrategy getInstance() {
        return NordicBleUpdateStrategy.SingletonInstance.INSTANCE;
    }

    /**
     * The progress listener and scan listener are registered only on the first init; a repeated
     * call returns before registering again.
     */
    public NordicBleUpdateStrategy init(NlsBleManager bleManager) {
        if (this.isInitialized()) {
            NLogUtil.e("Update-Nordic has already init!");
            return this;
        }
        setBleManager(bleManager);

        listener = new BleUpdateProgressListener();
        DfuServiceListenerHelper.registerProgressListener(getContext(), listener);

        scanner = new LeScanner(bleManager, bleManager.getBluetoothAdapter());
        innerScanListener = new InnerScanListener();
        scanner.addScanListener(innerScanListener);

        // Runs SCAN_DFU_DEVICE_TIMEOUT ms after a scan starts. If no device matched and retries
        // remain, it launches DFU directly on the expected address without another scan; otherwise
        // it reports ERR_DFU_FIND_BLE_DFU_DEVICE_TIMEOUT.
        stopScanRunnable = new Runnable() {
            @Override
            public void run() {
                if (scanner != null) {
                    scanner.stopScan(true);
                    if (!alreadyFindDevice) {
                        NLogUtil.e(TAG + "超时未发现dfu设备 scan total device size: " + scanner.getCurrentScanDeviceSize());
                        if (retryCount.get() < RETRY_UPDATE_COUNT_LIMIT) {
                            retryCount.getAndIncrement();
                            handleBleUpdate(dfuAddress);
                        } else {
                            //升级失败
                            notifyUpdateFailed(NlsBleStatus.ERR_DFU_FIND_BLE_DFU_DEVICE_TIMEOUT);
                        }
                    }
                }
            }
        };
        this.initialized = true;
        return this;
    }

    private boolean isInitialized() {
        return initialized && getBleManager() != null;
    }

    /**
     * @param filePaths ble升级文件
     */
    @Override
    public void startUpdate(String... filePaths) {
        // Only the first path is used and any further paths are ignored.
        this.startUpdate(filePaths[0], false);
    }

    /**
     * isRetry true keeps the file path, both addresses and retryCount from the first attempt. Only
     * a false value resets them and raises startUpdateBle.
     */
    private void startUpdate(String filePath, boolean isRetry) {
        NLogUtil.i(TAG + "startUpdate isRetry: " + isRetry + ", retryCount: " + retryCount.get());
        if (!isRetry) {
            startUpdateBle = true;

            resetUpdateParam();
            this.otaFilePath = filePath;
            String connectMacAddress = NSpManager.getInstance().getConnectMac();
            // Both addresses come from OtaProtocolHelper and the MAC saved in NSpManager. The
            // matching in onScanResult depends on them.
            dfuAddress = OtaProtocolHelper.generateBtOtaAddress(connectMacAddress);
            //兼容dfu地址反转
            compatInvertDfuAddress = OtaProtocolHelper.generateCompatInvertBtOtaAddress(connectMacAddress);
        }

        //设置扫描头到蓝牙ota模式
        if (getConnection().getInnerConnectionState() == ConnectionState.SERVICE_DISCOVERED) {
            // A connected device is first told to enter BLE OTA mode. Only after that write
            // succeeds does this code disconnect and start scanning.
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_ENTER_OTA);
            getConnection().setDeviceToBleOtaMode(new WriteCharacteristicCallback() {
                @Override
                public void onCharacteristicWrite(Request request, byte[] data) {
                    NLogUtil.i(TAG + "send setDeviceToBleOtaMode cmd succeed");
                    // Cleared before the scan starts, so a true left over from an earlier attempt
                    // cannot block matching.
                    alreadyFindDevice = false;
                    getConnection().disconnect();
                    notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_SCAN_DEVICE);
                    scanner.startScan(getBleManager().getContext(), false);
                    // Recorded right after startScan. The 3-second window for compatible matches
                    // counts from this time.
                    startScanTimeMillis = System.currentTimeMillis();
                    //扫描超时后停止扫描，并重试或结束升级
                    getHandler().postDelayed(stopScanRunnable, SCAN_DFU_DEVICE_TIMEOUT);
                }

                @Override
                public void onRequestFailed(Request request, int failType, Object value) {
                    // A failed mode switch ends the update at once and does not use the retry
                    // budget.
                    NLogUtil.e(TAG + " setDeviceToBleOtaMode failed! failType: " + failType);
                    //升级失败
                    notifyUpdateFailed(NlsBleStatus.ERR_DFU_CMD_BLE_OTA_REQUEST_FAIL);
                }
            });
        } else {
            //未连接，直接扫描dfu设备
            alreadyFindDevice = false;
            // With no discovered services there is nothing to write, so scanning starts right away
            // with the same timeout handling.
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_SCAN_DEVICE);
            scanner.startScan(getBleManager().getContext(), false);
            startScanTimeMillis = System.currentTimeMillis();
            //扫描超时后停止扫描，并重试或结束升级
            getHandler().postDelayed(stopScanRunnable, SCAN_DFU_DEVICE_TIMEOUT);
        }
    }

    /**
     * Starts DfuService asynchronously through DfuServiceInitiator; progress and outcome arrive
     * later in BleUpdateProgressListener. An exception while building or starting is reported as
     * ERR_DFU_UPDATE_FAIL and not retried.
     */
    private void handleBleUpdate(String dfuAddress) {
        try {
            final Uri uri = Uri.fromFile(new File(this.otaFilePath));

            //Android 6.0以下启用数据包回执通知
            final boolean enablePRN = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
            // Device name, bond removal, no forced DFU, no library notification, and buttonless
            // secure DFU enabled are fixed for every attempt. Only the address and PRN flag vary.
            final DfuServiceInitiator starter = new DfuServiceInitiator(dfuAddress)
                    .setDeviceName("DfuTarget")
                    .setKeepBond(false)
                    .setForceDfu(false)
                    .setDisableNotification(true)
                    .setPacketsReceiptNotificationsEnabled(enablePRN)
                    .setPacketsReceiptNotificationsValue(DfuServiceInitiator.DEFAULT_PRN_VALUE)
                    .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

            starter.setZip(uri, otaFilePath);
            // Runs DfuService without making it a foreground service of its own.
            starter.setForeground(false);
            starter.start(getContext(), DfuService.class);

            NLogUtil.i(TAG + "ble start update");

        } catch (Exception badFilePath) {
            badFilePath.printStackTrace();
            notifyUpdateFailed(NlsBleStatus.ERR_DFU_UPDATE_FAIL);
        }
    }

    @Override
    protected void resetUpdateParam() {
        super.resetUpdateParam();
        alreadyFindDevice = false;
        retryCount.set(0);
    }

    @Override
    protected void notifyUpdateFailed(int errCode) {
        // Clearing startUpdateBle makes scan results arriving after a failure get ignored.
        super.notifyUpdateFailed(errCode);
        startUpdateBle = false;
    }

    private final class InnerScanListener implements NlsScanListener {

        @Override
        public void onScanStart() {
        }

        @Override
        public void onScanError(int code, String str) {
            NLogUtil.e(TAG + "onScanError code: " + code + ", msg: " + str);
        }

        @Override
        public void onScanStop() {

        }

        @Override
        public void onScanResult(NlsBleDevice mBleDevice, boolean isScanToConnect) {
            // Results are dropped while the scanner is in scan-to-connect mode or when no BLE
            // update is running.
            if (scanner == null) {
                NLogUtil.e("onScanResult scanner is null");
                return;
            }
            //过滤掉扫码连接设备
            if (scanner.isScanToConnect()) {
                return;
            }

            //升级完成后不处理ble相关信息
            if (!startUpdateBle) {
                return;
            }

            //扫描开始3秒后，名称或反转地址匹配的设备也视为dfu设备
            boolean isCompatibleDevice = System.currentTimeMillis() - startScanTimeMillis > 3000 &&
                    (mBleDevice.getName().equals("DfuTarg")
                            ||
                            mBleDevice.getAddress().equals(compatInvertDfuAddress));
            // The exact dfuAddress matches at any time; after 3 s, the name "DfuTarg" or the
            // inverted address also match. For example, a "DfuTarg" device seen at 2 s with
            // another address is ignored, but the same device seen at 4 s is accepted and its
            // address replaces dfuAddress.
            if (!alreadyFindDevice && !TextUtils.isEmpty(mBleDevice.getAddress()) &&
                    (
                            mBleDevice.getAddress().equals(dfuAddress)
                                    ||
                                    isCompatibleDevice
                    )) {
                // The flag is set and the timeout is cancelled before DFU launches, so
                // stopScanRunnable cannot start a second attempt.
                alreadyFindDevice = true;
                getHandler().removeCallbacks(stopScanRunnable);
                scanner.stopScan(false);
                NLogUtil.i(TAG + "onScanResult find dfu device: " + mBleDevice + ", isCompatibleDevice: " + isCompatibleDevice);
                if (isCompatibleDevice) {
                    NLogUtil.w(TAG + "convert dfuAddress from: " + dfuAddress + ", to: " +
                            mBleDevice.getAddress());
                    // The replacement is kept in the field, so timeout retries in this update use
                    // the matched address.
                    dfuAddress = mBleDevice.getAddress();
                }
                handleBleUpdate(dfuAddress);
            }
        }
    }

    /**
     * Translates DFU library callbacks into this SDK's update states and progress. Its abort and
     * error handlers also decide on retries.
     */
    private class BleUpdateProgressListener extends DfuProgressListenerAdapter {

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            NLogUtil.i(TAG + "onDeviceConnecting address: " + deviceAddress);
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_CONNECTING);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            NLogUtil.i(TAG + "onDeviceConnected address: " + deviceAddress);
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_CONNECTED);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            NLogUtil.i(TAG + "onDfuProcessStarting");
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_STARTING);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            NLogUtil.i(TAG + "onDfuProcessStarted");
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_UPDATING);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            NLogUtil.i(TAG + "onEnablingDfuMode");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            NLogUtil.i(TAG + String.format(Locale.US, "onProgressChanged percent: %d, speed: %f, " +
                            "avgSpeed: %f," +
                            "currentPart: %d, partsTotal: %d",
                    percent, speed, avgSpeed, currentPart, partsTotal));
            // Only the percentage is forwarded to observers; the speed and part counts are just
            // logged.
            notifyUpdateProgressChanged(percent);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            NLogUtil.i(TAG + "onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            NLogUtil.i(TAG + "onDeviceDisconnecting");
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_DISCONNECTING);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            NLogUtil.i(TAG + "onDfuCompleted");
            // Success is reported and startUpdateBle cleared at 1.5 s, before the reconnect posted
            // for 2 s, so no scan result is handled as part of the finished update.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_SUCCEED);
                    startUpdateBle = false;
                }
            }, 1500);

            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //重连设备
                    getConnection().startConnect();
                }
            }, 2000);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            NLogUtil.i(TAG + "onDfuAborted");
            // A retry goes back through startUpdate with isRetry true. The device re-enters OTA
            // mode or a new scan begins, while retryCount keeps counting.
            if (retryCount.get() < RETRY_UPDATE_COUNT_LIMIT) {
                retryCount.getAndIncrement();
                notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_RETRY);
                startUpdate(otaFilePath, true);
            } else {
                //升级中断
                notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_ABORTED);

                startUpdateBle = false;
            }
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            NLogUtil.e(TAG + String.format(Locale.US, "onError address: %s, error: %d, " +
                            "errorType: %d, message: %s",
                    deviceAddress, error, errorType, message));

            // The pair errorType 0 and error 4097 ends the update as ERR_DFU_FILE_NO_FOUND_NORDIC
            // with no retry. Other errors retry until the shared limit is reached.
            if (errorType == 0 && error == 4097) {
                notifyUpdateFailed(NlsBleStatus.ERR_DFU_FILE_NO_FOUND_NORDIC);
            } else if (retryCount.get() < RETRY_UPDATE_COUNT_LIMIT) {
                retryCount.getAndIncrement();
                notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_RETRY);
                startUpdate(otaFilePath, true);
            } else {
                //升级失败
                notifyUpdateFailed(NlsBleStatus.ERR_DFU_UPDATE_FAIL);
            }
        }
    }
}
