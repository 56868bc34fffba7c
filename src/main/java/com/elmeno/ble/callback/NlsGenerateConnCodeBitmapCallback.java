package com.elmeno.ble.callback;

import android.graphics.Bitmap;

/**
 * Receives the connect-code image, on the SDK handler's thread.
 */
public interface NlsGenerateConnCodeBitmapCallback {

    /**
     * @param bitmap the code, null when it could not be made
     */
    void onReceiveConnCodeBitmap(Bitmap bitmap);
}
