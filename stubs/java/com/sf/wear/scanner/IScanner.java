/*
 * Stand-in for com.sf.wear.scanner.IScanner, the scanner interface of the host ("wear") SDK, which no
 * registry serves. Holds only the members com.elmeno.IScannerImpl implements and
 * com.elmeno.ble.BluetoothLeService calls.
 */
package com.sf.wear.scanner;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

public interface IScanner {
    void init(Context context, ScannerStateListener listener);

    void generateQrCodeBitmap(int width, int height, QrCodeListener listener);

    void destroy();

    interface ScannerStateListener {
        void onTargetDeviceFound(BluetoothDevice device, String vendor);
    }

    interface QrCodeListener {
        void onQrCodeGenerateSuccess(Bitmap bitmap);
    }
}
