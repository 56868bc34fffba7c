/*
 * Runs two independent second-by-second countdowns, one for registration and one for password
 * reset, from one shared instance. Each start runs an emitter loop on an io thread that sleeps one
 * second, decrements the public count and emits it. The main-thread observer passes each value to
 * the matching listener and clears the running flag when the loop ends. A run id taken at start
 * lets a newer run cut off an older loop and silence its callbacks.
 */
package com.taltalia.qvlib.util;

import android.os.SystemClock;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 倒计时工具类
 */
public class QvCountDownTimeUtil {

    private boolean isRegistCountingDown = false;
    private boolean isResetPwdCountingDown = false;
    /**
     * Bumped by each start and captured as run; volatile because the io loop reads it while the
     * main thread starts new runs.
     */
    private volatile int registRunId = 0;
    private volatile int resetPwdRunId = 0;
    private OnCountDownTimeListener mRegistOnCountDownTimeListener;
    private OnCountDownTimeListener mResetPwdOnCountDownTimeListener;
    /**
     * Remaining seconds of the current run, readable by callers; 0 when idle.
     */
    public int registCountDownTime = 0;
    public int resetPwdCountDownTime = 0;
    /**
     * Read when a run begins, so changing it affects the next start, not one already counting.
     */
    public int DEFAULT_COUNTDOWN_TIME = 120;

    public void setDefaultCountdownTime(int countdownTime) {
        DEFAULT_COUNTDOWN_TIME = countdownTime;
    }

    private QvCountDownTimeUtil() {
    }

    public static QvCountDownTimeUtil getInstance() {
        return QvCountDownTimeUtil.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final QvCountDownTimeUtil INSTANCE = new QvCountDownTimeUtil();
    }

    public void setOnRegistCountDownTimeListener(OnCountDownTimeListener listener){
        this.mRegistOnCountDownTimeListener = listener;
    }

    public void setOnResetPwdCountDownTimeListener(OnCountDownTimeListener listener){
        this.mResetPwdOnCountDownTimeListener = listener;
    }

    public interface OnCountDownTimeListener{
        void onTimeListener(int countDownTime);
    }

    /**
     * A second call while a run is active is ignored, so it does not restart the count.
     */
    public void startRegistCountDown(){
        if (isRegistCountingDown) {
            return;
        }
        final int run = ++registRunId;
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // onSubscribe has already set the count to 0 before this runs on the io thread, so
                // each run starts from DEFAULT_COUNTDOWN_TIME; with 120 the listener sees 119,
                // 118, down to 0.
                if (registCountDownTime <= 0) {
                    registCountDownTime = DEFAULT_COUNTDOWN_TIME;
                }
                while (isRegistCountingDown && run == registRunId && registCountDownTime > 0) {
                    SystemClock.sleep(1000);
                    // Rechecked after the sleep so a loop overtaken by a newer start exits without
                    // touching the shared count.
                    if (run != registRunId) {
                        break;
                    }
                    registCountDownTime--;
                    // After stopRegistCountDown during the sleep, the decrement still happens but
                    // nothing is emitted, and the loop condition then ends the loop.
                    if (isRegistCountingDown) {
                        e.onNext(registCountDownTime);
                    }
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Called on the subscribing thread before the io task is scheduled, so the
                        // flag is set before the loop's first check and a quick second start is
                        // ignored.
                        isRegistCountingDown = true;
                        registCountDownTime = 0;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if(mRegistOnCountDownTimeListener != null && run == registRunId){
                            // If stopped after a value was emitted but before it reached the main
                            // thread, the listener gets 0 instead of the stale number.
                            if(!isRegistCountingDown){
                                registCountDownTime = 0;
                                mRegistOnCountDownTimeListener.onTimeListener(0);
                            } else{
                                mRegistOnCountDownTimeListener.onTimeListener(integer);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An older run ending after a newer start must not clear the newer run's
                        // flag and count.
                        if (run != registRunId) {
                            return;
                        }
                        isRegistCountingDown = false;
                        registCountDownTime = 0;
                    }

                    @Override
                    public void onComplete() {
                        if (run != registRunId) {
                            return;
                        }
                        isRegistCountingDown = false;
                        registCountDownTime = 0;
                    }
                });
    }

    /**
     * Leaves the run id as is, so the active loop ends through its flag check, its onComplete
     * still applies, and any value still in transit reaches the listener as 0.
     */
    public void stopRegistCountDown(){
        this.isRegistCountingDown = false;
        registCountDownTime = 0;
    }

    public void stopResetPwdCountDown(){
        this.isResetPwdCountingDown = false;
        resetPwdCountDownTime = 0;
    }

    /**
     * Same flow as startRegistCountDown, using the reset-password flag, count, run id and
     * listener.
     */
    public void startResetPwdCountDown(){
        if (isResetPwdCountingDown) {
            return;
        }
        final int run = ++resetPwdRunId;
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                if (resetPwdCountDownTime <= 0) {
                    resetPwdCountDownTime = DEFAULT_COUNTDOWN_TIME;
                }
                while (isResetPwdCountingDown && run == resetPwdRunId && resetPwdCountDownTime > 0) {
                    SystemClock.sleep(1000);
                    if (run != resetPwdRunId) {
                        break;
                    }
                    resetPwdCountDownTime--;
                    if (isResetPwdCountingDown) {
                        e.onNext(resetPwdCountDownTime);
                    }
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        isResetPwdCountingDown = true;
                        resetPwdCountDownTime = 0;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if(mResetPwdOnCountDownTimeListener != null && run == resetPwdRunId){
                            if(!isResetPwdCountingDown){
                                resetPwdCountDownTime = 0;
                                mResetPwdOnCountDownTimeListener.onTimeListener(0);
                            } else{
                                mResetPwdOnCountDownTimeListener.onTimeListener(integer);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (run != resetPwdRunId) {
                            return;
                        }
                        isResetPwdCountingDown = false;
                        resetPwdCountDownTime = 0;
                    }

                    @Override
                    public void onComplete() {
                        // As in the registration run, a superseded run leaves the newer state
                        // alone.
                        if (run != resetPwdRunId) {
                            return;
                        }
                        isResetPwdCountingDown = false;
                        resetPwdCountDownTime = 0;
                    }
                });
    }
}
