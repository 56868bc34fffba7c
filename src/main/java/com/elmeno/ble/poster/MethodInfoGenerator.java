/*
 * Turns each observer event into a MethodInfo that holds the callback name, its exact parameter
 * types and the argument values, so Observable and PosterDispatcher can deliver any event the same
 * way. Each types array must equal the observer method's declared signature, because
 * PosterDispatcher looks the method up with getMethod on exactly these classes. Generic types such
 * as NlsResult<Integer> are listed by their raw class.
 */
package com.elmeno.ble.poster;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsResult;
import com.elmeno.scanner.entity.NlsFirmwareUpdateInfo;
import com.elmeno.scanner.entity.NlsScanResult;

import java.util.UUID;

/**
 * Builds the MethodInfo of each BleEventObserver event.
 */
public class MethodInfoGenerator {

    /**
     * Varargs gathers the arguments into the array kept by MethodInfo; int arguments are boxed
     * here, and reflection unboxes them for int.class parameters.
     */
    private static MethodInfo of(String name, Class<?>[] types, Object... args) {
        return new MethodInfo(name, types, args);
    }

    public static MethodInfo onConnectFailed(NlsBleDevice device, int errCode) {
        // errCode is declared as int.class, not Integer.class, so it matches
        // onConnectFailed(NlsBleDevice, int) in the observer interfaces.
        return of("onConnectFailed", new Class[]{NlsBleDevice.class, int.class}, device, errCode);
    }

    public static MethodInfo onConnectionStateChanged(NlsBleDevice device) {
        return of("onConnectionStateChanged", new Class[]{NlsBleDevice.class}, device);
    }

    public static MethodInfo onBluetoothStateChanged(int state) {
        return of("onBluetoothStateChanged", new Class[]{int.class}, state);
    }

    public static MethodInfo onUpdateStateChanged(NlsFirmwareUpdateInfo info) {
        return of("onUpdateStateChanged", new Class[]{NlsFirmwareUpdateInfo.class}, info);
    }

    public static MethodInfo onUpdateProgressChanged(NlsFirmwareUpdateInfo info) {
        return of("onUpdateProgressChanged", new Class[]{NlsFirmwareUpdateInfo.class}, info);
    }

    /**
     * The three onScanDataReceived builders share one name, and only the types array decides which
     * observer overload runs; this String-only array reaches onScanDataReceived(String).
     */
    public static MethodInfo onScanDataReceived(String data) {
        return of("onScanDataReceived", new Class[]{String.class}, data);
    }

    public static MethodInfo onScanDataReceived(NlsBleDevice device, String data) {
        return of("onScanDataReceived", new Class[]{NlsBleDevice.class, String.class}, device, data);
    }

    public static MethodInfo onScanDataReceived(NlsBleDevice device, NlsScanResult result) {
        return of("onScanDataReceived", new Class[]{NlsBleDevice.class, NlsScanResult.class}, device, result);
    }

    public static MethodInfo onBatteryLevelRead(NlsResult<Integer> result) {
        return of("onBatteryLevelRead", new Class[]{NlsResult.class}, result);
    }

    public static MethodInfo onBatteryLevelRead(NlsBleDevice device, NlsResult<Integer> result) {
        return of("onBatteryLevelRead", new Class[]{NlsBleDevice.class, NlsResult.class}, device, result);
    }

    /**
     * The wildcard accepts any NlsResult; erasure makes the observer's
     * NlsResult<NlsFirmwareVersionInfo> parameter plain NlsResult.class, so the lookup still
     * matches.
     */
    public static MethodInfo onFirmwareVersionReceived(NlsResult<?> result) {
        return of("onFirmwareVersionReceived", new Class[]{NlsResult.class}, result);
    }

    public static MethodInfo onDeviceConfigReceived(NlsResult<?> result) {
        return of("onDeviceConfigReceived", new Class[]{NlsResult.class}, result);
    }

    public static MethodInfo onSetDeviceConfigResponse(int result) {
        return of("onSetDeviceConfigResponse", new Class[]{int.class}, result);
    }

    public static MethodInfo onNlsCmdReceived(String cmd, NlsResult<?> result) {
        return of("onNlsCmdReceived", new Class[]{String.class, NlsResult.class}, cmd, result);
    }

    public static MethodInfo onNreKeyEventReceived(NlsBleDevice device, int keyState) {
        return of("onNreKeyEventReceived", new Class[]{NlsBleDevice.class, int.class}, device, keyState);
    }

    public static MethodInfo onCharacteristicChanged(NlsBleDevice device, UUID service, UUID characteristic, byte[] value) {
        // byte[].class is the array class matching the observer's byte[] parameter, and the four
        // arguments follow the same order as the types.
        return of("onCharacteristicChanged", new Class[]{NlsBleDevice.class, UUID.class, UUID.class, byte[].class},
                device, service, characteristic, value);
    }
}
