/*
 * Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi.*, served by no registry
 * here): the connection behind OkSocket.open. Connects on its own thread, reads on a reader thread (each
 * read is handed to the listeners as one OriginalData), writes on a writer thread, and reports every event
 * to the registered listeners through the options' ThreadModeToken.
 */
package com.xuhao.didi.socket.client.impl.client;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionManagerImpl implements IConnectionManager {
    public static final String ACTION_CONNECTION_SUCCESS = "action_connection_success";
    public static final String ACTION_CONNECTION_FAILED = "action_connection_failed";
    public static final String ACTION_DISCONNECTION = "action_disconnection";
    public static final String ACTION_READ_COMPLETE = "action_read_complete";
    public static final String ACTION_WRITE_COMPLETE = "action_write_complete";

    private final ConnectionInfo mInfo;
    private final List<ISocketActionListener> mListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "oksocket-writer");
        t.setDaemon(true);
        return t;
    });
    private OkSocketOptions mOptions = OkSocketOptions.getDefault();
    private volatile Socket mSocket;
    private volatile boolean mConnecting;

    public ConnectionManagerImpl(ConnectionInfo info) {
        mInfo = info;
    }

    @Override
    public IConnectionManager option(OkSocketOptions options) {
        mOptions = options;
        return this;
    }

    @Override
    public IConnectionManager registerReceiver(ISocketActionListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        return this;
    }

    @Override
    public IConnectionManager unRegisterReceiver(ISocketActionListener listener) {
        mListeners.remove(listener);
        return this;
    }

    @Override
    public synchronized void connect() {
        if (mConnecting || isConnect()) {
            return;
        }
        mConnecting = true;
        Thread t = new Thread(this::doConnect, "oksocket-connect");
        t.setDaemon(true);
        t.start();
    }

    private void doConnect() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(mInfo.getIp(), mInfo.getPort()),
                    mOptions.getConnectTimeoutSecond() * 1000);
        } catch (IOException | RuntimeException e) {
            closeQuietly(socket);
            mConnecting = false;
            dispatch(l -> l.onSocketConnectionFailed(mInfo, ACTION_CONNECTION_FAILED, e));
            return;
        }
        mSocket = socket;
        mConnecting = false;
        dispatch(l -> l.onSocketConnectionSuccess(mInfo, ACTION_CONNECTION_SUCCESS));
        Thread reader = new Thread(() -> read(socket), "oksocket-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Socket socket) {
        byte[] buffer = new byte[4096];
        Exception cause = null;
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                OriginalData data = new OriginalData(Arrays.copyOf(buffer, n));
                dispatch(l -> l.onSocketReadResponse(mInfo, ACTION_READ_COMPLETE, data));
            }
        } catch (IOException e) {
            cause = e;
        }
        // A socket closed by disconnect() has already been reported there.
        if (mSocket == socket) {
            mSocket = null;
            closeQuietly(socket);
            Exception e = cause;
            dispatch(l -> l.onSocketDisconnection(mInfo, ACTION_DISCONNECTION, e));
        }
    }

    @Override
    public void disconnect() {
        Socket socket = mSocket;
        if (socket == null) {
            return;
        }
        mSocket = null;
        closeQuietly(socket);
        dispatch(l -> l.onSocketDisconnection(mInfo, ACTION_DISCONNECTION, null));
    }

    @Override
    public boolean isConnect() {
        Socket socket = mSocket;
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public IConnectionManager send(ISendable sendable) {
        Socket socket = mSocket;
        if (socket == null || sendable == null) {
            return this;
        }
        mWriter.execute(() -> {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(sendable.parse());
                out.flush();
                dispatch(l -> l.onSocketWriteResponse(mInfo, ACTION_WRITE_COMPLETE, sendable));
            } catch (IOException e) {
                if (mSocket == socket) {
                    mSocket = null;
                    closeQuietly(socket);
                    dispatch(l -> l.onSocketDisconnection(mInfo, ACTION_DISCONNECTION, e));
                }
            }
        });
        return this;
    }

    private interface Event {
        void deliver(ISocketActionListener listener);
    }

    private void dispatch(Event event) {
        ActionDispatcher.ActionRunnable runnable = new ActionDispatcher.ActionRunnable() {
            @Override
            public void run() {
                for (ISocketActionListener l : mListeners) {
                    event.deliver(l);
                }
            }
        };
        OkSocketOptions.ThreadModeToken token = mOptions.getCallbackThreadModeToken();
        if (token != null) {
            token.handleCallbackEvent(runnable);
        } else {
            runnable.run();
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
