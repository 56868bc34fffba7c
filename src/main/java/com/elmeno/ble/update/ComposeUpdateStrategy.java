/*
 * Runs a combined update: a CPU firmware file first, then an optional BLE firmware file, on a
 * dedicated handler thread. It imports the CPU file through the native layer and checks the device
 * type. It then runs blocking tasks in order: check the device is working, enter CPU update mode,
 * send the CPU image, and exit the mode. It reports each outcome through the base class
 * notifications. After a CPU success it waits, polls until the device answers again, and hands the
 * BLE file to a strategy chosen by UpdateStrategyFactory. A static flag tells callers whether the
 * CPU phase is in progress.
 */
package com.elmeno.ble.update;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.newland.core.Native;
import com.newland.core.NativeStatus;
import com.elmeno.ble.NlsBleStatus;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.NlsReportHelper;
import com.elmeno.ble.task.TaskGenerator;
import com.elmeno.ble.task.WriteWaitCheckNotifyTask;
import com.elmeno.ble.util.NFileUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.scanner.protocol.OtaProtocol;
import com.elmeno.scanner.entity.NlsFirmwareUpdateInfo;

import java.io.File;

public class ComposeUpdateStrategy extends AbstractUpdateStrategy {

    static final String TAG = "[TYPE_UPDATE_COMPOSE] ";
    private volatile boolean initialized;

    private HandlerThread mThread;
    private Handler mThreadHandler;

    /**
     * Static, so it reflects any instance. It is set by startUpdate and cleared on failure or once
     * the CPU phase succeeds.
     */
    private static volatile boolean sIsUpdating = false;

    public static ComposeUpdateStrategy getInstance() {
        return SingletonInstance.INSTANCE;
    }

    public ComposeUpdateStrategy() {

    }

