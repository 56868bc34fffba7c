/*
 * Reports soft keyboard open and close for an Activity by watching the visible height of its decor
 * view on each global layout. The constructor registers the layout listener and keeps the last
 * accepted height; setOnSoftKeyBoardChangeListener may be called later, and changes before then
 * are tracked but not reported.
 */
package com.taltalia.qvlib.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class QvSoftKeyBoardListener {

    /**
     * Keeps no reference to the new instance; the layout listener registered on the view tree
     * holds it alive.
     */
    public static void SetListener(Activity act, OnSoftKeyBoardChangeListener listener) {
        new QvSoftKeyBoardListener(act).setOnSoftKeyBoardChangeListener(listener);
    }

    //根布局上次记录的可视高度
    private int rootViewVisibleHeight;
    private  View rootView;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public QvSoftKeyBoardListener(Activity activity) {
        //获取最顶层的布局
        rootView = activity.getWindow().getDecorView();
        // A dead observer cannot take listeners, so the instance stays inert and never reports.
        if (!rootView.getViewTreeObserver().isAlive()) {
            LogUtil.i("not alive");
            return;
        }

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //rootView可视区域的高度
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int visibleHeight = r.height();
                        // The first layout only records the baseline height.
                        if (rootViewVisibleHeight == 0) {
                            rootViewVisibleHeight = visibleHeight;
                            return;
                        }
                        //键盘没有变化
                        if (rootViewVisibleHeight == visibleHeight) {
                            return;
                        }
                        //键盘高度的变化
                        if (rootViewVisibleHeight - visibleHeight > 300) {
                            if (onSoftKeyBoardChangeListener != null) {
                                onSoftKeyBoardChangeListener.keyBoardChange(true, rootViewVisibleHeight-visibleHeight);
                            }
                            rootViewVisibleHeight = visibleHeight;
                            return;
                        }
                        if (visibleHeight - rootViewVisibleHeight > 300) {
                            if (onSoftKeyBoardChangeListener != null) {
                                onSoftKeyBoardChangeListener.keyBoardChange(false, visibleHeight-rootViewVisibleHeight);
                            }
                            rootViewVisibleHeight = visibleHeight;
                        }
                    }
                });
    }

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardChange(boolean isOpen, int keyBoardHeight);
    }
}
