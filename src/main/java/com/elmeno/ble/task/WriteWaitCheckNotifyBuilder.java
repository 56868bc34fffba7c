package com.elmeno.ble.task;

import com.elmeno.ble.common.SdkConfig;

/**
 * @Description: 构建器类，创建Task的实例对象
 */
public class WriteWaitCheckNotifyBuilder extends BaseTaskBuilder {

    byte[] sendValue;
    byte[] checkValue;
    /**
     * Direct compare is the starting mode, and the factory methods overwrite it.
     */
    int checkMode = WriteWaitCheckNotifyTask.CHECK_MODE_DIRECT_COMPARE;
    boolean autoWriteType;
    boolean isWriteDelay;
    boolean timeoutCanRetry;
    byte[] checkErrorData;

    /**
     * The constructor sets the defaults: the SdkConfig timeout, two retries, retry after timeout
     * allowed, write delay on and auto write type off.
     */
    public WriteWaitCheckNotifyBuilder() {
        timeoutMillis = SdkConfig.getWriteWaitNotifyTimeout();
        retryTotalCount = 2;
        autoWriteType = false;
        isWriteDelay = true;
        timeoutCanRetry = true;
    }

    public WriteWaitCheckNotifyTask build() {
        return new WriteWaitCheckNotifyTask(this);
    }
}
