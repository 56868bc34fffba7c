package com.elmeno.base.publico.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * @description 每次orientation变化时的监听器
 */

public class OrientationEventListenerImp extends OrientationEventListener {
    private final Activity mActivity;

    public OrientationEventListenerImp(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // A finishing activity gets no further orientation requests.
        if (mActivity == null || mActivity.isFinishing())
            return;
        // 设备接近竖直方向（0度附近）时
        if (orientation != ORIENTATION_UNKNOWN && (orientation > 350 || orientation < 10)) {
            // ORIENTATION_UNKNOWN (-1) is excluded above, so a device lying flat
            // keeps the lock. The comparison avoids resetting on every sensor event.
            if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                // 交由系统决定屏幕方向
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

        }
    }
}
