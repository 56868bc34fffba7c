/*
 * Foreground service that keeps the process alive during firmware updates. onCreate posts an
 * ongoing, low-priority notification on the "dfu" channel, then starts a loop on the shared
 * executor that sleeps in 5-second steps until onDestroy clears the flag. On Android O and later,
 * the static initDfuNotificationChannel must have run before the service starts, because the
 * notification is built for that channel ID; FirmwareUpdateImpl calls it just before starting the
 * service. Binding is not supported.
 */
package com.elmeno.ble.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.elmeno.ble.R;
import com.elmeno.ble.data.NSpManager;
import com.elmeno.ble.thread.NThreadPool;

public class FirmwareUpdateService extends Service {
    //固件升级通知栏id
    public static final int NOTIFICATION_ID = 283;
    /**
     * The same ID is used both to create the channel and to build the notification, so the two
     * must stay equal.
     */
    public static final String NOTIFICATION_CHANNEL_DFU = "dfu";

    private int one;

    /**
     * Volatile so that the executor thread running the loop sees the false written by onDestroy.
     */
    private volatile boolean keepAlive;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called straight away in onCreate, because a service started with startForegroundService
        // must enter the foreground shortly after starting.
        startForeground();
        //起一个线程，保活。
        keepAlive = true;
        // Holds one executor thread for the whole service lifetime. Since the flag is checked only
        // every 5000 ms, the loop can outlive onDestroy by up to 5 seconds.
        NThreadPool.getInstance().getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                while (keepAlive) {
                    SystemClock.sleep(5000);
                }
            }
        });
    }

    private void startForeground() {
        Notification notification = createNotification();
        startForeground(NOTIFICATION_ID, notification);
    }

    private Notification createNotification() {
        // Ongoing, so the user cannot swipe the notification away while the service runs. Low
        // priority keeps it quiet.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_DFU)
                .setSmallIcon(android.R.drawable.stat_notify_sync_noanim)
                .setContentTitle(getString(R.string.dfu_status_foreground_title))
                .setColor(Color.GRAY)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true);

        return builder.build();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag ends the sleep loop after its current 5-second step.
        keepAlive = false;
        super.onDestroy();
    }

    public static void initDfuNotificationChannel(Context context) {
        // Notification channels exist only from Android O, so older versions need nothing here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // The flag lives in NSpManager and is set before the channel is created. The channel is
        // registered again when the flag is set but the system no longer has the channel.
        final NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (NSpManager.getInstance().hasCreateDfuNotificationChannel()
                && manager != null && manager.getNotificationChannel(NOTIFICATION_CHANNEL_DFU) != null) {
            return;
        }

        // The flag is written before the channel is created. If the manager were null, creation
        // would be skipped while the flag stayed true.
        NSpManager.getInstance().setHasCreateDfuNotificationChannel(true);
        createDfuNotificationChannel(context);
    }

    /**
     * 创建升级通知栏
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createDfuNotificationChannel(Context context) {
        // Low importance with no badge and public lock-screen visibility. Creating a channel that
        // already exists with this ID keeps the user's settings for it.
        String description = context.getString(R.string.dfu_channel_description);
        final NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_DFU,
                context.getString(R.string.dfu_channel_name), NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        final NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
