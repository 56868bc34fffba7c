/*
 * Counts down a configurable number of seconds on the main thread, showing each value in an
 * optional TextView and reporting it to an optional listener. start() restarts from timeOut,
 * stop() cancels the ticker, and release() also drops the view.
 */
package com.taltalia.qvlib.util;

import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 倒计时工具类
 */
public class QvCountDownUtil {

    private int timeOut;
    private int currentCount;
    private TextView view;
    private boolean isRunning;
    /**
     * Held so stop() can cancel the interval from a previous start.
     */
    private Disposable disposable;
    private Listener listener;

    public QvCountDownUtil(TextView view) {
        this.view = view;
    }

    public QvCountDownUtil(){

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void start() {
        // Cancels any earlier ticker first, so calling start twice never leaves two intervals
        // decrementing the same count.
        stop();
        isRunning = true;
        currentCount = timeOut;
        if(view != null) {
            view.setText(String.valueOf(currentCount));
        }
        // The first tick comes one second after subscribing; with timeOut 3 the view shows 3 at
        // once, then 2, 1, 0, and onComplete follows the tick that reaches 0.
        Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long tick) {
                        LogUtil.d("time = " + currentCount);
                        // A tick already queued on the main thread when stop() ran is dropped
                        // here.
                        if (!isRunning) return;

                        currentCount--;
                        if(view != null) {
                            view.setText(String.valueOf(currentCount));
                        }
                        if(listener != null) {
                            listener.onCount(currentCount);
                        }

                        // A timeout of 0 or less still waits one tick and reports a count below
                        // zero before finishing.
                        if (currentCount <= 0) {
                            stop();
                            if(listener != null) {
                                listener.onComplete();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.printStackTrace(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void stop() {
        LogUtil.i("stop");
        isRunning = false;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * The listener is kept, so a later start() still reports counts but updates no view.
     */
    public void release() {
        LogUtil.i("release");
        stop();
        view = null;
    }

    public static interface Listener {

        void onCount(int count);

        void onComplete();

    }

}
