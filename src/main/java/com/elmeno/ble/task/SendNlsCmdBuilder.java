/*
 * Collects the settings for a SendNlsCmdTask: the command string, the connection, the timeout from
 * SdkConfig and one retry. Because the builder passes these to AbstractWaitTask, the command is
 * sent at most twice.
 */
package com.elmeno.ble.task;

import com.elmeno.ble.common.SdkConfig;
import com.elmeno.ble.connect.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 构建器类，创建发送Nls指令的任务实例
 */
public class SendNlsCmdBuilder extends BaseTaskBuilder {

    /**
     * nls 下发指令
     */
    String cmd;
    /**
     * 多条 nls 指令列表
     */
    List<String> cmdList = new ArrayList<>();

    public SendNlsCmdBuilder(Connection connection, String command) {
        timeoutMillis = SdkConfig.getWriteWaitNotifyTimeout();
        retryTotalCount = 1;

        this.connection = connection;
        this.cmd = command;
    }

    public SendNlsCmdTask build() {
        return new SendNlsCmdTask(this);
    }
}
