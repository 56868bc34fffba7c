/*
 * Stand-in for MobileIMSDK (package net.x52im.mobileimsdk.android.*, served by no registry): UDP over a
 * java.net.DatagramSocket with the members the app calls. Listens on the local socket on its own thread and hands every
 * datagram to the SDK's CustomMessageEvent.
 */
package net.x52im.mobileimsdk.android.core;

import android.util.Log;

import net.x52im.mobileimsdk.android.ClientCoreSDK;
import net.x52im.mobileimsdk.android.event.CustomMessageEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

public class LocalDataReciever {
    private static final String TAG = "LocalDataReciever";
    private static final int POLL_MILLIS = 200;
    private static final LocalDataReciever INSTANCE = new LocalDataReciever();

    private volatile Thread thread;

    public static LocalDataReciever getInstance() {
        return INSTANCE;
    }

    public synchronized void startup() {
        stop();
        Thread t = new Thread(this::loop, "udp-receiver");
        t.setDaemon(true);
        thread = t;
        t.start();
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void loop() {
        byte[] buffer = new byte[4096];
        while (thread == Thread.currentThread()) {
            DatagramSocket socket = LocalSocketProvider.getInstance().getLocalSocket();
            if (socket == null) {
                return;
            }
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.setSoTimeout(POLL_MILLIS);
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                if (thread != Thread.currentThread()) {
                    return;
                }
                Log.w(TAG, "receive failed", e);
                continue;
            }
            CustomMessageEvent event = ClientCoreSDK.getInstance().getCustomMessageEvent();
            if (event != null) {
                byte[] data = new byte[packet.getLength()];
                System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
                event.onReceiveMessage(data, data.length);
            }
        }
    }
}
