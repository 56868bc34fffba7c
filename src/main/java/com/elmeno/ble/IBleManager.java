package com.elmeno.ble;

import android.content.Context;

import com.elmeno.ble.callback.NlsGenerateConnCodeBitmapCallback;
import com.elmeno.ble.connect.Connection;
import com.elmeno.ble.observer.NlsCmdEvent;

import java.util.Map;

/**
 * Contract for scanner management: connections, scanning, feedback, queries, configuration and
 * firmware update.
 */
public interface IBleManager {

    /**
     * Counterpart of release(); needs an Android Context.
     */
    void init(Context context);

    void release();

    /**
     * Every held connection; a single entry is looked up by address through getConnection.
     */
    Map<String, Connection> getConnections();

    Connection getConnection(String address);

    /**
     * Observers get the NlsBleEventObserver callbacks; unregister with the same instance to stop
     * them.
     */
    void registerBleEventObserver(NlsBleEventObserver observer);

    void unregisterBleEventObserver(NlsBleEventObserver observer);

    /**
     * 开始扫描
     */
    void startFineScanToConnect();

    /**
     * Variant taking a keyword-filter switch and the keyword; the no-argument form takes neither.
     */
    void startFineScanToConnect(boolean enableKeyword, String keyword);

    /**
     * 停止扫描
     */
    void stopFineScanToConnect();

    /**
     * 停止扫描
     */
    void stopScan();

    /**
     * 连接蓝牙设备
     *
     * @param address 蓝牙设备的mac地址
     */
    void connect(String address);

    /**
     * 移除蓝牙设备
     *
     * @param address 蓝牙设备的mac地址
     */
    void removeDevice(String address);

    /**
     * 开启蜂鸣
     *
     * @param times 蜂鸣次数
     */
    void beep(int times, long onDurationMs, int intervalDurationMs);

    /**
     * 震动
     *
     * @param durationMs 震动时长
     */
    void vibrate(long durationMs);

    /**
     * 蜂鸣加震动
     *
     * @param beepTimes           蜂鸣的次数
     * @param beepDurationMs      蜂鸣的时长
     * @param beepIntervalMs      蜂鸣之间的间隔时长
     * @param vibrateDurationMs   震动的时长
     */
    void beepAndVibrate(int beepTimes, long beepDurationMs, int beepIntervalMs, long vibrateDurationMs);

    /**
     * 请求电池电量
     *
     * @return 电量值
     */
    int queryBatteryLevel();

    /**
     * 请求固件版本信息
     */
    void queryFirmwareVersion();

    /**
     * 请求产品序列号
     */
    void queryProductSerialNumber();
    /**
     * 请求产品序列号
     */
    void queryProductSerialNumber(NlsCmdEvent.NlsCmdReceivedObserver<String> observer);

    /**
     * 查询扫码器配置信息
     */
    void queryDeviceConfig();

    /**
     * 设置扫码器配置信息
     *
     * @param jsonStr 配置参数
     */
    void setDeviceConfig(String jsonStr);

    /**
     * 布尔状态蓝牙是否已打开
     */
    boolean isBluetoothOpen();


    /**
     * 打开蓝牙
     */
    void openBluetooth();

    /**
     * 生成连接码
     */
    void generateConnectCodeBitmap(NlsGenerateConnCodeBitmapCallback callback);

    /**
     * 批量升级
     *
     * @param otaFiles path of the local ota file
     */
    void startUpdate(String... otaFiles);

}
