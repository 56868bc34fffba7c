/*
 * Stand-in for MobileIMSDK (package net.x52im.mobileimsdk.android.*, served by no registry): UDP over a
 * java.net.DatagramSocket with the members the app calls. The server to send to and the local port to use.
 */
package net.x52im.mobileimsdk.android.conf;

public class ConfigEntity {
    public static String serverIP = "";
    public static int serverPort = 0;
    /** 0 means any free port. */
    public static int localPort = 0;
}
