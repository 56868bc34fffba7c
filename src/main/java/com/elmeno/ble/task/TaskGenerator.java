/*
 * Static factories that build the firmware-update, device-check, NLS and dongle tasks. Each one
 * picks a builder from TaskBuilderFactory, sets only the fields that differ from that builder's
 * defaults and calls build. For check-notify tasks those defaults are the SdkConfig timeout, two
 * retries and retry after timeout. Passing expected reply bytes selects direct compare; leaving
 * them out selects parse-data mode.
 */
package com.elmeno.ble.task;

import com.elmeno.ble.connect.Connection;
import com.elmeno.scanner.protocol.GeneralProtocol;
import com.elmeno.scanner.protocol.NlsCmdProtocol;
import com.elmeno.scanner.protocol.OtaProtocol;

/**
 * Description: 任务生成器，创建各类Task
 */
public class TaskGenerator {

    /**
     * 生成器：检查目前设备是否正常运行状态
     */
    public static WriteWaitCheckNotifyTask generateCheckDeviceNormalWorkTask(Connection connection) {
        // Uses all builder defaults together with a fixed request and its expected reply.
        WriteWaitCheckNotifyBuilder builder = TaskBuilderFactory.getWriteWaitCheckNotifyBuilder(
                connection,
                GeneralProtocol.BYTES_SEND_CHECK_DEVICE_NORMAL,
                GeneralProtocol.BYTES_RCVD_CHECK_DEVICE_NORMAL
        );
        return builder.build();
    }

    /**
     * 发送标准的 开始CPU升级模式的command
     */
    public static WriteWaitCheckNotifyTask generateEnterCpuUpdateModeTask(Connection connection) {
        // Uses the same defaults as the device check, only with the update-mode request and its
        // reply.
        WriteWaitCheckNotifyBuilder builder = TaskBuilderFactory.getWriteWaitCheckNotifyBuilder(
                connection,
                OtaProtocol.SEND_ENTER_CPU_UPDATE_MODE_BYTES,
                OtaProtocol.RCVD_ENTER_CPU_UPDATE_MODE_BYTES
        );
        return builder.build();
    }

    /**
     * 发送标准的 CPU升级是否开始的command
     */
    public static WriteWaitCheckNotifyTask generateCheckCpuUpdateReadyTask(Connection connection) {
        WriteWaitCheckNotifyBuilder builder = TaskBuilderFactory.getWriteWaitCheckNotifyBuilder(
                connection,
                OtaProtocol.BYTES_SEND_CHECK_CPU_UPDATE_READY,
                OtaProtocol.BYTES_RCVD_CHECK_CPU_UPDATE_READY
        );
        // A shorter 2 s wait with 10 retries replaces the default timeout and two retries, so the
        // readiness check is repeated many times at short intervals.
        builder.timeoutMillis = 2 * 1000;// 2s
        builder.retryTotalCount = 10;
        return builder.build();
    }

    /**
     * 发送标准的 CPU请求升级所需参数 的command
     */
    public static WriteWaitCheckNotifyTask generateSendCupUpdateCmdTask(Connection connection, byte[] sendBytes) {
        // With no expected bytes this is parse-data mode, and the caller supplies the request.
        WriteWaitCheckNotifyBuilder builder = TaskBuilderFactory.getWriteWaitCheckNotifyBuilder(
                connection,
                sendBytes);
        return builder.build();
    }

    /**
     * 发送标准的 CPU请求升级数据行 的command
     */
    public static WriteWaitCheckNotifyTask generateSendCupUpdateDataTask(Connection connection, byte[] sendBytes) {
        WriteWaitCheckNotifyBuilder builder = TaskBuilderFactory.getWriteWaitCheckNotifyBuilder(
                connection,
                sendBytes,
                OtaProtocol.BYTES_RCVD_CPU_UPDATE_DATA_SUCCESS);
        // Each data line gets 12 retries instead of the default two, and autoWriteType is turned
        // on, which differs from every other factory here.
        builder.retryTotalCount = 12;
        builder.autoWriteType = true;
        builder.timeoutCanRetry = false; //超时后不再重试
        // Replies matching the failure bytes are handed to the task as checkErrorData.
        builder.checkErrorData = OtaProtocol.BYTES_RCVD_CPU_UPDATE_DATA_FAIL;
        return builder.build();
    }

