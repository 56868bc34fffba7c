/*
 * Writes one command frame and keeps the payload of the next characteristic-changed notification
 * as its result. If needParseResult is set, that payload is first passed through
 * GeneralProtocolHelper.parseRealByteData. A failed write request ends the task with a failure,
 * and the caller then reads the stored bytes or their string form.
 */
package com.elmeno.ble.task;

import com.elmeno.ble.entity.BleMessage;
import com.elmeno.ble.request.Request;
import com.elmeno.ble.request.WriteCharacteristicCallback;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.scanner.protocol.GeneralProtocolHelper;

/**
 *  写数据，等待结果值任务
 */
public class WriteWaitReceiveResultTask extends BaseTask {
    private byte[] sendData;
    private boolean autoWriteType;
    /**
     * Stays null until a notification arrives, so after a timeout or failure the getters return
     * null.
     */
    byte[] resultData = null;
    boolean needParseResult = false;

    WriteWaitReceiveResultTask(WriteWaitReceiveResultBuilder builder) {
        super(builder.timeoutMillis, builder.retryTotalCount, builder.connection);
        this.sendData = builder.sendValue;
        this.autoWriteType = builder.autoWriteType;
        this.needParseResult = builder.needParseResult;
    }


    @Override
    public void doAction() {
        // This overload passes no write-delay flag. Completion comes from onMessage or
        // onRequestFailed, never from a successful write alone.
        getConnection().sendBleData(sendData, autoWriteType, new WriteCharacteristicCallback() {
            @Override
            public void onCharacteristicWrite(Request request, byte[] finalValue) {

            }

            @Override
            public void onRequestFailed(Request request, int status, Object value) {
                NLogUtil.e("WriteWaitReceiveResultTask onRequestFailed. failType: "+status);
                WriteWaitReceiveResultTask.this.resultReady(false);
            }
        });
    }

    @Override
    public void onMessage(BleMessage message) {
        super.onMessage(message);
        // The first characteristic-changed message completes the task without any content check.
        if (message.getType() != BleMessage.TYPE_CHARACTERISTIC_CHANGED) return;
        byte[] receiveData = message.getPayload();
        // Whatever the parser returns, including null, is stored as the result, and the task still
        // reports success.
        if (needParseResult) {
            resultData = GeneralProtocolHelper.parseRealByteData(receiveData);
        } else {
            resultData = receiveData;
        }
        resultReady();
    }

    public byte[] getResultData() {
        return resultData;
    }

    public String getResultStringValue() {
        if (resultData == null) return null;
        // The bytes are decoded with the platform default charset.
        return new String(resultData);
    }
}
