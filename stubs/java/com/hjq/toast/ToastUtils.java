// Stand-in for hjq's toast library com.hjq.toast.ToastUtils (not served by any registry): shows a
// real android Toast with the gravity and the custom view that were set.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

public final class ToastUtils {
    private static Application application;
    private static int gravity = -1;
    private static int xOffset;
    private static int yOffset;
    private static View customView;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setGravity(int g, int x, int y) {
        gravity = g;
        xOffset = x;
        yOffset = y;
    }

    /**
     * The custom view replaces the text toast; null goes back to the plain text toast.
     */
    public static void setView(View view) {
        customView = view;
    }

    public static View getView() {
        return customView;
    }

    public static void show(int id) {
        show(application.getText(id));
    }

    public static void show(CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            handler.post(() -> showNow(text));
        }
    }

    private static void showNow(CharSequence text) {
        int duration = text != null && text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast toast;
        if (customView != null) {
            toast = new Toast(application);
            toast.setView(customView);
            toast.setDuration(duration);
        } else {
            toast = Toast.makeText(application, text, duration);
        }
        if (gravity != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
