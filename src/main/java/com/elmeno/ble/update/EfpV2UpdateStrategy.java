/*
 * Updates a scanner from an .efp V2 package on an "ota-EfpV2" handler thread: first the CPU
 * firmware, then the Bluetooth firmware packed in the same file. After init, startUpdate queues
 * doUpdateLogic. doUpdateLogic imports the file and checks the link and normal operation. It then
 * matches the @PRNQRY product code against the file, reads the hardware parts with @HPIQRY, and
 * runs the CPU transfer between entering and exiting CPU update mode. Once the scanner answers
 * again after its restart, doUpdateBtFirmware chooses a Bluetooth protocol from the parts, exports
 * the matching OTA file and hands it to a strategy from UpdateStrategyFactory. The static
 * sIsUpdating flag tracks the run, and every failure report clears it.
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
import com.elmeno.ble.NlsResult;
import com.elmeno.ble.connect.ConnectionState;
import com.elmeno.ble.task.SendNlsCmdTask;
import com.elmeno.ble.task.TaskGenerator;
import com.elmeno.ble.task.WriteWaitCheckNotifyTask;
import com.elmeno.ble.util.NFileUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.scanner.protocol.NlsCmdProtocolHelper;
import com.elmeno.scanner.entity.NlsFirmwareUpdateInfo;

import java.io.File;

/**
 * EFP V2 文件升级：先升级CPU，再升级蓝牙固件
 */
public class EfpV2UpdateStrategy extends AbstractUpdateStrategy {

    static final String TAG = "[TYPE_UPDATE_EFPV2] ";

    private volatile boolean initialized;
    private HandlerThread mThread;
    private Handler mThreadHandler;

    /**
     * Holder idiom: one instance, created thread-safely on the first getInstance call.
     */
    private static class SingletonInstance{
        static final EfpV2UpdateStrategy INSTANCE = new EfpV2UpdateStrategy();
    }

    public static EfpV2UpdateStrategy getInstance() {
        return EfpV2UpdateStrategy.SingletonInstance.INSTANCE;
    }

