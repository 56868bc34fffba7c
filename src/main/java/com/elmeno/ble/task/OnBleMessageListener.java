package com.elmeno.ble.task;

import com.elmeno.ble.entity.BleMessage;

/**
 * BaseTask registers this listener only while a task is executing.
 */
public interface OnBleMessageListener {

    /**
     * 数据回调
     *
     * @param msg 从机消息
     */
    void onMessage(BleMessage msg);
}
