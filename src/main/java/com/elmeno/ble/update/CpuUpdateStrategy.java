/*
 * Runs a CPU firmware update for a connected BLE scanner on its own handler thread, using one
 * lazily created shared instance. init must come first: it binds the manager and starts the looper
 * that startUpdateEx posts to. startUpdate uses the static cpuUpdating flag to turn away a second
 * run, resets the update parameters and queues the job. The job imports the file natively, checks
 * the device name it carries, confirms the device works normally, enters CPU update mode, runs
 * StartCpuUpdateTask, exits the mode and reports success, abort or failure through the inherited
 * notify methods. Device replies reach the polling helpers through the static mRcvHexData field.
 */
package com.elmeno.ble.update;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.newland.core.Native;
import com.newland.core.NativeStatus;
import com.elmeno.ble.NlsBleStatus;
import com.elmeno.ble.HexDump;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.task.TaskGenerator;
import com.elmeno.ble.task.TaskManager;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.scanner.protocol.OtaProtocol;

import java.io.IOException;

/**
 * 采用16进制字符串方式和设备交换数据 更新CPU
 */
public class CpuUpdateStrategy extends AbstractUpdateStrategy {

    static final String TAG = "[TYPE_UPDATE_CPU] ";

    /**
     * Chunk size for write: a payload longer than this goes out in pieces of at most 244 bytes.
     */
    public static final int DEFAULT_WRITE_BUFFER_SIZE = 244;
    /**
     * Holds the latest hex reply stored through setRcvHexData. It is volatile so the polling
     * thread sees a value stored from another thread.
     */
    public static volatile String mRcvHexData;

