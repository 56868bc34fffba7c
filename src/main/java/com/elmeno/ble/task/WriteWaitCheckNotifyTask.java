/*
 * Sends one command frame and then decides from the device's characteristic-changed notifications
 * whether it succeeded. doAction starts the write, and onMessage matches each notification in one
 * of two check modes, reporting success or failure through resultReady. A failed write request
 * also ends the task with a failure. errorStatus records the outcome so the caller can read it
 * after the task finishes. The pending write request is kept so a CPU-update failure reply can
 * drop its queued packets. Retries wait 300 ms when the frame has a 0x02 byte after its first
 * byte.
 */
package com.elmeno.ble.task;

import android.text.TextUtils;

import com.elmeno.ble.NlsBleStatus;
import com.elmeno.ble.entity.BleMessage;
import com.elmeno.ble.request.GenericRequest;
import com.elmeno.ble.request.Request;
import com.elmeno.ble.request.WriteCharacteristicCallback;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.util.NStringUtil;
import com.elmeno.scanner.protocol.GeneralProtocolHelper;
import com.elmeno.scanner.protocol.OtaProtocol;

import java.util.Arrays;

/**
 *  写数据，等待"发送回应"或"校验数据"任务
 */
public class WriteWaitCheckNotifyTask extends BaseTask {
    /**
     * In mode 0 the whole payload must equal checkData byte for byte. In mode 1 the payload is
     * reduced to a value string first, and "0" or "1" decides the result.
     */
    static final int CHECK_MODE_DIRECT_COMPARE = 0;
    static final int CHECK_MODE_PARSE_DATA = 1;

    private byte[] sendData;
    /**
     * Arrays.equals treats two nulls as equal, so with a null checkData only a null payload counts
     * as a match.
     */
    private byte[] checkData;
    private boolean autoWriteType;
    private int checkMode = CHECK_MODE_DIRECT_COMPARE;
    private boolean isWriteDelay;
    /**
     * This reply is optional. When it is null, a mismatching payload in mode 0 is ignored and the
     * task keeps waiting.
     */
    private byte[] checkErrorData;
    /** error status */
    private int errorStatus = 0;
    /**
     * Written by doAction and read from onMessage, so it is volatile.
     */
    private volatile GenericRequest request;

    WriteWaitCheckNotifyTask(WriteWaitCheckNotifyBuilder builder) {
        super(builder.timeoutMillis, builder.retryTotalCount, builder.connection, builder.timeoutCanRetry);
        this.sendData = builder.sendValue;
        this.checkData = builder.checkValue;
        this.autoWriteType = builder.autoWriteType;
        this.checkMode = builder.checkMode;
        this.isWriteDelay = builder.isWriteDelay;
        this.checkErrorData = builder.checkErrorData;
    }

    @Override
    public void doAction() {
        // A successful write does nothing here. The task finishes only on a matching notification,
        // on a failed request, or through the base class.
        request = getConnection().sendBleData(sendData, autoWriteType, isWriteDelay, new WriteCharacteristicCallback() {
            @Override
            public void onCharacteristicWrite(Request request, byte[] finalValue) {
            }

            @Override
            public void onRequestFailed(Request request, int status, Object value) {
                NLogUtil.e("WriteWaitCheckNotifyTask onRequestFailed. failType: " + status);
                WriteWaitCheckNotifyTask.this.setErrorStatus(NlsBleStatus.ERR_CMD_REQUEST_FAILED);
                WriteWaitCheckNotifyTask.this.resultReady(false);
            }
        });
    }

    @Override
    public void onMessage(BleMessage message) {
        super.onMessage(message);
        // Only characteristic-changed messages are checked. Other types go only to the base handler.
        if (message.getType() != BleMessage.TYPE_CHARACTERISTIC_CHANGED) return;
        byte[] receiveData = message.getPayload();
        if (checkMode == CHECK_MODE_DIRECT_COMPARE) {
            if (Arrays.equals(checkData, receiveData)) {
                setErrorStatus(0);
                resultReady();
            } else if (checkErrorData != null && Arrays.equals(checkErrorData, receiveData)) {
                NLogUtil.e("received device return fail! data: " + NStringUtil.toHex(receiveData));
                if (Arrays.equals(this.checkErrorData,
                        OtaProtocol.BYTES_RCVD_CPU_UPDATE_DATA_FAIL)) {
                    //如果直接CPU升级数据失败，则应删掉剩余未发送的包
                    if (request != null) {
                        if (request.remainQueue != null && request.remainQueue.size() > 0) {
                            NLogUtil.dTag("TAG41", "清除剩余未发送包 left: " + request.remainQueue.size());
                        }
                        // Nulling the queue is how the remaining packets of that write are
                        // dropped, so nothing more is sent after the device has rejected the
                        // update data.
                        request.remainQueue = null;
                    }
                }
                // -1 is the generic failure code used by this task for a reported device error or
                // an unexpected parsed value.
                setErrorStatus(-1);
                resultReady(false);
            }
        } else if (checkMode == CHECK_MODE_PARSE_DATA) {
            String realValue = GeneralProtocolHelper.parseRealValue(receiveData);
            // A null or empty parsed value is ignored, and the task keeps waiting rather than
            // failing.
            if (!TextUtils.isEmpty(realValue)) {
                if ("0".equals(realValue)) {
                    setErrorStatus(0);
                    resultReady();
                } else if ("1".equals(realValue)) {
                    setErrorStatus(NlsBleStatus.ERR_DFU_SEND_CMD_RECEIVE_ERROR);
                    resultReady(false);
                } else {
                    NLogUtil.e("onMessage check value error! realValue: " + realValue);
                    setErrorStatus(-1);
                    resultReady(false);
                }
            }
        }
    }

    /**
     * 获取错误状态
     * * @see NlsBleStatus
     *
     * @return
     */
    public int getErrorStatus() {
        return errorStatus;
    }

    /**
     * 设置错误状态
     * * @see NlsBleStatus
     *
     * @param errorStatus
     */
    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    /**
     * 如何发送帧有多个0x02字节异常的话，间隔300ms，其他正常
     * @param retrySendCount
     * @return
     */
    @Override
    protected long getRetryDelay(int retrySendCount) {
        // The same delay is used for every retry count: 300 ms if retryNeedDelay matches,
        // otherwise 0.
        return retryNeedDelay(sendData) ? 300 : 0;
    }

    /**
     * Frames shorter than 2 bytes never match. The scan starts at index 1, so {0x02, 0x01, 0x02}
     * returns true and {0x02, 0x01} returns false.
     */
    private boolean retryNeedDelay(byte[] sendData) {
        if (sendData != null && sendData.length >= 2) {
            //验证帧存在2个及以上0x02包
            for (int i = 1; i < sendData.length; i++) {
                if (sendData[i] == 0x02) {
                    NLogUtil.dTag("TAG71", "发送帧有多个0x02");
                    return true;
                }
            }
        }
        return false;
    }
}