    /**
     * 发送标准的 CPU请求升级空数据行 的command
     */
    public static WriteWaitCheckNotifyTask generateSendCupUpdateEmptyDataTask(Connection connection) {
        // An empty payload is sent, with a 1 s wait and no retries, so one attempt decides the
        // result.
        WriteWaitCheckNotifyBuilder builder = TaskBuilderFactory.getWriteWaitCheckNotifyBuilder(
                connection,
                new byte[0],
                OtaProtocol.BYTES_RCVD_CPU_UPDATE_DATA_SUCCESS);
        builder.timeoutMillis = 1 * 1000;
        builder.retryTotalCount = 0;
        return builder.build();
    }

    /**
     * 发送标准的 CPU升级跳转下一区域 的command
     */
    public static WriteWaitCheckNotifyTask generateSendCpuUpdateNextBlockTask(Connection connection) {
        WriteWaitCheckNotifyBuilder builder = TaskBuilderFactory.getWriteWaitCheckNotifyBuilder(
                connection,
                OtaProtocol.BYTES_SEND_CPU_UPDATE_NEXT_BLOCK);
        // Parse-data mode with no retries.
        builder.retryTotalCount = 0;
        return builder.build();
    }

    /**
     * 发送标准的 退出CPU升级模式 的command
     */
    public static WriteWaitCheckNotifyTask generateExitCpuUpdateModeTask(Connection connection) {
        WriteWaitCheckNotifyBuilder builder = TaskBuilderFactory.getWriteWaitCheckNotifyBuilder(
                connection,
                OtaProtocol.BYTES_SEND_EXIT_CPU_UPDATE_MODE);
        // Exiting update mode gets a 3 s wait and no retries.
        builder.timeoutMillis = 3 * 1000;// 3s
        builder.retryTotalCount = 0;
        return builder.build();
    }

    /**
     * 发送标准的 请求升级所需参数 的command
     */
    public static WriteWaitReceiveResultTask generateSendCupUpdateCmdWaitResultTask(Connection connection, byte[] sendBytes) {
        WriteWaitReceiveResultBuilder builder = TaskBuilderFactory.getWriteWaitReceiveResultBuilder(
                connection,
                sendBytes,
                true);
        // The result is parsed because needParseResult is passed as true.
        return builder.build();
    }

    /**
     * 主要发送Nls指令的Task
     */
    public static SendNlsCmdTask generateSendNlsCmdTask(Connection connection, String cmd) {
        // Every setting comes from the SendNlsCmdBuilder defaults: the SdkConfig timeout and one
        // retry.
        SendNlsCmdBuilder builder = TaskBuilderFactory.getSendNlsCmdBuilder(connection, cmd);
        return builder.build();
    }

    /**
     * 发送标准的 发送dongle-hid的command
     */
    public static WriteWaitCheckNotifyTask generateSendDongleHidDataTask(Connection connection, byte[] sendBytes) {
        WriteWaitCheckNotifyBuilder builder = TaskBuilderFactory.getWriteWaitCheckNotifyBuilder(
                connection,
                sendBytes,
                NlsCmdProtocol.BYTES_RECV_DATA_OUTPUT_SUCCESS);
        // The wait is 3 s, and the builder's default of two retries is kept.
        builder.timeoutMillis = 3 * 1000;
        // A reply matching the failure bytes is handed to the task as checkErrorData.
        builder.checkErrorData = NlsCmdProtocol.BYTES_RECV_DATA_RECEIVED_FAIL;
        return builder.build();
    }

}