    /**
     * It is static so isCpuUpdating works without the instance. It is cleared at the end of a run
     * and by every notifyUpdateFailed call.
     */
    private static volatile boolean cpuUpdating;
    private boolean mDestroy;
    private volatile boolean initialized;
    private HandlerThread mThread;
    private Handler mThreadHandler;
    private TaskManager mTaskManager;
    protected final Object mWriteBufferLock = new Object();
    protected byte[] mWriteBuffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];

    /**
     * Holder idiom: the JVM creates INSTANCE once, thread-safely, on the first getInstance call.
     */
    private static class SingletonInstance{
        static final CpuUpdateStrategy INSTANCE = new CpuUpdateStrategy();
    }
    private CpuUpdateStrategy(){

    }

    public static CpuUpdateStrategy getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * A repeated call on an initialized instance only logs and returns the same instance, so the
     * manager and thread are not replaced.
     */
    public CpuUpdateStrategy init(NlsBleManager bleManager) {
        if (isInitialized()) {
            NLogUtil.e("Update-Cpu has already init!");
            return this;
        }
        setBleManager(bleManager);
        mThread = new HandlerThread("ota-cpu");
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper());
        initialized = true;
        return this;
    }

    private boolean isInitialized(){
        // Counts as initialized only when the flag is set and a manager is present.
        return initialized && getBleManager() != null;
    }

    boolean upgradeSucceed = false;

    @Override
    public void startUpdate(String... nlbPaths) {
        // The flag is set before the job is queued, so a second call made while the job is waiting
        // or running returns here. Only the first path is used.
        if(cpuUpdating) {
            NLogUtil.e("has already start updating cpu!");
            return;
        }
        cpuUpdating = true;
        resetUpdateParam();
        startUpdateEx(nlbPaths[0]);
    }

    /**
     * 在异步线程中执行升级，并自行回调升级结束的状态
     */
    public void startUpdateEx(final String filePath) {
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isEfpFile = false;
                int ret;
                // The extension picks the importer: .nfp, .efp (V2 format), and any other path is
                // imported as a raw binary.
                if (filePath.endsWith(".nfp")) {
                    ret = Native.ImportNfpFile(filePath);
                } else if (filePath.endsWith(".efp")) {
                    ret = Native.ImportEfpV2File(filePath);
                    // Only a successful .efp import marks the file as EFP, and that lets it skip
                    // the device-type check below.
                    isEfpFile = (ret == 0);
                } else {
                    ret = Native.ImportBinFile(filePath);
                }
                // The native result is mapped to a status. Any non-zero status ends the run as a
                // failure with that code.
                if ((ret = NativeStatus.convertImportFileErrorToNlsBleStatus(ret)) != 0) {
                    notifyUpdateFailed(ret);
                    return;
                }
                String devNameFromFile = Native.GetDevNameFromImportFile();
                if (devNameFromFile == null) {
                    NLogUtil.e("Dev Name From Import File is null");
                    notifyUpdateFailed(-1);
                    return;
                }

                NLogUtil.i("Dev Name From Import File is:" + devNameFromFile);

                // A non-EFP file must name a device type that OtaProtocol accepts for CPU OTA. For
                // example, a .bin with any other embedded name fails with ERR_DFU_FILE_NO_SUPPORT
                // before any command is sent.
                if (!isEfpFile && !OtaProtocol.isSupportCpuOtaDeviceType(devNameFromFile)) {
                    NLogUtil.d("Dev Name From Import File is other:" + devNameFromFile);
                    notifyUpdateFailed(NlsBleStatus.ERR_DFU_FILE_NO_SUPPORT);
                } else {

                    notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_STARTING);

                    if (!TaskGenerator.generateCheckDeviceNormalWorkTask(getConnection()).execute()) {
                        NLogUtil.d("当前无法进行升级，请尝试重新连接扫码器！ ");
                        notifyUpdateFailed(NlsBleStatus.ERR_DFU_CMD_CHECK_NORMAL_FAIL);
                        return;
                    }

                    if (!TaskGenerator.generateEnterCpuUpdateModeTask(getConnection()).execute()) {
                        NLogUtil.e("enter cpu update mode fail");
                        notifyUpdateFailed(-1);
                        return;
                    }

                    boolean ret1 = new StartCpuUpdateTask(CpuUpdateStrategy.this, filePath).execute();
                    NLogUtil.i("update cpu ret: " + getFlagMsg(ret1));
                    if (!ret1) {
                        // A failed transfer that left the status at 0 is forced to -1, so the
                        // final check cannot report success.
                        if (getUpdateStatus() == 0) {
                            setUpdateStatus(-1);
                        }

                        notifyUpdateFailed(getUpdateStatus());
                    }

                    NLogUtil.i("exit update cpu mode start");
                    // Exit is attempted even after a failed transfer. ret is reused here: 0 means
                    // the exit worked and 1 means it failed.
                    ret = TaskGenerator.generateExitCpuUpdateModeTask(getConnection()).execute() ? 0 : 1;
                    NLogUtil.i("[TYPE_UPDATE_CPU] exit cpu update mode ret: " + getFlagMsg(ret == 0));
                    if (ret == 1 && getUpdateStatus() == 0 && !ret1) {
                        setUpdateStatus(-1);
                    }

                    //结束事件
                    if (ret == 1 && !ret1) {
                        NLogUtil.e("exit cpu update mode fail");
                        notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_ABORTED);
                    } else {
                        NLogUtil.i("已成功退出升级");
                        // 升级流程完成
                        if (getUpdateStatus() == 0) { // 数据全部成功，才回调成功
                            NLogUtil.i("\\n=================\\n==== UPGRADE CPU SUCCESS ====\\n=================<");
                            notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_SUCCEED);
                        } else {
                            // 升级流程失败状态，记录日志
                            NLogUtil.e("\\n=================\\n==== UPGRADE CPU fail ====\\n=================<");

                            notifyUpdateFailed(getUpdateStatus());
                        }
                    }
                }
                // The flag is cleared here as well as in notifyUpdateFailed, so the success and
                // abort paths also allow a new startUpdate.
                cpuUpdating = false;
            }
        });
    }

    @Override
    protected void notifyUpdateFailed(int errorCode) {
        super.notifyUpdateFailed(errorCode);
        cpuUpdating = false;
    }

    public static boolean isCpuUpdating() {
        return cpuUpdating;
    }

    public static void setRcvHexData(String hexStr) {
        mRcvHexData = hexStr;
    }

    /**
     * Sends src through writeData in chunks no longer than mWriteBuffer and returns the number of
     * bytes counted as sent. A chunk whose send returns false or throws counts as zero and uses up
     * one retry, which allows 51 failed attempts in total. For example, 500 bytes go out as 244,
     * 244 and 12.
     */
    private int write(byte[] src, int where) throws IOException {

        NLogUtil.i("srcLen: " + src.length + " write: " + HexDump.toHexString(src));

        int bytesWritten = 0;
        int trycount = 50;
        final int length = mWriteBuffer.length;
        while (bytesWritten < src.length && trycount >= 0) {
            // The lock keeps the shared buffer from being refilled while a chunk copied into it is
            // still being sent.
            synchronized (mWriteBufferLock) {
                int n = Math.min(src.length - bytesWritten, length);
                byte[] data;
                // A payload that fits in one chunk is passed on directly, without a copy.
                if (bytesWritten == 0 && src.length <= length) {
                    // speed up common case
                    data = src;
                } else {
                    System.arraycopy(src, bytesWritten, mWriteBuffer, 0, n);
                    data = mWriteBuffer;
                }
                boolean canWrite = false;
                try {
                    canWrite = writeData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!canWrite) {
                    n = 0;
                }
                bytesWritten += n;

                if (n == 0)
                    trycount--;
            }
        }
        return bytesWritten;
    }

    /**
     * Writes the command to the characteristic and returns true without checking the outcome of
     * the write.
     */
    private boolean writeCommand(String cmdStr) {
        NLogUtil.dTag(TAG, "command: " + cmdStr);
        getConnection().writeCharacteristic(cmdStr);
        return true;
    }

    /**
     * Returns true once the bytes are handed to sendBleData. A failure can show only as an
     * exception, which write catches.
     */
    private boolean writeData(byte[] bytes) {
        getConnection().sendBleData(bytes);
        return true;
    }

    private int readHexData(String hopeRcvHexStr) {
        return readHexData(hopeRcvHexStr, 1000);
    }

    /**
     * Returns 0 when the reply equals the expected string or is "*", -1 for "21", -4 for any other
     * reply, and -4007 when no reply arrives in time. An expected value of NOACK returns 0 at once
     * without waiting.
     */
    private int readHexData(String hopeRcvHexStr, int timeoutMillis) {
        if (hopeRcvHexStr.equals("NOACK")) {
            NLogUtil.i(" read data no ack,direct return!");
            return 0;
        }

        String rcvHexData = waitGetRcvHexData(timeoutMillis);
        NLogUtil.i("rcvHexData: " + rcvHexData);
        if (rcvHexData != null) {
            NLogUtil.d("rcvHexData : [" + rcvHexData + "], hopeRcvHexStr: [" + hopeRcvHexStr + "]");
            if(rcvHexData.equals(hopeRcvHexStr)) {
                return 0;
            } else if
            (rcvHexData.equals("*")) {
                return 0;
            } else if
            (rcvHexData.equals("21")) {
                return -1;
            } else {
                NLogUtil.eTag(TAG, "rcvHexData error! rcvHexData: [" + rcvHexData + "]");
                return -4;
            }
        }
        NLogUtil.eTag(TAG, "readHexData rcvHexData is null!");
        return -4007;
    }

    /**
     * Polls mRcvHexData every 10 ms until it is non-null or the time runs out; timeouts under 100
     * ms are raised to 100. For example, with 1000 ms a reply stored at 35 ms is seen on the
     * fourth poll, at 40 ms.
     */
    private String waitGetRcvHexData(int timeoutMillis) {
        NLogUtil.d(" waitGetRcvHexData: start ... timeoutMillis: " + timeoutMillis);
        final int sleepTime = 10;
        int useTime = 0;
        int maxTime = timeoutMillis;
        if(timeoutMillis < 100) {
            maxTime = 100;
        }
        while (useTime < maxTime) {
            SystemClock.sleep(sleepTime);
            useTime += sleepTime;
            if (mRcvHexData != null) {
                NLogUtil.d("waitGetRcvHexData GetRevData:  " + mRcvHexData + ", use time:  " + useTime + "ms");
                return mRcvHexData;
            }
        }
        NLogUtil.d("waitGetRcvHexData timeout! timeoutMillis: " + maxTime);
        return null;
    }
    @Override
    protected void resetUpdateParam() {
        super.resetUpdateParam();
        initRealFrameSize();
    }

    private String getFlagMsg(boolean flag) {
        return flag ? "succeed" : "fail";
    }
}
