/*
 * Shows a pairing code and starts BLE scanning through ElmenoBLE, choosing the code type from
 * StrUtil.MANUFACTURER. init stores the screen height, the context and a static state listener.
 * generateQrCodeBitmap builds the bitmap, scales it to the requested size, hands it to the
 * listener and then starts scanning, and destroy stops that scan and clears the listener.
 */
package com.elmeno;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.elmeno.badgeservice.BadgeService;
import com.elmeno.ble.StrUtil;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.ElmenoBLE;
import com.sf.wear.scanner.IScanner;

public class IScannerImpl implements IScanner {
    String TAG = "IScannerImpl";
    private Context context;
    private static IScanner.ScannerStateListener stateListener;
    private Object mElmenoBLE;

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    QrCodeListener listener = null;

    private static int screenHeight;
    private static int screenWidth;

    /**
     * The argument is ignored; the result is the height stored by the last init, or 0 before any
     * init.
     */
    public static int getScreenHeight(int i) {
        return screenHeight;
    }

    @Override
    public void init(Context context, ScannerStateListener stateListener) {
        NLogUtil.d("IScannerImpl init");
        screenHeight = StrUtil.getScreenHeight(context);
        BadgeService.init();
        IScannerImpl.stateListener = stateListener;
        this.context = context;
    }

    public static IScanner.ScannerStateListener getStateListener() {
        return stateListener;
    }

    @Override
    public void generateQrCodeBitmap(int width, int height, QrCodeListener listener) {
        NLogUtil.d("IScannerImpl generateQrCodeBitmap");
        this.listener = listener;
        try {
            Bitmap bitmap = null;
            // Both branches build the same class around a fresh random MAC: "sf" asks for getQRBMP
            // and "elmeno" for getDMBMP. Any other value leaves bitmap null and starts no scan,
            // and with a listener zoomImage throws on the null bitmap, which the catch swallows.
            if (StrUtil.MANUFACTURER.equals("sf")) {
                mElmenoBLE = new ElmenoBLE(context);
                String mac = NBluetoothUtil.generateRandomMac();
                bitmap = ((ElmenoBLE) mElmenoBLE).getQRBMP(mac);
            } else if (StrUtil.MANUFACTURER.equals("elmeno")) {
                mElmenoBLE = new com.elmeno.ble.ElmenoBLE(context);
                String mac = NBluetoothUtil.generateRandomMac();
                bitmap = ((com.elmeno.ble.ElmenoBLE) mElmenoBLE).getDMBMP(mac);
            }
            if (listener != null) {
                bitmap = zoomImage(bitmap, width, height);
                listener.onQrCodeGenerateSuccess(bitmap);
            }

            // Scanning starts even when no listener was given, since only the bitmap delivery
            // depends on it.
            if (mElmenoBLE != null) {
                if (StrUtil.MANUFACTURER.equals("sf")) {
                    ((ElmenoBLE) mElmenoBLE).startscan();
                } else if (StrUtil.MANUFACTURER.equals("elmeno")) {
                    ((com.elmeno.ble.ElmenoBLE) mElmenoBLE).startscan();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //宽度和高度是想要的尺寸
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
                                   double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // Each axis is scaled on its own, so the aspect ratio is not kept: a 200x100 image asked
        // for 400x300 gets factors 2.0 and 3.0.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // The whole source is drawn through the matrix with filtering on, giving the requested
        // size up to rounding.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

    @Override
    public void destroy() {
        NLogUtil.d("IScannerImpl destroy");
        // Picks the cast with the same manufacturer check as generateQrCodeBitmap. mElmenoBLE is
        // kept, and the static listener is cleared for every instance.
        if (mElmenoBLE != null) {
            if (StrUtil.MANUFACTURER.equals("sf")) {
                ((ElmenoBLE) mElmenoBLE).stopscan();
            } else if (StrUtil.MANUFACTURER.equals("elmeno")) {
                ((com.elmeno.ble.ElmenoBLE) mElmenoBLE).stopscan();
            }
        }
        stateListener = null;
    }

}
