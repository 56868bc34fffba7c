/*
 * Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi.*, served by no registry
 * here): a TCP client over java.net.Socket with the members the app calls. The bytes of one read from the socket.
 */
package com.xuhao.didi.core.pojo;

public class OriginalData {
    private final byte[] mBodyBytes;

    public OriginalData(byte[] bodyBytes) {
        mBodyBytes = bodyBytes;
    }

    public byte[] getBodyBytes() {
        return mBodyBytes;
    }
}
