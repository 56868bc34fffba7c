/*
 * Declares the full set of callbacks an SDK observer can implement, adding onBondStateChanged and
 * the battery and command callbacks through the interfaces it extends. The three
 * onScanDataReceived overloads and the two battery overloads differ only in parameter types, and
 * PosterDispatcher picks one by exactly those types.
 */
package com.elmeno.ble.observer;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsResult;
import com.elmeno.scanner.entity.NlsDeviceConfigInfo;
import com.elmeno.scanner.entity.NlsFirmwareUpdateInfo;
import com.elmeno.scanner.entity.NlsFirmwareVersionInfo;
import com.elmeno.scanner.entity.NlsScanResult;

import java.util.UUID;

/**
 * Every event the SDK reports. The names are the ones MethodInfoGenerator dispatches by.
 */
public interface BleEventObserver extends EventObserver, NlsCmdEvent.BatteryLevelObserver,
        NlsCmdEvent.NlsCmdReceivedObserver<Object> {

    void onScanDataReceived(String scanData);

    void onScanDataReceived(NlsBleDevice device, String scanData);

    void onScanDataReceived(NlsBleDevice device, NlsScanResult scanResult);

    void onSetDeviceConfigResponse(int result);

    void onDeviceConfigReceived(NlsResult<NlsDeviceConfigInfo> result);

    void onFirmwareVersionReceived(NlsResult<NlsFirmwareVersionInfo> result);

    void onConnectionStateChanged(NlsBleDevice device);

    void onConnectFailed(NlsBleDevice device, int errCode);

    void onBluetoothStateChanged(int newState);

    void onUpdateStateChanged(NlsFirmwareUpdateInfo updateInfo);

    void onUpdateProgressChanged(NlsFirmwareUpdateInfo updateInfo);

    void onNreKeyEventReceived(NlsBleDevice device, int keyState);

    /**
     * The matching MethodInfo lists service and characteristic as UUID and value as byte[].
     * Changing these types here without changing the generator makes the lookup miss, and the
     * event is then skipped.
     */
    void onCharacteristicChanged(NlsBleDevice device, UUID service, UUID characteristic, byte[] value);
}
