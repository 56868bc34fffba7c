/*
 * Entry point for firmware updates. A lazily created singleton must first be given an
 * NlsBleManager through init; init may also start the keep-alive service. startUpdate then checks
 * and normalizes one or two file paths, asks UpdateStrategyFactory for a matching strategy and
 * hands the paths to it. Every rejection goes to the manager's observable as an update-state
 * change carrying an error code. The stored manager is the shared state: context and observer
 * dispatch both go through it, so init must run before startUpdate or initKeepAliveService.
 */
package com.elmeno.ble.update;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.elmeno.ble.NlsBleStatus;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.common.SdkConfig;
import com.elmeno.ble.poster.MethodInfo;
import com.elmeno.ble.poster.MethodInfoGenerator;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.scanner.entity.NlsFirmwareUpdateInfo;

/**
 * FirmwareUpdate实现
 */
public class FirmwareUpdateImpl implements FirmwareUpdate {
    private NlsBleManager bleManager;
    /**
     * Ensures startForegroundService is called at most once on Android O and later. It is set just
     * before the call and never cleared here.
     */
    public volatile boolean initNotification;
    private UpdateStrategy strategy;

    /**
     * Written last in init. isInitialized also requires a non-null manager, so init(null) leaves
     * the instance open to a later init.
     */
    private volatile boolean initialized;

    private FirmwareUpdateImpl() {
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE on the first getInstance call, under
     * class-initialization locking.
     */
    private static class SingletonInstance {
        private static final FirmwareUpdateImpl INSTANCE = new FirmwareUpdateImpl();
    }

    public static FirmwareUpdateImpl getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * A repeated call only logs and returns the same instance, so the first manager passed in is
     * kept. The keep-alive service starts only when SdkConfig.needCreateAliveService is set.
     */
    public FirmwareUpdateImpl init(NlsBleManager bleManager) {
        if (this.isInitialized()) {
            NLogUtil.e("FirmwareUpdateImpl has already init!");
            return this;
        }
        this.bleManager = bleManager;
        if (SdkConfig.needCreateAliveService) {
            this.initKeepAliveService();
        }
        this.initialized = true;
        return this;
    }

    private boolean isInitialized() {
        return initialized && getBleManager() != null;
    }

    public void initKeepAliveService() {
        NLogUtil.i("initKeepAliveService");
        // The channel is created before the service starts because its foreground notification is
        // built for that channel ID.
        FirmwareUpdateService.initDfuNotificationChannel(this.getContext());
        Intent intent = new Intent(this.getContext(), FirmwareUpdateService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean android13 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
            // On Android 13 and later with notifications disabled, this returns before
            // initNotification is set, so a later call can try again.
            if (android13 && !((NotificationManager) this.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled()) {
                NLogUtil.e("android13 notification disable");
                return;
            }

            if (!initNotification) {
                initNotification = true;
                NLogUtil.i("initKeepAliveService startForegroundService");
                this.getContext().startForegroundService(intent);
            }
        } else {
            this.getContext().startService(intent);
        }
    }

    private NlsBleManager getBleManager() {
        return bleManager;
    }

    @Override
    public void startUpdate(String... filePaths) {
        // Only 1 or 2 paths pass. For example, three paths give ERR_DFU_FILE_NUMBER_INVALID.
        int length = filePaths.length;
        if (length != 1 && length != 2) {
            this.notifyUpdateFailed(NlsBleStatus.ERR_DFU_FILE_NUMBER_INVALID);
            return;
        }
        //判空
        String mcuFirmwareFilePath = filePaths[0];
        // With a single path, that path takes the MCU slot. With two paths, the second is the BLE
        // file.
        String bleFirmwareFilePath = (length == 2) ? filePaths[1] : null;
        // Examples: {"", "b.zip"} becomes {"b.zip"}; {"a.bin", ""} becomes {"a.bin"}; {"", ""}
        // becomes null and is reported as ERR_DFU_FILE_PATH_IS_NULL.
        filePaths = this.getCheckNullFilePaths(mcuFirmwareFilePath, bleFirmwareFilePath);
        if (filePaths == null) {
            NLogUtil.e("startUpgrade failed! filePaths is null!");
            this.notifyUpdateFailed(NlsBleStatus.ERR_DFU_FILE_PATH_IS_NULL);
            return;
        }

        // The factory chooses from the normalized paths. A null result means no strategy fits,
        // which is reported as ERR_DFU_FILE_INVALID.
        strategy = UpdateStrategyFactory
                .generateUpdateStrategy(bleManager, filePaths);
        if (strategy == null) {
            NLogUtil.e("no find adapter strategy");
            this.notifyUpdateFailed(NlsBleStatus.ERR_DFU_FILE_INVALID);
            return;
        }
        strategy.startUpdate(filePaths);
    }

    /**
     * 判空，并且将参数列表简化为0 1 2三种长度
     */
    private String[] getCheckNullFilePaths(String mcuFirmwareFilePath, String bleFirmwareFilePath) {
        // Uses TextUtils.isEmpty, so null and "" are treated alike. The third branch is reached
        // only when both paths are non-empty, which keeps the MCU path first.
        if (TextUtils.isEmpty(mcuFirmwareFilePath)
                && !TextUtils.isEmpty(bleFirmwareFilePath)) {
            return new String[]{bleFirmwareFilePath};
        } else if (!TextUtils.isEmpty(mcuFirmwareFilePath) && TextUtils.isEmpty(bleFirmwareFilePath)) {
            return new String[]{mcuFirmwareFilePath};
        } else if (!TextUtils.isEmpty(mcuFirmwareFilePath)) {
            return new String[]{mcuFirmwareFilePath, bleFirmwareFilePath};
        }
        return null;
    }

    /**
     * Builds an update info object with state code 8 and the given error code, wraps it through
     * MethodInfoGenerator.onUpdateStateChanged and hands it to every observer of the manager.
     */
    protected void notifyUpdateFailed(int errCode) {
        NlsFirmwareUpdateInfo updateInfo = new NlsFirmwareUpdateInfo(8);
        updateInfo.setErrCode(errCode);
        MethodInfo methodInfo = MethodInfoGenerator.onUpdateStateChanged(updateInfo);
        bleManager.getObservable().notifyObservers(methodInfo);
    }

    private Context getContext() {
        return this.bleManager.getContext();
    }

    private BluetoothAdapter getBluetoothAdapter() {
        return this.bleManager.getBluetoothAdapter();
    }
}
