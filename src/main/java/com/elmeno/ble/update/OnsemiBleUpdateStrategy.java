/*
 * Runs a BLE firmware update through the FotaController library. It loads the firmware file and
 * sends the connected device an OTA-mode command, then drops the link and scans for a DFU address
 * derived from the last connected MAC. When the scan listener sees that address, or the inverted
 * compatible address after 3 s of scanning, it stops the scan and runs the blocking update on a
 * pool thread via handleUpdateSync. Controller progress and completion are posted to the handler
 * and mapped to update states and percentages. Scan timeouts and failed completions retry the flow
 * until retryCount reaches five, and after that a failure is notified.
 */
package com.elmeno.ble.update;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.elmeno.ble.NlsBleStatus;
import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.callback.NlsScanListener;
import com.elmeno.ble.connect.ConnectionState;
import com.elmeno.ble.data.NSpManager;
import com.elmeno.ble.request.Request;
import com.elmeno.ble.request.WriteCharacteristicCallback;
import com.elmeno.ble.scan.AbstractScanner;
import com.elmeno.ble.scan.LeScanner;
import com.elmeno.ble.thread.NThreadPool;
import com.elmeno.ble.update.onsemi.OnsemiFotaPeripheralImpl;
import com.elmeno.ble.update.onsemi.OnsemiFotaPeripheralManagerImpl;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.scanner.protocol.OtaProtocolHelper;
import com.onsemi.ble.BleException;
import com.onsemi.ble.UpdateControllerListener;
import com.onsemi.protocol.update.FotaController;
import com.onsemi.protocol.update.FotaFirmwareFile;
import com.onsemi.protocol.update.FotaOptions;
import com.onsemi.protocol.update.FotaUpdateStep;

import java.util.concurrent.atomic.AtomicInteger;

public class OnsemiBleUpdateStrategy extends AbstractUpdateStrategy {
    private static final String TAG = "[TYPE_UPDATE_ONSEMI] ";
    /**
     * Static gate checked in onScanResult. It is set on a fresh start and cleared on failure or
     * 1.5 s after success, so scan results outside an update are ignored.
     */
    private static volatile boolean startUpdateBle = false;
    /**
     * The scan-timeout path and the failed-completion path share this one budget. Only
     * resetUpdateParam clears it, on a fresh start, so together the two paths allow at most five
     * retries per update.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    private AbstractScanner scanner;
    private InnerScanListener innerScanListener;
    private FotaFirmwareFile firmwareFile;
    private FotaController controller;
    private volatile OnsemiFotaPeripheralManagerImpl onsemiFotaManager;

    private volatile boolean initialized;
    /**
     * Stops a second matching scan result from starting a second update. It is cleared before each
     * scan starts.
     */
    private volatile boolean alreadyFindDevice;
    private Runnable stopScanRunnable;
    private long startScanTimeMillis;

    /**
     * Written in startUpdate and in onScanResult, and read by handleUpdateSync on a pool thread.
     */
    private volatile String dfuAddress;
    private String compatInvertDfuAddress;

    private String otaFilePath;

    private static final int SCAN_DFU_DEVICE_TIMEOUT = 30000;
    private static final int RETRY_UPDATE_COUNT_LIMIT = 5;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, under
     * class-initialization locking.
     */
    private static class SingletonInstance {
        static final OnsemiBleUpdateStrategy INSTANCE = new OnsemiBleUpdateStrategy();
    }

    private OnsemiBleUpdateStrategy() {

    }

