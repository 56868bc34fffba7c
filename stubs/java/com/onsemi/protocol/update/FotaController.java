/*
 * Stand-in for com.onsemi.protocol.update.FotaController of ON Semiconductor's FOTA library
 * (proprietary, served by no registry). Runs an update over plain GATT, blocking the calling thread:
 * connect, discover services, pick the first characteristic of a non-standard service that takes
 * writes, stream the FOTA image and then the application image to it in 20-byte writes, disconnect.
 * Listeners get each step's progress and then the status: 0 success, 7 any failure (the vendor's
 * transfer protocol is not reproduced).
 */
package com.onsemi.protocol.update;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.onsemi.ble.BleException;
import com.onsemi.ble.UpdateControllerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class FotaController {
    private static final int STATUS_ERROR = 7;
    private static final int CHUNK = 20;
    private static final long TIMEOUT_MS = 10000;
    /** Services of the Bluetooth SIG (0000xxxx-0000-1000-8000-00805f9b34fb) are not firmware targets. */
    private static final String SIG_BASE_SUFFIX = "-0000-1000-8000-00805f9b34fb";

    private final List<UpdateControllerListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(UpdateControllerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UpdateControllerListener listener) {
        listeners.remove(listener);
    }

    public void update(Context context, BluetoothDevice device, FotaOptions options) throws BleException {
        FotaFirmwareFile file = options.getFile();
        if (context == null || device == null || file == null) {
            throw new BleException("update needs a context, a device and a firmware file");
        }
        byte[] fota = file.getFotaImage().getData();
        byte[] app = file.getAppImage().getData();
        final Semaphore connected = new Semaphore(0);
        final Semaphore discovered = new Semaphore(0);
        final Semaphore written = new Semaphore(0);
        final boolean[] ok = new boolean[1];
        BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connected.release();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                ok[0] = status == BluetoothGatt.GATT_SUCCESS;
                discovered.release();
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                ok[0] = status == BluetoothGatt.GATT_SUCCESS;
                written.release();
            }
        };

        progress(0, 0, FotaUpdateStep.Connect);
        BluetoothGatt gatt = device.connectGatt(context, false, callback);
        int status = STATUS_ERROR;
        try {
            if (gatt == null || !await(connected)) {
                return;
            }
            progress(0, 0, FotaUpdateStep.DiscoverServices);
            if (!gatt.discoverServices() || !await(discovered) || !ok[0]) {
                return;
            }
            progress(0, 0, FotaUpdateStep.Initialize);
            BluetoothGattCharacteristic target = findTarget(gatt);
            if (target == null) {
                return;
            }
            if (!send(gatt, target, fota, written, ok, FotaUpdateStep.UpdateFotaImage)
                    || !send(gatt, target, app, written, ok, FotaUpdateStep.UpdateAppImage)) {
                return;
            }
            progress(app.length, app.length, FotaUpdateStep.Finished);
            status = 0;
        } finally {
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            for (UpdateControllerListener listener : listeners) {
                listener.onCompleted(status);
            }
        }
    }

    private BluetoothGattCharacteristic findTarget(BluetoothGatt gatt) {
        int writable = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        for (BluetoothGattService service : gatt.getServices()) {
            if (service.getUuid().toString().toLowerCase().endsWith(SIG_BASE_SUFFIX)) {
                continue;
            }
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & writable) != 0) {
                    return c;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private boolean send(BluetoothGatt gatt, BluetoothGattCharacteristic target, byte[] image,
                         Semaphore written, boolean[] ok, FotaUpdateStep step) {
        progress(0, image.length, step);
        for (int offset = 0; offset < image.length; offset += CHUNK) {
            byte[] chunk = new byte[Math.min(CHUNK, image.length - offset)];
            System.arraycopy(image, offset, chunk, 0, chunk.length);
            target.setValue(chunk);
            if (!gatt.writeCharacteristic(target) || !await(written) || !ok[0]) {
                return false;
            }
            progress(offset + chunk.length, image.length, step);
        }
        return true;
    }

    private boolean await(Semaphore semaphore) {
        try {
            return semaphore.tryAcquire(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private void progress(int progress, int total, FotaUpdateStep step) {
        for (UpdateControllerListener listener : listeners) {
            listener.onProgressChanged(progress, total, step.name());
        }
    }
}