    /**
     * Binds the manager and starts the looper once. startUpdate posts to mThreadHandler, so it
     * needs this call first.
     */
    public EfpV2UpdateStrategy init(NlsBleManager bleManager) {
        if (isInitialized()) {
            NLogUtil.e("Update-EfpV2 has already init!");
            return this;
        }
        setBleManager(bleManager);
        mThread = new HandlerThread("ota-EfpV2");
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper());
        initialized = true;
        return this;
    }

    private boolean isInitialized(){
        return initialized && getBleManager() != null;
    }

    @Override
    protected void resetUpdateParam() {
        super.resetUpdateParam();
        initRealFrameSize();
    }

    @Override
    public void startUpdate(String... filePaths) {
        // The flag is set before the job is queued, so isUpdating reports true while the job
        // waits. Only filePaths[0] is read.
        sIsUpdating = true;

        resetUpdateParam();

        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                doUpdateLogic(filePaths[0]);
            }
        });
    }

    private void doUpdateLogic(String filePath) {
        int ret;
        // Only .efp files are imported. Any other path is given -255 in place of an import result,
        // and that value goes through the same conversion.
        if (filePath.endsWith(".efp")) {
            ret = Native.ImportEfpV2File(filePath);
        } else {
            ret = -255;
        }
        if ((ret = NativeStatus.convertImportFileErrorToNlsBleStatus(ret)) != 0) {
            notifyUpdateFailed(ret);
            return;
        }

        notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_STARTING);

        // The link must be in SERVICE_DISCOVERED. Any other state fails with
        // ERR_DFU_DEVICE_DISCONNECTED before any command is sent.
        if(getConnection().getInnerConnectionState() != ConnectionState.SERVICE_DISCOVERED){
            notifyUpdateFailed(NlsBleStatus.ERR_DFU_DEVICE_DISCONNECTED);
            return;
        }

        if(!TaskGenerator.generateCheckDeviceNormalWorkTask(getConnection()).execute()){
            NLogUtil.d("当前无法进行升级，请尝试重新连接扫码器！ ");
            notifyUpdateFailed(NlsBleStatus.ERR_DFU_CMD_CHECK_NORMAL_FAIL);
            return;
        }

        // @PRNQRY reads the device's product code. A task that does not complete is reported as a
        // request timeout.
        SendNlsCmdTask sendNlsCmdTask = TaskGenerator.generateSendNlsCmdTask(getConnection(), "@PRNQRY");
        if(!sendNlsCmdTask.execute()){
            notifyUpdateFailed(NlsBleStatus.ERR_REQUEST_TIMEOUT);
            return;
        }else {
            NlsResult<String> nlsResult = sendNlsCmdTask.getNlsResult();
            int status = nlsResult.getCode();
            boolean isSucceed = nlsResult.retSucceed();
            if (isSucceed) {

                String prnqryStr = nlsResult.getResult();

                // Strips the echoed command tag so the remainder can be compared with the file's
                // product code. An empty remainder means the device cannot take EFP V2.
                prnqryStr = NlsCmdProtocolHelper.removeRespPacketCmdTag(prnqryStr, "@PRNQRY");

                if (TextUtils.isEmpty(prnqryStr)) {
                    notifyUpdateFailed(NlsBleStatus.ERR_DFU_DEVICE_NO_SUPPORT_EFPV2);
                    return;
                }

                String fileProductCode = Native.GetProductCodeNameFromImportFile();

                // Continues only on an exact match between device and file codes. Any mismatch
                // fails with ERR_DFU_FILE_PRODUCT_CODE_NO_MATCH.
                if(!TextUtils.isEmpty(prnqryStr) && prnqryStr.equals(fileProductCode)){


                    sendNlsCmdTask = TaskGenerator.generateSendNlsCmdTask(getConnection(), "@HPIQRY");
                    if(!sendNlsCmdTask.execute()){
                        notifyUpdateFailed(NlsBleStatus.ERR_REQUEST_TIMEOUT);
                        return;
                    }else {
                        nlsResult = sendNlsCmdTask.getNlsResult();
                        status = nlsResult.getCode();
                        isSucceed = nlsResult.retSucceed();
                        if (isSucceed) {

                            NLogUtil.i("innerQueryHardwarePartsInfo result: " + nlsResult.getResult());

                            // The parsed parts are kept, because doUpdateBtFirmware reads their
                            // update protocols later. A null parse means the device cannot take
                            // EFP V2.
                            HardwarePartsInfo hardwarePartsInfo = NlsCmdProtocolHelper.
                                    parseHardwarePartsInfo(nlsResult.getResult());
                            if(hardwarePartsInfo == null){
                                notifyUpdateFailed(NlsBleStatus.ERR_DFU_DEVICE_NO_SUPPORT_EFPV2);
                                return;
                            }

                            // When the file's code contains an HR22 name, the CPU step is reported
                            // as unsupported and only the Bluetooth step runs.
                            if(FirmwareUpdateHelper.isHR22(fileProductCode)){
                                notifyUpdateFailed(NlsBleStatus.ERR_DFU_FILE_NO_SUPPORT_CPU);
                                doUpdateBtFirmware(hardwarePartsInfo);
                                return;
                            }

                            if (!TaskGenerator.generateEnterCpuUpdateModeTask(getConnection()).execute()) {
                                NLogUtil.e("enter cpu update mode fail");
                                notifyUpdateFailed(-1);
                                return;
                            }

                            boolean ret1 = new StartCpuUpdateTask(EfpV2UpdateStrategy.this, filePath).execute();
                            NLogUtil.i("update cpu ret: " + getFlagMsg(ret1));
                            if (!ret1) {
                                if (getUpdateStatus() == 0) {
                                    setUpdateStatus(-1);
                                }
                                notifyUpdateFailed(getUpdateStatus());
                            }

                            NLogUtil.i("exit update cpu mode start");
                            boolean exitRet = TaskGenerator.generateExitCpuUpdateModeTask(getConnection()).execute();
                            NLogUtil.i("[TYPE_UPDATE_EFPV2] exit cpu update mode ret: " + getFlagMsg(exitRet));
                            // A failed exit changes the status only when the transfer also failed
                            // and the status is still 0.
                            if (!exitRet) {
                                if (getUpdateStatus() == 0) {
                                    if (!ret1) {
                                        setUpdateStatus(-1);
                                    }
                                }
                            }

                            // Both steps failing gives ABORTED. Otherwise a status of 0 gives
                            // SUCCEED. A failed transfer was already reported above, so it is not
                            // reported again here.
                            if(!exitRet && !ret1){
                                NLogUtil.e("exit cpu update mode fail");
                                notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_ABORTED);
                            } else {
                                NLogUtil.i("已成功退出升级");
                                // 升级流程完成
                                if (getUpdateStatus() == 0) {
                                    // 数据全部成功，才回调成功
                                    NLogUtil.i("\\n=================\\n==== UPGRADE CPU SUCCESS ====\\n=================<");
                                    notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_SUCCEED);
                                } else {
                                    // 升级流程失败状态，记录日志
                                    NLogUtil.e("\\n=================\\n==== UPGRADE CPU fail ====\\n=================<");
                                    if (ret1) {
                                        notifyUpdateFailed(getUpdateStatus());
                                    }
                                }
                            }

                            // Only a successful transfer goes on to the restart wait and the
                            // Bluetooth step.
                            if (!ret1) {
                                return;
                            }

                            // The flag is cleared before the Bluetooth step, which runs through a
                            // separate strategy.
                            sIsUpdating = false;

                            // After 0.5 s UPDATING is reported, then there is a 6 s wait for the
                            // scanner to restart before it is polled.
                            SystemClock.sleep(500);
                            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_UPDATING);

                            //扫码器重启过程中
                            SystemClock.sleep(6000);
                            NLogUtil.d("TAG41 sleep 5s");

                            // 等待设备重启后恢复正常工作
                            final int maxloop = 8;
                            int loop = maxloop;
                            // Up to 8 checks, each with a 2 s timeout and a 2 s pause after a
                            // failure, so roughly 32 s in the worst case before the run fails with
                            // -1.
                            while (loop-- > 0){
                                WriteWaitCheckNotifyTask  checkNotifyTask = TaskGenerator.generateCheckDeviceNormalWorkTask(getConnection());
                                checkNotifyTask.setTimeoutMillis(2000);
                                ret1 = checkNotifyTask.execute();
                                if(!ret1) {
                                    NLogUtil.d( "当前仍无法连上设备" );
                                    SystemClock.sleep(2000);
                                } else {
                                    break;
                                }
                            }
                            if(!ret1) {
                                notifyUpdateFailed(-1);
                                return;
                            }

                            NLogUtil.d("TAG41 升级cpu成功，继续升级ble");

                            doUpdateBtFirmware(hardwarePartsInfo);
                        }else {
                            // -5010 from this query is reported as -5501, while the same code from
                            // @PRNQRY becomes -5405.
                            if(status == -5010){
                                status = -5501;
                            }
                            notifyUpdateFailed(status);
                        }
                    }

                } else {
                    notifyUpdateFailed(NlsBleStatus.ERR_DFU_FILE_PRODUCT_CODE_NO_MATCH);
                    return;
                }

            } else {
                if(status == -5010){
                    status = -5405;
                }
                notifyUpdateFailed(status);
            }
        }
    }

    /**
     * The first part naming protocol 01 or 02 decides the path: 02 exports an onsemi .fota file,
     * and 01 exports a Nordic .zip. With no such part, or when the export returns an empty result,
     * the run is reported as SUCCEED. Otherwise a strategy chosen by UpdateStrategyFactory from
     * the exported path takes over.
     */
    private void doUpdateBtFirmware(HardwarePartsInfo hardwarePartsInfo){

        //假设同时只存在以下单一协议

        String updateProtocol = null;
        for(HardwarePartsInfo.PartInfo info : hardwarePartsInfo.getPartInfoList()){
            if("01".equals(info.getUpdateProtocol())){
                updateProtocol = "01";
                break;
            } else if("02".equals(info.getUpdateProtocol())){
                updateProtocol = "02";
                break;
            }
        }
        if(updateProtocol == null){
            NLogUtil.e("current device does not support  update bt!");
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_SUCCEED);
            return;
        }

        // The target file is recreated empty before the native export writes into it.
        String outputOtaFilePath = initBleOtaFile(updateProtocol);
        if("02".equals(updateProtocol)) {
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_UPDATING, NlsFirmwareUpdateInfo.UPDATE_IMG_BLE_ONSEMI_FOTA);
            if (TextUtils.isEmpty(Native.ExportBleOtaFileFromEfpV2("02", outputOtaFilePath))) {
                notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_SUCCEED);
                return;
            }
            UpdateStrategy updateStrategy = UpdateStrategyFactory.generateUpdateStrategy(getBleManager(), outputOtaFilePath);
            if(updateStrategy == null){
                NLogUtil.e("no find adapter strategy");
                notifyUpdateFailed(NlsBleStatus.ERR_DFU_FILE_INVALID);
                return;
            }
            updateStrategy.startUpdate(outputOtaFilePath);
        } else {
            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_UPDATING, NlsFirmwareUpdateInfo.UPDATE_IMG_BLE_NORDIC);
            if (TextUtils.isEmpty(Native.ExportBleOtaFileFromEfpV2("01", outputOtaFilePath))) {
                notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_SUCCEED);
                return;
            }
            UpdateStrategy updateStrategy = UpdateStrategyFactory.generateUpdateStrategy(getBleManager(), outputOtaFilePath);
            if(updateStrategy == null){
                NLogUtil.e("no find adapter strategy");
                notifyUpdateFailed(NlsBleStatus.ERR_DFU_FILE_INVALID);
                return;
            }
            updateStrategy.startUpdate(outputOtaFilePath);
        }
    }

    /**
     * Builds the path in the report helper's OTA directory, deletes any old copy and creates an
     * empty file. The .fota and .zip extensions are the ones FirmwareUpdateHelper.isBtOtaFile
     * accepts.
     */
    private String initBleOtaFile(String updateProtocol){
        String fileName = "02".equals(updateProtocol) ?
                "ota-onsemi.fota" : "ota-nordic.zip";
        String filePath = NlsReportHelper.getInstance().
                getOtaDirPath() + fileName;
        File file = new File(filePath);
        if(file.exists()){
            file.delete();
        }
        NFileUtil.createOrExistsFile(file);
        return filePath;
    }

    /**
     * It is static so isUpdating can be queried without the instance.
     */
    private static volatile boolean sIsUpdating;
    public static boolean isUpdating(){
        return sIsUpdating;
    }

    @Override
    protected void notifyUpdateFailed(int failStatus) {
        super.notifyUpdateFailed(failStatus);
        sIsUpdating = false;
    }

    private String getFlagMsg(boolean flag) {
        return flag ? "succeed" : "fail";
    }
}
