/*
 * Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi.*, served by no registry
 * here): a TCP client over java.net.Socket with the members the app calls. The holder of the callback runnable handed to a ThreadModeToken.
 */
package com.xuhao.didi.socket.client.impl.client.action;

public class ActionDispatcher {
    /** One listener callback, to be run on the thread the token chooses. */
    public abstract static class ActionRunnable implements Runnable {
    }
}
