/*
 * Supplies empty bodies for fourteen callbacks of NlsBleEventObserver, covering scan data, device
 * configuration, battery level, firmware version, raw command replies, connection, Bluetooth and
 * bond state, and firmware update progress, so a subclass can override only the events it handles.
 */
package com.elmeno.ble;

import com.elmeno.scanner.entity.NlsDeviceConfigInfo;
import com.elmeno.scanner.entity.NlsFirmwareUpdateInfo;
import com.elmeno.scanner.entity.NlsFirmwareVersionInfo;
import com.elmeno.scanner.entity.NlsScanResult;

public class NlsBleDefaultEventObserver extends NlsBleEventObserver {

    /**
     * Three overloads receive scan data, as a plain string or with the device and a parsed result;
     * each is ignored here.
     */
    @Override
    public void onScanDataReceived(String scanData) {

    }

    @Override
    public void onScanDataReceived(NlsBleDevice device, String scanData) {

    }

    @Override
    public void onScanDataReceived(NlsBleDevice device, NlsScanResult scanResult) {

    }

    @Override
    public void onSetDeviceConfigResponse(int result) {

    }

    @Override
    public void onDeviceConfigReceived(NlsResult<NlsDeviceConfigInfo> result) {

    }

    /**
     * Battery level arrives with or without the reporting device; both forms do nothing.
     */
    @Override
    public void onBatteryLevelRead(NlsBleDevice device, NlsResult<Integer> result) {

    }

    @Override
    public void onBatteryLevelRead(NlsResult<Integer> result) {

    }

    @Override
    public void onFirmwareVersionReceived(NlsResult<NlsFirmwareVersionInfo> result) {

    }

    @Override
    public void onNlsCmdReceived(String data, NlsResult<Object> result) {

    }

    @Override
    public void onConnectionStateChanged(NlsBleDevice device) {

    }

    @Override
    public void onBluetoothStateChanged(int newState) {

    }

    @Override
    public void onBondStateChanged(NlsBleDevice device, int oldState, int newState) {

    }

    @Override
    public void onUpdateStateChanged(NlsFirmwareUpdateInfo updateInfo) {

    }

    @Override
    public void onUpdateProgressChanged(NlsFirmwareUpdateInfo updateInfo) {

    }

}
