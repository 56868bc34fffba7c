/*
 * Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi.*, served by no registry
 * here): a TCP client over java.net.Socket with the members the app calls. Entry point: opens a connection manager for a server.
 */
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.impl.client.ConnectionManagerImpl;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

public final class OkSocket {
    private OkSocket() {
    }

    public static IConnectionManager open(ConnectionInfo info) {
        return new ConnectionManagerImpl(info);
    }
}
