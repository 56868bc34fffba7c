package com.elmeno.ble.hid;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.poster.MethodInfoGenerator;

/**
 * HID connect mode: the scanner types its barcodes as a keyboard. Key events of external
 * keyboards are collected here until Enter, and the text goes to the observers as scan data.
 */
public class NlsHidManager {
    private static final StringBuilder buffer = new StringBuilder();

    /**
     * @return true when the event was taken as scan input and must not be dispatched further
     */
    public static boolean handleInterceptKeyEvent(KeyEvent event) {
        NlsBleManager manager = NlsBleManager.getInstance();
        if (event == null || !manager.isHidConnMode() || manager.getObservable() == null) {
            return false;
        }
        InputDevice inputDevice = event.getDevice();
        if (inputDevice == null || inputDevice.isVirtual() || !inputDevice.isExternal()) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        synchronized (buffer) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                String data = buffer.toString();
                buffer.setLength(0);
                if (!data.isEmpty()) {
                    manager.getObservable().notifyObservers(MethodInfoGenerator.onScanDataReceived(data));
                }
            } else {
                int unicode = event.getUnicodeChar();
                if (unicode != 0) {
                    buffer.append((char) unicode);
                }
            }
        }
        return true;
    }
}
