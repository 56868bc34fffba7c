/*
 * Checks that FirmwareUpdateImpl starts FirmwareUpdateService and that the service enters the
 * foreground with the DFU channel and notification id. The start intent is taken from the shadow
 * application. The service is then created while reflection swaps NThreadPool's default executor
 * for a single thread blocked on a latch that never counts down, so work the service submits never
 * runs. In finally the original executor is restored and the blocked one shut down.
 */
package com.elmeno.ble.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.common.NlsBleConfig;
import com.elmeno.ble.thread.NThreadPool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirmwareUpdateServiceTest {
    private final NlsBleManager manager = NlsBleManager.getInstance();

    @After
    public void tearDown() {
        manager.release();
    }

    @Test
    public void keepAliveServiceRunsInForegroundOnDfuChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A default config with no saved addresses is enough to start the keep-alive service.
        manager.init(app, new NlsBleConfig.Builder().build(), null);
        FirmwareUpdateImpl.getInstance().initNotification = false; // once a process; this is a new one

        FirmwareUpdateImpl.getInstance().initKeepAliveService();

        // getNextStartedService takes the first queued start, which must be the keep-alive
        // service.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(FirmwareUpdateService.class.getName(), started.getComponent().getClassName());
        // The service's keep-alive loop (SystemClock.sleep(5000) forever) would advance Robolectric's
        // shared clock without end, so it stays queued behind a held task and is dropped after.
        Field pool = NThreadPool.class.getDeclaredField("defaultExecutor");
        pool.setAccessible(true);
        // The original executor is kept so it can be restored whatever happens during create().
        ExecutorService original = (ExecutorService) pool.get(NThreadPool.getInstance());
        ExecutorService held = Executors.newSingleThreadExecutor();
        CountDownLatch never = new CountDownLatch(1);
        held.execute(() -> {
            try {
                never.await();
            } catch (InterruptedException ignored) {
                // dropped
            }
        });
        // The swap must come before create(), which is when the service submits its loop.
        pool.set(NThreadPool.getInstance(), held);
        FirmwareUpdateService service;
        try {
            service = Robolectric.buildService(FirmwareUpdateService.class, started).create().get();
        } finally {
            pool.set(NThreadPool.getInstance(), original);
            // shutdownNow interrupts the latch wait, ending the held thread, and drops the queued
            // loop unrun.
            held.shutdownNow();
        }
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals(FirmwareUpdateService.NOTIFICATION_CHANNEL_DFU, notification.getChannelId());
        // The foreground id must equal NOTIFICATION_ID.
        assertEquals(FirmwareUpdateService.NOTIFICATION_ID, Shadows.shadowOf(service).getLastForegroundNotificationId());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must also be registered with NotificationManager, not only named on the
        // notification.
        assertNotNull(notifications.getNotificationChannel(FirmwareUpdateService.NOTIFICATION_CHANNEL_DFU));
    }
}
