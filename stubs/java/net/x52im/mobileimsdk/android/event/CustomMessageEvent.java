/*
 * Stand-in for MobileIMSDK (package net.x52im.mobileimsdk.android.*, served by no registry): UDP over a
 * java.net.DatagramSocket with the members the app calls. Receives each datagram that arrives on the local port.
 */
package net.x52im.mobileimsdk.android.event;

public interface CustomMessageEvent {
    void onReceiveMessage(byte[] data, int len);
}