    /**
     * Must run before startUpdate, since it creates the thread whose handler startUpdate posts to.
     * A second call, while a manager is set, keeps the existing thread and manager.
     */
    public ComposeUpdateStrategy init(NlsBleManager nlsBleManager) {
        if (isInitialized()) {
            NLogUtil.e("Update-Compose has already init!");
            return this;
        }
        setBleManager(nlsBleManager);
        mThread = new HandlerThread("ota-compose");
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper());
        initialized = true;
        return this;
    }

    private boolean isInitialized() {
        return initialized && getBleManager() != null;
    }

    @Override
    protected void resetUpdateParam() {
        super.resetUpdateParam();
        // Recomputing the frame size reads the current connection's MTU, so the connection must
        // exist when an update starts.
        initRealFrameSize();
    }

    /**
     * @param filePaths filePaths[0]: cpu传文件，filePaths[1]:ble的文件
     */
    @Override
    public void startUpdate(final String... filePaths) {
        // The flag is set on the caller's thread before posting. filePaths needs at least two
        // entries, or the posted task fails when indexing.
        sIsUpdating = true;
        resetUpdateParam();
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                doUpdateLogic(filePaths[0], filePaths[1]);
            }
        });
    }

    private void doUpdateLogic(String cpuFilePath, String bleOtaFilePath) {
        //1. 首先导入文件
        int ret = -1;
        // 仅成功导入的efp文件跳过设备类型校验
        boolean isEfpImported = false;
        // The extension picks the import routine: .nfp and .efp have their own, and anything else
        // is imported as a raw binary.
        if (cpuFilePath.endsWith(".nfp")) {
            ret = Native.ImportNfpFile(cpuFilePath);
        } else if (cpuFilePath.endsWith(".efp")) {
            ret = Native.ImportEfpV2File(cpuFilePath);
            // Only a successful .efp import skips the device-type check below.
            isEfpImported = ret == 0;
        } else {
            ret = Native.ImportBinFile(cpuFilePath);
        }

        int importResult = NativeStatus.convertImportFileErrorToNlsBleStatus(ret);
        if (importResult != 0) {
            notifyUpdateFailed(importResult);
            return;
        }
        //2. update
        String devName = Native.GetDevNameFromImportFile();
        if (devName == null) {
            NLogUtil.e("Dev Name From Import File is null");
            notifyUpdateFailed(-1);
            return;
        }
        NLogUtil.i("Dev Name From Import File is:" + devName);

        if (!isEfpImported && !OtaProtocol.isSupportCpuOtaDeviceType(devName)) {
            NLogUtil.d("Dev Name From Import File is other:" + devName);
            notifyUpdateFailed(NlsBleStatus.ERR_DFU_FILE_NO_SUPPORT_CPU);
            // For an HR22 file, the failure is reported first, and then the BLE update still runs
            // with the second path.
            if (FirmwareUpdateHelper.isHR22(devName)) {
                doUpdateBtFirmware(bleOtaFilePath);
            }
            return;
        }

        // CPU升级阶段
        notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_STARTING);
        //1.检查设备是否正常工作
        WriteWaitCheckNotifyTask checkTask = TaskGenerator.generateCheckDeviceNormalWorkTask(getConnection());
        // Each execute call returns only when its task finishes, so every step runs in sequence on
        // the update thread.
        boolean ready = checkTask.execute();
        if (!ready) {
            NLogUtil.d("当前无法进行升级，请尝试重新连接扫码器！ ");
            notifyUpdateFailed(NlsBleStatus.ERR_DFU_CMD_CHECK_NORMAL_FAIL);
            return;
        }

        boolean entered = TaskGenerator.generateEnterCpuUpdateModeTask(getConnection()).execute();
        if (!entered) {
            NLogUtil.e("enter cpu update mode fail");
            notifyUpdateFailed(-1);
            return;
        }
        // updateCpu
        boolean result = new StartCpuUpdateTask(this, cpuFilePath).execute();
        NLogUtil.i("update cpu ret: " + getFlagMsg(result));
        if (!result) {
            // This guarantees a non-zero status after a failed CPU transfer, so the checks below
            // see it as failed.
            if (getUpdateStatus() == 0) {
                setUpdateStatus(-1);
            }
            notifyUpdateFailed(getUpdateStatus());
        }

        // exitCpu
        NLogUtil.i("exit update cpu mode start");
        // Exiting update mode is attempted even when the CPU transfer failed.
        boolean exitResult = TaskGenerator.generateExitCpuUpdateModeTask(getConnection()).execute();
        NLogUtil.i(TAG + "exit cpu update mode ret: " + getFlagMsg(exitResult));
        if (!exitResult && getUpdateStatus() == 0 && !result) {
            setUpdateStatus(-1);
        }

        // Aborted is reported only when both the transfer and the exit failed. If the exit
        // succeeds after a failed transfer, status is non-zero and notifyUpdateFailed is called
        // again, but the state is already 8, so no second callback is sent.
        if (!exitResult && !result) {
            NLogUtil.e("exit cpu update mode fail");
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_ABORTED);
        } else {
            NLogUtil.i("已成功退出升级");
            if (getUpdateStatus() == 0) {
                NLogUtil.i("\\n=================\\n==== UPGRADE CPU SUCCESS ====\\n=================<");
                notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_SUCCEED);
            } else {
                NLogUtil.e("\\n=================\\n==== UPGRADE CPU fail ====\\n=================<");
                notifyUpdateFailed(getUpdateStatus());
            }
        }

        if (!result) {
            return;
        }

        // The CPU phase is finished here, so the flag is cleared before the BLE phase starts.
        sIsUpdating = false;
        //CPU升级完后等待一段时间再升级Ble
        SystemClock.sleep(500);
        notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_UPDATING);
        SystemClock.sleep(6000);
        NLogUtil.d("TAG41 sleep 5s");
        //检测设备正常工作
        boolean isNormalRunning = false;
        // Up to 8 attempts, each with a 2000 ms timeout and a 2000 ms pause after a failure. If
        // all fail, the update is reported as failed.
        for (int i = 0; i < 8; i++) {
            checkTask = TaskGenerator.generateCheckDeviceNormalWorkTask(getConnection());
            checkTask.setTimeoutMillis(2000);
            isNormalRunning = checkTask.execute();
            if (isNormalRunning)
                break;
            else {
                NLogUtil.d("当前仍无法连上设备");
                SystemClock.sleep(2000);
            }
        }
        if (!isNormalRunning) {
            notifyUpdateFailed(-1);
        } else {
            NLogUtil.d("TAG41 升级cpu成功，继续升级ble");
            // updateBle
            doUpdateBtFirmware(bleOtaFilePath);
        }
    }

    private void doUpdateBtFirmware(final String bleOtaFilePath) {
        // With no BLE file, the CPU result alone counts as a complete success.
        if (TextUtils.isEmpty(bleOtaFilePath)) {
            // 只升级成功
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_SUCCEED);
            return;
        }
        UpdateStrategy updateStrategy = UpdateStrategyFactory.generateUpdateStrategy(getBleManager(), bleOtaFilePath);
        if (updateStrategy == null) {
            NLogUtil.e("no find adapter strategy");
            notifyUpdateFailed(NlsBleStatus.ERR_DFU_FILE_INVALID);
            return;
        }
        // The image type passed with the state separates the two BLE strategies. Any strategy
        // other than Nordic is reported as the onsemi FOTA image.
        if (updateStrategy instanceof NordicBleUpdateStrategy) {
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_UPDATING, NlsFirmwareUpdateInfo.UPDATE_IMG_BLE_NORDIC);
        } else {
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_UPDATING, NlsFirmwareUpdateInfo.UPDATE_IMG_BLE_ONSEMI_FOTA);
        }
        updateStrategy.startUpdate(bleOtaFilePath);
    }

    private String initBleOtaFile(String deviceType) {
        // Device type "02" selects the onsemi file name, and any other value the Nordic one. An
        // existing file is deleted and an empty one is created at the same path.
        String fileName = "02".equals(deviceType) ? "ota-onsemi.fota" : "ota-nordic.zip";
        String filePath = NlsReportHelper.getInstance().getOtaDirPath() + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        NFileUtil.createOrExistsFile(file);
        return filePath;
    }

    public static boolean isUpdating() {
        return sIsUpdating;
    }

    private static class SingletonInstance {
        static final ComposeUpdateStrategy INSTANCE = new ComposeUpdateStrategy();
    }


    @Override
    protected void notifyUpdateFailed(int errCode) {
        // Every failure path also clears the updating flag, so isUpdating returns false after a
        // failed run.
        super.notifyUpdateFailed(errCode);
        sIsUpdating = false;
    }

    private String getFlagMsg(boolean result) {
        return result ? "succeed" : "fail";
    }
}
