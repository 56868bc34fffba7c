/*
 * Static helpers that create builders with the connection and payload already filled in and the
 * other fields left at the builder defaults. Callers can still change fields such as the timeout
 * or retry count before calling build.
 */
package com.elmeno.ble.task;

import com.elmeno.ble.connect.Connection;

public class TaskBuilderFactory {

    public static WriteWaitCheckNotifyBuilder getWriteWaitCheckNotifyBuilder(Connection connection, byte[] sendBytes, byte[] rcvExpectBytes) {
        WriteWaitCheckNotifyBuilder builder = new WriteWaitCheckNotifyBuilder();
        builder.connection = connection;
        builder.sendValue = sendBytes;
        builder.checkValue = rcvExpectBytes;
        // Direct-compare mode goes with the expected reply bytes passed in here.
        builder.checkMode = WriteWaitCheckNotifyTask.CHECK_MODE_DIRECT_COMPARE;
        return builder;
    }

    public static WriteWaitCheckNotifyBuilder getWriteWaitCheckNotifyBuilder(Connection connection, byte[] sendBytes) {
        WriteWaitCheckNotifyBuilder builder = new WriteWaitCheckNotifyBuilder();
        builder.connection = connection;
        builder.sendValue = sendBytes;
        // Parse-data mode is used when no expected bytes are given, so checkValue stays null.
        builder.checkMode = WriteWaitCheckNotifyTask.CHECK_MODE_PARSE_DATA;
        return builder;
    }

    public static WriteWaitReceiveResultBuilder getWriteWaitReceiveResultBuilder(Connection connection, byte[] sendBytes, boolean needParseResult) {
        WriteWaitReceiveResultBuilder builder = new WriteWaitReceiveResultBuilder();
        builder.connection = connection;
        builder.sendValue = sendBytes;
        // needParseResult is copied straight to the builder, and the other fields keep their
        // defaults.
        builder.needParseResult = needParseResult;
        return builder;
    }

    public static SendNlsCmdBuilder getSendNlsCmdBuilder(Connection connection, String mCmd) {
        return new SendNlsCmdBuilder(connection, mCmd);
    }
}
