/*
 * Wraps the ToastUtils library, which a static block configures once, when the class loads, to
 * show at the bottom 100dp up. The short and long variants make the same show call, so their
 * duration is identical and any Context passed in is ignored. showImage swaps in an image-only
 * layout, shows it and restores the previous toast view 2 seconds later.
 */
package com.taltalia.qvlib.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.taltalia.qvlib.R;
import com.taltalia.qvlib.base.QvBaseApp;

public class QvToastUtil {
    /**
     * Stays non-null while an image toast is pending, so back-to-back showImage calls keep the
     * original view instead of saving the image layout.
     */
    private static View sSavedView;

    static {
        ToastUtils.init(QvBaseApp.getInstance());
        ToastUtils.setGravity(Gravity.BOTTOM , 0, ScreenUtil.dip2px(100.0F));
    }
    
    public static void showS(CharSequence buffer) {
        showS(QvBaseApp.getInstance(), buffer);
    }

    public static void showS(int id) {
        showS(QvBaseApp.getInstance(), id);
    }

    public static void showS(Context ctx, CharSequence buffer) {
        ToastUtils.show(buffer);
    }

    public static void showS(Context ctx, int id) {
        ToastUtils.show(id);
    }


    public static void showL(CharSequence buffer) {
        showL(QvBaseApp.getInstance(), buffer);
    }

    public static void showL(int id) {
        showL(QvBaseApp.getInstance(), id);
    }

    public static void showL(Context ctx, CharSequence buffer) {
        ToastUtils.show(buffer);
    }

    public static void showL(Context ctx, int id) {
        ToastUtils.show(id);
    }

    public static void showImage(int resId) {
        if (sSavedView == null) {
            sSavedView = ToastUtils.getView();
        }
        View currentView = sSavedView;
        View toastLayout = View.inflate(QvBaseApp.getInstance(), R.layout.toast_layout, null);
        ImageView iv_image = toastLayout.findViewById(R.id.iv_image);
        TextView tv_text = toastLayout.findViewById(R.id.tv_text);
        iv_image.setImageResource(resId);
        // Hiding the text view leaves only the image visible, even though a placeholder string is
        // passed to show.
        tv_text.setVisibility(View.GONE);
        ToastUtils.setView(toastLayout);
        ToastUtils.show("   ");
        // After 2000 ms, restores the view captured at this call and clears the saved reference so
        // the next call reads the current view again.
        ToastUtils.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.setView(currentView);
                sSavedView = null;
            }
        }, 2000);
    }

}
