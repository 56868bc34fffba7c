/*
 * Stand-in for MobileIMSDK (package net.x52im.mobileimsdk.android.*, served by no registry): UDP over a
 * java.net.DatagramSocket with the members the app calls. The SDK core: holds the context and the message handler, and
 * releases the local socket and receiver.
 */
package net.x52im.mobileimsdk.android;

import android.content.Context;

import net.x52im.mobileimsdk.android.core.LocalDataReciever;
import net.x52im.mobileimsdk.android.core.LocalSocketProvider;
import net.x52im.mobileimsdk.android.event.CustomMessageEvent;

public class ClientCoreSDK {
    /** Whether the local port is listened on. */
    public static boolean autoListenPort = false;

    private static final ClientCoreSDK INSTANCE = new ClientCoreSDK();

    private Context context;
    private CustomMessageEvent customMessageEvent;

    public static ClientCoreSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public CustomMessageEvent getCustomMessageEvent() {
        return customMessageEvent;
    }

    public void setCustomMessageEvent(CustomMessageEvent event) {
        customMessageEvent = event;
    }

    public void release() {
        LocalDataReciever.getInstance().stop();
        LocalSocketProvider.getInstance().closeLocalSocket();
    }
}
