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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirmwareUpdateServiceTest {
    private final NlsBleManager manager = NlsBleManager.getInstance();

    @After
    public void tearDown() {
        manager.release();
    }

    @Test
    public void keepAliveServiceRunsInForegroundOnDfuChannel() {
        Application app = RuntimeEnvironment.getApplication();
        manager.init(app, new NlsBleConfig.Builder().build(), null);
        FirmwareUpdateImpl.getInstance().initNotification = false; // once a process; this is a new one

        FirmwareUpdateImpl.getInstance().initKeepAliveService();

        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(FirmwareUpdateService.class.getName(), started.getComponent().getClassName());
        FirmwareUpdateService service = Robolectric.buildService(FirmwareUpdateService.class, started).create().get();
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals(FirmwareUpdateService.NOTIFICATION_CHANNEL_DFU, notification.getChannelId());
        assertEquals(FirmwareUpdateService.NOTIFICATION_ID, Shadows.shadowOf(service).getLastForegroundNotificationId());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(FirmwareUpdateService.NOTIFICATION_CHANNEL_DFU));
    }
}
