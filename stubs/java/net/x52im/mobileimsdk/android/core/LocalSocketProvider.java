/*
 * Stand-in for MobileIMSDK (package net.x52im.mobileimsdk.android.*, served by no registry): UDP over a
 * java.net.DatagramSocket with the members the app calls. Owns the local DatagramSocket, bound to
 * ConfigEntity.localPort; when the configured server is on this machine (loopback) it binds on the
 * loopback interface, otherwise on all interfaces.
 */
package net.x52im.mobileimsdk.android.core;

import android.util.Log;

import net.x52im.mobileimsdk.android.conf.ConfigEntity;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LocalSocketProvider {
    private static final String TAG = "LocalSocketProvider";
    private static final LocalSocketProvider INSTANCE = new LocalSocketProvider();

    private DatagramSocket localSocket;

    public static LocalSocketProvider getInstance() {
        return INSTANCE;
    }

    public synchronized DatagramSocket resetLocalSocket() {
        closeLocalSocket();
        try {
            InetAddress server = InetAddress.getByName(ConfigEntity.serverIP);
            InetAddress bindAddress = server.isLoopbackAddress() ? InetAddress.getLoopbackAddress() : null;
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(bindAddress == null ? new InetSocketAddress(ConfigEntity.localPort)
                    : new InetSocketAddress(bindAddress, ConfigEntity.localPort));
            localSocket = socket;
        } catch (Exception e) {
            Log.e(TAG, "bind local port " + ConfigEntity.localPort + " failed", e);
            localSocket = null;
        }
        return localSocket;
    }

    /** The current socket, created on first use. */
    public synchronized DatagramSocket getLocalSocket() {
        if (localSocket == null || localSocket.isClosed()) {
            return resetLocalSocket();
        }
        return localSocket;
    }

    public synchronized void closeLocalSocket() {
        if (localSocket != null) {
            localSocket.close();
            localSocket = null;
        }
    }
}
