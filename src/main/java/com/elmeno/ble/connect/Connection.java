package com.elmeno.ble.connect;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsResult;
import com.elmeno.ble.observer.NlsCmdEvent;
import com.elmeno.ble.request.GenericRequest;
import com.elmeno.ble.request.WriteCharacteristicCallback;
import com.elmeno.ble.task.OnBleMessageListener;

/**
 * The GATT link to one scanner and the NLS commands sent over it. Answers reach the observers
 * registered with NlsBleManager, or the callback given to a call.
 */
public interface Connection {

    NlsBleDevice getDevice();

    void setDevice(NlsBleDevice device);

    ConnectionState getInnerConnectionState();

    int getMtu();

    void startConnect();

    void disconnect();

    void reconnect();

    void release();

    boolean isAutoReconnectEnabled();

    void addOnBleMessageListener(OnBleMessageListener listener);

    void removeBleMessageListener(OnBleMessageListener listener);

    GenericRequest sendBleData(byte[] data, boolean autoWriteType, boolean isWriteDelay, WriteCharacteristicCallback callback);

    GenericRequest sendBleData(byte[] data, boolean autoWriteType, WriteCharacteristicCallback callback);

    GenericRequest sendBleData(byte[] data);

    void writeCharacteristic(String data);

    void sendNlsCmd(String cmd);

    void sendNlsCmd(String cmd, NlsCmdEvent.NlsCmdReceivedObserver<String> observer);

    /**
     * Sends the command and waits for its answer on the calling thread.
     */
    NlsResult<String> sendNlsCmdBlocking(String cmd);

    void queryBatteryLevel();

    void innerQueryBatteryLevelByCmd(NlsCmdEvent.BatteryLevelObserver observer);

    void queryFirmwareVersion();

    void queryProductSerialNumber();

    void queryProductSerialNumber(NlsCmdEvent.NlsCmdReceivedObserver<String> observer);

    void queryDeviceConfig();

    /**
     * @param configFilePath a device config XML file (EzsySet); each Command is sent in turn
     */
    void setDeviceConfig(String configFilePath);

    void beep(int frequency, long milliseconds, int volume);

    void vibrate(long milliseconds);

    void beepAndVibrate(int frequency, long milliseconds, int volume, long vibrateMilliseconds);

    void innerQueryDeviceLog();

    void setDeviceToBleOtaMode(WriteCharacteristicCallback callback);
}