    public static OnsemiBleUpdateStrategy getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Must run before startUpdate, because the scanner, controller, FOTA manager and
     * stopScanRunnable are created only here. A second call logs an error and keeps the first
     * manager.
     */
    public OnsemiBleUpdateStrategy init(NlsBleManager manager) {
        if (isInitialized()) {
            NLogUtil.e("Update-Onsemi has already init!");
            return this;
        }
        setBleManager(manager);

        onsemiFotaManager =  getOnsemiFotaManager(manager.getContext());
        controller = new FotaController();

        scanner = new LeScanner(manager, manager.getBluetoothAdapter());
        innerScanListener = new InnerScanListener();
        scanner.addScanListener(innerScanListener);
        // Fires when no DFU device was found within the scan timeout
        stopScanRunnable = new Runnable() {
            @Override
            public void run() {
                if (scanner != null) {
                    scanner.stopScan(true);
                    if (!alreadyFindDevice) {
                        NLogUtil.e(TAG + "超时未发现dfu设备" + " scan total device size: " + scanner.getCurrentScanDeviceSize());
                        // A timeout retry does not scan again. It goes straight to
                        // handleUpdateSync with the current dfuAddress and counts against the same
                        // five-retry budget.
                        if (retryCount.get() < RETRY_UPDATE_COUNT_LIMIT) {
                            retryCount.getAndIncrement();
                            NThreadPool.getInstance().getDefaultExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    handleUpdateSync();
                                }
                            });
                        } else {
                            notifyUpdateFailed(NlsBleStatus.ERR_DFU_FIND_BLE_DFU_DEVICE_TIMEOUT);
                        }
                    }
                }
            }
        };
        initialized = true;
        return this;
    }

    private boolean isInitialized() {
        return (initialized && getBleManager() != null);
    }

    /**
     * Double-checked locking. The volatile field makes the fully built manager visible to other
     * threads, and the manager is given the application context rather than the caller's context.
     */
    private OnsemiFotaPeripheralManagerImpl getOnsemiFotaManager(Context context) {
        if (onsemiFotaManager == null) {
            synchronized (OnsemiFotaPeripheralManagerImpl.class) {
                if (onsemiFotaManager == null) {
                    onsemiFotaManager = new OnsemiFotaPeripheralManagerImpl(context.getApplicationContext());
                }
            }
        }
        return onsemiFotaManager;
    }

    @Override
    public void startUpdate(String... args) {
        // Only the first argument is used, as the firmware file path.
        startUpdate(args[0], false);
    }

    /**
     * With retry true, the file load and peripheral selection are skipped, so firmwareFile,
     * dfuAddress and the selected peripheral from the first attempt are reused.
     */
    private void startUpdate(String filePath, boolean retry) {
        NLogUtil.i(TAG + "startUpdate isRetry: " + retry + ", retryCount: " + retryCount.get());
        if (!retry) {
            startUpdateBle = true;
            // This is the only place the retry budget and alreadyFindDevice are reset before a new
            // update.
            resetUpdateParam();

            firmwareFile = null;
            try {
                otaFilePath = filePath;
                firmwareFile = new FotaFirmwareFile(filePath);
                NLogUtil.i(TAG + "Onsemi firmware file info fotaImg: " + firmwareFile.getFotaImage().getVersion().toString()
                        + ", appImg: " + firmwareFile.getAppImage().getVersion().toString());
            } catch (Exception e) {
                e.printStackTrace();
                NLogUtil.e(e.getMessage());
            }

            // firmwareFile is still null only if the FotaFirmwareFile constructor threw.
            if (null == firmwareFile) {
                notifyUpdateFailed(NlsBleStatus.ERR_DFU_FILE_INVALID);
                return;
            }

            String macAddr = NSpManager.getInstance().getConnectMac();
            // Both candidate addresses come from the same stored MAC. onScanResult only accepts
            // the compatible one after the 3 s window.
            dfuAddress = OtaProtocolHelper.generateBtOtaAddress(macAddr);
            compatInvertDfuAddress = OtaProtocolHelper.generateCompatInvertBtOtaAddress(macAddr);

            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Pre-selects a peripheral for dfuAddress. handleUpdateSync replaces it if dfuAddress
            // later changes.
            BluetoothDevice btDevice = adapter.getRemoteDevice(dfuAddress);
            final OnsemiFotaPeripheralImpl peripheral = new OnsemiFotaPeripheralImpl(btDevice, 0, null);
            peripheral.setPeripheralManager(onsemiFotaManager);
            onsemiFotaManager.setSelected(peripheral);
        }

        // A SERVICE_DISCOVERED link gets the OTA-mode command and the delayed scan. Any other
        // state skips the command and starts scanning at once.
        if (getConnection().getInnerConnectionState() == ConnectionState.SERVICE_DISCOVERED) {
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_ENTER_OTA);
            getConnection().setDeviceToBleOtaMode(new WriteCharacteristicCallback() {
                @Override
                public void onCharacteristicWrite(Request request, byte[] value) {
                    NLogUtil.i(TAG + "send setDeviceToBleOtaMode cmd succeed");
                    alreadyFindDevice = false;
                    // The link is dropped before the scan for the DFU address starts.
                    getConnection().disconnect();
                    // Scanning starts 6 s after the disconnect. startScanTimeMillis is set at
                    // each scan start, so the 3 s window in onScanResult counts from this scan start.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_SCAN_DEVICE);
                            scanner.startScan(getBleManager().getContext(), false);
                            startScanTimeMillis = System.currentTimeMillis();
                            getHandler().postDelayed(stopScanRunnable, SCAN_DFU_DEVICE_TIMEOUT);
                        }
                    }, 6000);
                }

                @Override
                public void onRequestFailed(Request request, int failType, Object value) {
                    NLogUtil.e(TAG + " setDeviceToBleOtaMode failed! failType: " + failType);
                    notifyUpdateFailed(NlsBleStatus.ERR_DFU_CMD_BLE_OTA_REQUEST_FAIL);
                }
            });
            return;
        }
        // Cleared so the coming scan can accept a match.
        alreadyFindDevice = false;

        notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_SCAN_DEVICE);
        scanner.startScan(getBleManager().getContext(), false);
        startScanTimeMillis = System.currentTimeMillis();
        // Same 30 s timeout as the delayed scan in the OTA-command path. stopScanRunnable then
        // either retries or fails.
        getHandler().postDelayed(stopScanRunnable, 30000);
    }


    /**
     * Runs on a pool thread and blocks inside update until the controller returns. The listener is
     * added before the call and removed in finally, so each attempt registers it exactly once.
     */
    private void handleUpdateSync() {
        OnsemiFotaPeripheralImpl peripheral = onsemiFotaManager.getSelected();
        // dfuAddress differs from the selected peripheral's address after onScanResult switched to
        // the compatible address. In that case a new peripheral is built and selected for the
        // current address.
        if (peripheral.getAddress() != null && !dfuAddress.equals(peripheral.getAddress())) {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice btDevice = adapter.getRemoteDevice(dfuAddress);
            final OnsemiFotaPeripheralImpl tempPeripheral = new OnsemiFotaPeripheralImpl(btDevice, 0, null);
            tempPeripheral.setPeripheralManager(onsemiFotaManager);
            onsemiFotaManager.setSelected(tempPeripheral);
        }

        final FotaOptions options = new FotaOptions();
        options.setFile(firmwareFile);

        controller.addListener(updateControllerListener);

        try
        {
            onsemiFotaManager.getSelected().update(controller, options);
        }
        catch (BleException e)
        {
            e.printStackTrace();
            NLogUtil.e(TAG + "runUpdate failed! e: " + e.getMessage());
            // The failure is posted so that notifyUpdateFailed runs on the handler thread, like
            // the listener callbacks.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyUpdateFailed(NlsBleStatus.ERR_DFU_UPDATE_FAIL);
                }
            });
        }
        finally
        {
            controller.removeListener(updateControllerListener);
        }

    }

    /**
     * Callbacks may arrive on the controller's thread. Each one posts its work to the handler, so
     * state and progress notifications go out from one thread.
     */
    private final UpdateControllerListener updateControllerListener = new UpdateControllerListener() {
        @Override
        public void onProgressChanged(final int progress, final int total, final String step)
        {
            NLogUtil.i(TAG + "onProgressChanged progress: " + progress
                    + ", total: " + total
                    + ", step: " + step);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    handleUpdateProgressChange(step);
                    if (total == 0) {
                        notifyUpdateProgressChanged(0);
                    } else {
                        // Percentage is rounded from 100/total*progress. For example, progress 150
                        // of total 600 gives 25.0 and reports 25, and progress 1 of total 3 gives
                        // 33.33 and reports 33. A total of 0 is handled above to avoid dividing by
                        // zero.
                        notifyUpdateProgressChanged(Long.valueOf(Math.round(100d / total * progress)).intValue());
                    }
                }
            });
        }

        @Override
        public void onCompleted(final int status)
        {
            NLogUtil.e(TAG + "onCompleted status: " + status
                    + ", msg: " + statusToString(status));
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Status 0 is success. The succeed state is sent after 1.5 s and the normal
                    // connection is restarted after 2 s, so listeners see success before
                    // reconnection begins.
                    if (status == 0) {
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
                                getConnection().startConnect();
                            }
                        }, 2000);
                        return;
                    }

                    // A failed status retries with retry true while the budget lasts. Depending on
                    // the connection state, startUpdate then either resends the OTA-mode command
                    // or scans directly.
                    if (retryCount.get() < RETRY_UPDATE_COUNT_LIMIT) {
                        retryCount.getAndIncrement();
                        notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_RETRY);
                        startUpdate(otaFilePath, true);
                        return;
                    }
                    notifyUpdateFailed(NlsBleStatus.ERR_DFU_UPDATE_FAIL);
                }
            });
        }
    };

    /**
     * Turns controller completion codes into text used only in the log line of onCompleted. Any
     * code from 7 upward, or a negative code, reads as a general error.
     */
    private String statusToString(int status) {
        switch (status) {
            case 0: return "Success";
            case 1: return "Download rejected due to incompatible Device ID";
            case 2: return "Download rejected due to incompatible Build ID (only for application sub-images)";
            case 3: return "Download rejected due to image size too large or small";
            case 4: return "Download failed due to flash storage error";
            case 5: return "Download failed due to invalid signature";
            case 6: return "Download rejected due to invalid start address";
            default: return "General Error";
        }
    }

    /**
     * Maps controller step names to the state numbers used by notifyUpdateStateChanged. Both image
     * steps report state 4, with subState 4 for the FOTA image and 5 for the app image. An unknown
     * step falls through with state 0 and subState -1. Finished sends nothing here because
     * onCompleted reports the outcome.
     */
    private void handleUpdateProgressChange(String step) {
        int state = 0;
        int subState = -1;
        if (FotaUpdateStep.Idle.name().equals(step)) {
            state = 0;
        } else if (FotaUpdateStep.Connect.name().equals(step)) {
            state = 1;
        } else if (FotaUpdateStep.DiscoverServices.name().equals(step)) {
            state = 2;
        } else if (FotaUpdateStep.Initialize.name().equals(step)) {
            state = 3;
        } else if (FotaUpdateStep.UpdateFotaImage.name().equals(step)) {
            state = 4;
            subState = 4;
        } else if (FotaUpdateStep.UpdateAppImage.name().equals(step)) {
            state = 4;
            subState = 5;
        } else if (FotaUpdateStep.Finished.name().equals(step)) {
            return;
        }
        NLogUtil.i("handleUpdateStateChange updateState: " + state);
        notifyUpdateStateChanged(state, subState);
    }


    @Override
    protected void resetUpdateParam() {
        super.resetUpdateParam();
        alreadyFindDevice = false;
        retryCount.set(0);
    }

    @Override
    protected void notifyUpdateFailed(int errorCode) {
        super.notifyUpdateFailed(errorCode);
        startUpdateBle = false;
    }

    private final class InnerScanListener implements NlsScanListener {
        @Override
        public void onScanStart() {

        }

        @Override
        public void onScanStop() {

        }

        @Override
        public void onScanError(int errorCode, String extra) {
            NLogUtil.e(TAG + "onScanError code: " + errorCode
                    + ", msg: " + extra);
        }

        /**
         * Results are ignored while the scanner is scanning to connect or while no update is in
         * progress.
         */
        @Override
        public void onScanResult(final NlsBleDevice device, boolean connectable) {
            if (scanner == null) {
                NLogUtil.e("onScanResult scanner is null");
                return;
            }
            if (scanner.isScanToConnect()) {
                return;
            }

            if (!startUpdateBle) {
                return;
            }

            // After 3s of scanning, also accept the device advertising the inverted DFU address
            boolean compatibleDev = false;
            long scanTimeDiff = System.currentTimeMillis() - startScanTimeMillis;
            // Example: a result with the compatible address 2.5 s after scan start is ignored, but
            // the same address at 3.2 s is accepted. The exact dfuAddress is accepted at any time.
            if (scanTimeDiff > 3000 && device.getAddress().equals(compatInvertDfuAddress)) {
                compatibleDev = true;
            }
            if (!alreadyFindDevice && !TextUtils.isEmpty(device.getAddress())
                    && ( (device.getAddress().equals(dfuAddress) || compatibleDev) )) {
                alreadyFindDevice = true;
                // The timeout callback is removed before the scan stops, so it cannot start a
                // retry or a failure after a match.
                getHandler().removeCallbacks(stopScanRunnable);
                scanner.stopScan(false);
                NLogUtil.i(TAG + "onScanResult find dfu device: " + device
                            + ", isCompatibleDevice: " + compatibleDev);

                final boolean tempCompatibleDev = compatibleDev;
                if (tempCompatibleDev) {
                    NLogUtil.w(TAG + "convert dfuAddress from: " + dfuAddress
                            + ", to: " + device.getAddress());
                    // Switching dfuAddress makes handleUpdateSync build a peripheral for the
                    // address actually found.
                    dfuAddress = device.getAddress();
                }

                // The update blocks until it completes, so it runs on a pool thread rather than on
                // the scan callback's thread.
                NThreadPool.getInstance().getDefaultExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        handleUpdateSync();
                    }
                });
            }
        }
    }

}
