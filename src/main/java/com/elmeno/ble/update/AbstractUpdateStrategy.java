/*
 * Base class for firmware-update strategies. It reaches the connection, context, handler and
 * observers through the NlsBleManager it holds. It tracks the current update state and image, and
 * sends a state callback only when the state differs from the last one notified. For state 4, a
 * new image also triggers a callback. Failures move to state 8 with an error code. Progress
 * callbacks are sent on every call. Subclasses call resetUpdateParam before a new run, and
 * initRealFrameSize to compute and pass the frame size to the native layer.
 */
package com.elmeno.ble.update;

import android.content.Context;
import android.os.Handler;

import com.newland.core.Native;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.NlsBleStatus;
import com.elmeno.ble.connect.Connection;
import com.elmeno.ble.observer.Observable;
import com.elmeno.ble.poster.MethodInfo;
import com.elmeno.ble.poster.MethodInfoGenerator;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.util.NParserUtil;
import com.elmeno.scanner.entity.NlsFirmwareUpdateInfo;
import com.elmeno.scanner.protocol.OtaProtocolHelper;

public abstract class AbstractUpdateStrategy implements UpdateStrategy{
    protected static final String TAG = "<NlsDfu> ";

    /**
     * This must be set through the constructor or setBleManager before any accessor below is used,
     * since they call it directly.
     */
    private NlsBleManager bleManager;

    /** 当前升级状态 */
    private volatile int updateState = 0;

    /**
     * 上次已通知的升级状态
     */
    private volatile int lastUpdateState = 0;
    /**
     * -1 means no image has been reported, and resetUpdateParam restores that value.
     */
    private volatile int updateImg = -1;
    private volatile int lastUpdateImg = -1;

    /**
     * Separate from updateState: this is the error code a subclass sets during a run, and 0 means
     * no error.
     */
    private int mUpdateErrorStatus = 0;

    private int realFrameSize = 0;


    public AbstractUpdateStrategy(){

    }
    public AbstractUpdateStrategy(NlsBleManager bleManager){
        this.bleManager = bleManager;
    }

    protected NlsBleManager getBleManager() {
        return bleManager;
    }

    protected void setBleManager(NlsBleManager bleManager) {
        this.bleManager = bleManager;
    }

    protected Context getContext() {
        return bleManager.getContext();
    }

    protected Observable getObservable() {
        return bleManager.getObservable();
    }

    public Connection getConnection() {
        return bleManager.getConnection();
    }

    protected Handler getHandler() {
        return bleManager.getHandler();
    }

    /**
     * get current error status
     *
     * @return
     */
    public int getUpdateStatus() {
        return mUpdateErrorStatus;
    }

    /**
     * update error status
     *
     * @param errorStatus
     */
    public void setUpdateStatus(int errorStatus) {
        this.mUpdateErrorStatus = errorStatus;
    }

    /**
     * 通知升级状态更改
     *
     * @param updateState
     */
    protected void notifyUpdateStateChanged(int updateState) {
        NLogUtil.i(TAG + "notifyUpdateStateChanged state: " + NParserUtil.updateStateToString(updateState) + " (" + updateState+")");
        this.updateState = updateState;
        // Repeated calls with the same state send nothing. Because resetUpdateParam sets
        // lastUpdateState to 0, a notify with state 0 right after a reset is also silent.
        if (lastUpdateState != this.updateState) {
            lastUpdateState = this.updateState;
            NlsFirmwareUpdateInfo firmwareUpdateInfo = new NlsFirmwareUpdateInfo(updateState);
            handleCallback(MethodInfoGenerator.onUpdateStateChanged(firmwareUpdateInfo));
        }
    }

    /**
     * 通知升级状态更改（带上类型）
     *
     * @param updateState
     * @param updateImg
     */
    public void notifyUpdateStateChanged(int updateState,int updateImg) {
        NLogUtil.i(TAG + "notifyUpdateStateChanged: state: "+updateState);
        this.updateState = updateState;
        this.updateImg = updateImg;
        if (lastUpdateState != this.updateState) {
            lastUpdateState = this.updateState;
            lastUpdateImg = this.updateImg;
            NlsFirmwareUpdateInfo firmwareUpdateInfo = new NlsFirmwareUpdateInfo(updateState);
            firmwareUpdateInfo.setUpdateImg(updateImg);
            handleCallback(MethodInfoGenerator.onUpdateStateChanged(firmwareUpdateInfo));
        }
        else if(this.updateState == 4 && lastUpdateImg != this.updateImg) {
            lastUpdateImg = this.updateImg;
            NlsFirmwareUpdateInfo firmwareUpdateInfo = new NlsFirmwareUpdateInfo(updateState);
            firmwareUpdateInfo.setUpdateImg(updateImg);
            handleCallback(MethodInfoGenerator.onUpdateStateChanged(firmwareUpdateInfo));
        }
    }

    /**
     * 通知升级失败
     *
     * @param errCode
     */
    protected void notifyUpdateFailed(int errCode) {
        NLogUtil.e("notifyUpdateFailed code: " + errCode + ", msg: " + NlsBleStatus.parse(errCode));
        // Once in state 8, later failures send no callback, so only the first error code of a run
        // reaches observers.
        updateState = 8;
        if (lastUpdateState != updateState) {
            lastUpdateState = updateState;
            NlsFirmwareUpdateInfo firmwareUpdateInfo = new NlsFirmwareUpdateInfo(8);
            firmwareUpdateInfo.setErrCode(errCode);
            handleCallback(MethodInfoGenerator.onUpdateStateChanged(firmwareUpdateInfo));
        }
    }

    /**
     * 通知升级进度更新（百分比）
     *
     * @param progress
     */
    public void notifyUpdateProgressChanged(int progress) {
        // update percent
        NlsFirmwareUpdateInfo firmwareUpdateInfo = new NlsFirmwareUpdateInfo(4, progress);
        // Progress is not deduplicated and does not change updateState or lastUpdateState.
        handleCallback(MethodInfoGenerator.onUpdateProgressChanged(firmwareUpdateInfo));
    }

    /**
     * 统一处理回调
     * @param methodInfo
     */
    protected void handleCallback(MethodInfo methodInfo) {
        getObservable().notifyObservers(methodInfo);
    }

    protected void initRealFrameSize() {
        int realFrameSize = 0;
        // Example: an MTU of 247 gives 239, rounded down to 236. With sub-packet support that
        // becomes 1180.
        realFrameSize = getConnection().getMtu() - 3 - 5;
        // 4的倍数
        boolean incoherent = realFrameSize % 4 != 0;
        realFrameSize = incoherent ? realFrameSize / 4 * 4 : realFrameSize;
        if (OtaProtocolHelper.isDeviceSupportSubPacket()) {
            // 分包发送的话，一次放大5倍
            realFrameSize = realFrameSize * 5;
        }
        setRealFrameSize(realFrameSize);
    }

    private void setRealFrameSize(int realFrameSize) {
        this.realFrameSize = realFrameSize;
        // The value is handed to the native layer as well as kept here, so the two stay in step.
        Native.SetFrameSize(this.realFrameSize);
        NLogUtil.i("SetFrameSize realFrameSize: " + realFrameSize);
    }

    protected void resetUpdateParam() {
        // After this reset, the next non-zero state and any image change notify observers again.
        updateState = 0;
        lastUpdateState = 0;
        updateImg = -1;
        lastUpdateImg = -1;
    }

}
