package com.elmeno.ncomgateway;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The host's part of starting the app: Robolectric creates ExportApp from the manifest, then
 * {@link StartLauncher} opens the launcher MainTabActivity, prints the texts on screen and writes
 * target/start-main.png.
 *   mvn -q test-compile exec:java
 */
public final class StartApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartLauncher.class);
        for (Failure f : result.getFailures()) {
            System.out.println("[start] FAILED: " + f.getTestHeader() + "\n" + f.getTrace());
        }
        System.out.println("[start] " + (result.wasSuccessful() ? "OK, screenshot in target/start-main.png" : "FAILED"));
        // Robolectric, Room and SharedPreferences leave non-daemon threads: exec:java would wait for them.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
