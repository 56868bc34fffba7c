/*
 * Gives empty default bodies for three BleEventObserver callbacks, so a concrete subclass
 * overrides only the scan-data or key events it cares about.
 */
package com.elmeno.ble;

import com.elmeno.ble.observer.AbstractEventObserver;
import com.elmeno.ble.observer.BleEventObserver;
import com.elmeno.scanner.entity.NlsScanResult;

/**
 * Nlscan设备相关事件监听者。
 */
abstract public class NlsBleEventObserver extends AbstractEventObserver implements BleEventObserver {

    /**
     * 接收到{@link NlsScanResult}
     *
     * @param data NlsScanResult
     */
    @Override
    public void onScanDataReceived(NlsBleDevice device,NlsScanResult data) {

    }

    /**
     * 接收到扫码数据
     *
     * @param data 扫码数据
     */
    @Override
    public void onScanDataReceived(String data) {

    }

    /**
     * Key-state events are dropped unless a subclass overrides this method.
     */
    @Override
    public void onNreKeyEventReceived(NlsBleDevice device, int keyState) {

    }

}
