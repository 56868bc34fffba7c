/*
 * Holds the settings for a WriteWaitReceiveResultTask: the bytes to send, whether the reply is
 * parsed, and the write type. It defaults to the SDK write-wait timeout, 2 retries and
 * autoWriteType off.
 */
package com.elmeno.ble.task;

import com.elmeno.ble.common.SdkConfig;

public class WriteWaitReceiveResultBuilder extends BaseTaskBuilder {
    /**
     * @see com.elmeno.scanner.protocol.GeneralProtocolHelper
     */
    byte[] sendValue;
    /**
     * 是否自动解析结果值
     */
    boolean needParseResult = false;
    boolean autoWriteType;

    public WriteWaitReceiveResultBuilder() {
        this.timeoutMillis = SdkConfig.getWriteWaitNotifyTimeout();
        this.retryTotalCount = 2;
        this.autoWriteType = false;
    }

    public WriteWaitReceiveResultTask build() {
        return new WriteWaitReceiveResultTask(this);
    }

}
