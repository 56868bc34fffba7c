/*
 * Stand-in for MobileIMSDK (package net.x52im.mobileimsdk.android.*, served by no registry): UDP over a
 * java.net.DatagramSocket with the members the app calls. Sends bytes to ConfigEntity.serverIP:serverPort from the local
 * socket.
 */
package net.x52im.mobileimsdk.android.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.x52im.mobileimsdk.android.conf.ConfigEntity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalDataSender {
    public static final int CODE_OK = 0;
    public static final int CODE_NO_SOCKET = 1;
    public static final int CODE_SEND_FAILED = 2;

    private static final String TAG = "LocalDataSender";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "udp-sender");
        t.setDaemon(true);
        return t;
    });

    /** Sends the bytes on a worker thread, then calls onPostExecute with the result code on the main thread. */
    public static class SendBytesDataAsync {
        private final byte[] data;

        public SendBytesDataAsync(byte[] data) {
            this.data = data;
        }

        public void execute() {
            Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(() -> {
                int code = send(data);
                main.post(() -> onPostExecute(code));
            });
        }

        protected void onPostExecute(Integer code) {
        }
    }

    static int send(byte[] data) {
        DatagramSocket socket = LocalSocketProvider.getInstance().getLocalSocket();
        if (socket == null) {
            return CODE_NO_SOCKET;
        }
        try {
            InetAddress server = InetAddress.getByName(ConfigEntity.serverIP);
            socket.send(new DatagramPacket(data, data.length, server, ConfigEntity.serverPort));
            return CODE_OK;
        } catch (Exception e) {
            Log.e(TAG, "send failed", e);
            return CODE_SEND_FAILED;
        }
    }
}
