package com.elmeno.ble.update.onsemi;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

import com.onsemi.ble.BleException;
import com.onsemi.protocol.update.FotaController;
import com.onsemi.protocol.update.FotaOptions;

/**
 * The device in DFU mode that an onsemi FOTA update is sent to, through its peripheral manager's
 * context.
 */
public class OnsemiFotaPeripheralImpl {
    private final BluetoothDevice device;
    private OnsemiFotaPeripheralManagerImpl peripheralManager;

    /**
     * rssi and scanRecord describe the advertisement the device was found by; the update needs
     * neither.
     */
    public OnsemiFotaPeripheralImpl(BluetoothDevice device, int rssi, ScanRecord scanRecord) {
        this.device = device;
    }

    public void setPeripheralManager(OnsemiFotaPeripheralManagerImpl peripheralManager) {
        this.peripheralManager = peripheralManager;
    }

    public String getAddress() {
        return device != null ? device.getAddress() : null;
    }

    /**
     * Runs the update on the calling thread; the outcome reaches the controller's listeners.
     */
    public void update(FotaController controller, FotaOptions options) throws BleException {
        if (peripheralManager == null) {
            throw new BleException("no peripheral manager set");
        }
        controller.update(peripheralManager.getContext(), device, options);
    }
}
