/*
 * Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi.*, served by no registry
 * here): a TCP client over java.net.Socket with the members the app calls. A heartbeat packet.
 */
package com.xuhao.didi.core.iocore.interfaces;

public interface IPulseSendable extends ISendable {
}
