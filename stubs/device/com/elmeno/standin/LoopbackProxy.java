package com.elmeno.standin;

/**
 * Test helper: while a block runs, HTTP requests to hosts outside this machine go to a loopback
 * server of the test's own as their proxy, so that the server sees the request line the app sends.
 */
public final class LoopbackProxy {

    private LoopbackProxy() {
    }

    public static void through(int port, Runnable block) {
        String host = System.getProperty("http.proxyHost");
        String oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            block.run();
        } finally {
            restore("http.proxyHost", host);
            restore("http.proxyPort", oldPort);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
