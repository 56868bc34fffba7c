/*
 * Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi.*, served by no registry
 * here): a TCP client over java.net.Socket with the members the app calls. The server address of one connection.
 */
package com.xuhao.didi.socket.client.sdk.client;

public class ConnectionInfo {
    private final String mIp;
    private final int mPort;

    public ConnectionInfo(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    public String getIp() {
        return mIp;
    }

    public int getPort() {
        return mPort;
    }
}
