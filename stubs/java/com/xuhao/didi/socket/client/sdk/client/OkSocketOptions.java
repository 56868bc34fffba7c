/*
 * Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi.*, served by no registry
 * here): a TCP client over java.net.Socket with the members the app calls. Options of a connection: connect timeout, the thread
 * callbacks run on (ThreadModeToken; without one they run on the socket's own thread) and a reconnection
 * manager, which this stand-in carries but never uses to reconnect.
 */
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;

public class OkSocketOptions {
    private static final int DEFAULT_CONNECT_TIMEOUT_SECOND = 3;

    private final ReconnectionManager mReconnectionManager;
    private final int mConnectTimeoutSecond;
    private final ThreadModeToken mCallbackThreadModeToken;

    private OkSocketOptions(Builder b) {
        mReconnectionManager = b.mReconnectionManager;
        mConnectTimeoutSecond = b.mConnectTimeoutSecond;
        mCallbackThreadModeToken = b.mCallbackThreadModeToken;
    }

    public static OkSocketOptions getDefault() {
        return new Builder().setReconnectionManager(new ReconnectionManager()).build();
    }

    public ReconnectionManager getReconnectionManager() {
        return mReconnectionManager;
    }

    public int getConnectTimeoutSecond() {
        return mConnectTimeoutSecond;
    }

    public ThreadModeToken getCallbackThreadModeToken() {
        return mCallbackThreadModeToken;
    }

    /** Reconnection policy placeholder. */
    public static class ReconnectionManager {
    }

    /** Decides on which thread listener callbacks run. */
    public abstract static class ThreadModeToken {
        public abstract void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable);
    }

    public static class Builder {
        private ReconnectionManager mReconnectionManager;
        private int mConnectTimeoutSecond = DEFAULT_CONNECT_TIMEOUT_SECOND;
        private ThreadModeToken mCallbackThreadModeToken;

        public Builder setReconnectionManager(ReconnectionManager manager) {
            mReconnectionManager = manager;
            return this;
        }

        public Builder setConnectTimeoutSecond(int second) {
            mConnectTimeoutSecond = second;
            return this;
        }

        public Builder setCallbackThreadModeToken(ThreadModeToken token) {
            mCallbackThreadModeToken = token;
            return this;
        }

        public OkSocketOptions build() {
            return new OkSocketOptions(this);
        }
    }
}
