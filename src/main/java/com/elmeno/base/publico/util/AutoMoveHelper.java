/*
 * Animates a view's layout height between a resting value and a value 100dp smaller. The
 * constructor posts a runnable that reads view.getBottom() once layout has run, and until then
 * bottomHeight, topHeight and currentHeight are 0. The update listener writes each animated value
 * into LayoutParams.height and cancels the animation if the view has already been
 * garbage-collected.
 */
package com.elmeno.base.publico.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.ScreenUtil;

import java.lang.ref.WeakReference;

public class AutoMoveHelper {
    private ValueAnimator valueAnimator;
    private WeakReference<View> weakReference;//如果acitivity销毁的时候没有调用到release的话, 这个弱引用可以保证View被回收

    private int bottomHeight; //稳定下的高度, 最底的高度
    private int topHeight; //移到最上面的高度, 最小的高度
    private int currentHeight; //当前这个区域的高度
    /**
     * Converted to pixels, for example 200px at density 2, so a resting bottom of 800 gives a top
     * of 600.
     */
    private int value = ScreenUtil.dip2px(100); //可以拉动的高度的范围, 即最底下-value就是最顶部.
    private long time = 300; //动画的时间
    public AutoMoveHelper(View view) {
        valueAnimator = new ValueAnimator();
        weakReference = new WeakReference<>(view);
        view.post(() -> {
            bottomHeight = view.getBottom();
            currentHeight = bottomHeight;
            topHeight = bottomHeight - value;
            LogUtil.i("bottom: " + bottomHeight);
        });

        valueAnimator.addUpdateListener(animation -> {
            //更新高度
            View view1 = weakReference.get();
            if(view1 == null){
                LogUtil.i("release");
                stop();
                return;
            }
            // Keeps the animated height, so a moveTop or moveBottom call made mid-animation starts
            // from where the view is now.
            currentHeight = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = view1.getLayoutParams();
            params.height = currentHeight;
            view1.requestLayout();
        });

        valueAnimator.setDuration(time);
    }

    public void moveTop() {
        // Changing the values and calling start() again restarts the animator from the current
        // height, so a second call takes the full 300ms.
        valueAnimator.setIntValues(currentHeight, topHeight);
        valueAnimator.start();
    }

    public void moveBottom() {
        valueAnimator.setIntValues(currentHeight, bottomHeight);
        valueAnimator.start();
    }

    /**
     * 停止动画
     */
    public void stop(){
        valueAnimator.cancel();
    }

    /**
     * 释放, 停止动画
     */
    public void release() {
        stop();
    }
}
