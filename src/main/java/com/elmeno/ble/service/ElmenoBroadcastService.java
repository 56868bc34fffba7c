package com.elmeno.ble.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.elmeno.ble.NlsBleDefaultEventObserver;
import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.NlsResult;
import com.elmeno.scanner.entity.NlsFirmwareUpdateInfo;
import com.elmeno.scanner.entity.NlsFirmwareVersionInfo;
import com.elmeno.scanner.entity.NlsScanResult;

/**
 * Foreground service that repeats the SDK's events as broadcasts (NlsBleManager.ACTION_* with
 * EXTRA_DATA / EXTRA_STATE / EXTRA_DEVICE_INFO), for other apps on the device.
 */
public class ElmenoBroadcastService extends Service {
    private static final String CHANNEL_ID = "elmeno_broadcast";
    private static final int NOTIFICATION_ID = 0x4e42;

    private final BroadcastObserver observer = new BroadcastObserver();

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Scanner broadcast",
                    NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                    .setContentTitle("Scanner broadcast")
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        NlsBleManager.getInstance().registerBleEventObserver(observer);
    }

    @Override
    public void onDestroy() {
        NlsBleManager.getInstance().unregisterBleEventObserver(observer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void send(String action, NlsBleDevice device, String data, Integer state) {
        Intent intent = new Intent(action);
        if (device != null) {
            intent.putExtra(NlsBleManager.EXTRA_DEVICE_INFO, device);
        }
        if (data != null) {
            intent.putExtra(NlsBleManager.EXTRA_DATA, data);
        }
        if (state != null) {
            intent.putExtra(NlsBleManager.EXTRA_STATE, state);
        }
        sendBroadcast(intent);
    }

    private class BroadcastObserver extends NlsBleDefaultEventObserver {
        @Override
        public void onScanDataReceived(NlsBleDevice device, NlsScanResult scanResult) {
            send(NlsBleManager.ACTION_SCAN_DATA, device, scanResult == null ? null : scanResult.getBarcode(), null);
        }

        @Override
        public void onConnectionStateChanged(NlsBleDevice device) {
            send(NlsBleManager.ACTION_CONNECTION_STATE_CHANGED, device, null, device.getConnectionState());
        }

        @Override
        public void onBondStateChanged(NlsBleDevice device, int oldState, int newState) {
            send(NlsBleManager.ACTION_BOND_STATE_CHANGED, device, null, newState);
        }

        @Override
        public void onBatteryLevelRead(NlsBleDevice device, NlsResult<Integer> result) {
            if (result.retSucceed()) {
                send(NlsBleManager.ACTION_BATTERY_LEVEL, device, null, result.getResult());
            }
        }

        @Override
        public void onFirmwareVersionReceived(NlsResult<NlsFirmwareVersionInfo> result) {
            if (result.retSucceed()) {
                send(NlsBleManager.ACTION_GET_VERSION, null, String.valueOf(result.getResult()), null);
            }
        }

        @Override
        public void onSetDeviceConfigResponse(int result) {
            send(NlsBleManager.ACTION_SET_XML_END, null, null, result);
        }

        @Override
        public void onUpdateStateChanged(NlsFirmwareUpdateInfo updateInfo) {
            send(NlsBleManager.ACTION_UPDATE_STATE_CHANGED, null, null, updateInfo.getUpdateState());
        }

        @Override
        public void onUpdateProgressChanged(NlsFirmwareUpdateInfo updateInfo) {
            send(NlsBleManager.ACTION_UPDATE_PROGRESS_CHANGED, null, null, updateInfo.getProgress());
        }
    }
}
