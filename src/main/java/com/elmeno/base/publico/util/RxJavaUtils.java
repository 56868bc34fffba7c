/*
 * Runs a callback once on the Android main thread after a delay, using a one-shot RxJava timer
 * that is subscribed on the io scheduler and observed on the main thread. The int overload counts
 * seconds and the long overload counts milliseconds, so Wait(2, cb) waits two seconds while
 * Wait(2L, cb) waits two milliseconds.
 */
package com.elmeno.base.publico.util;

import com.taltalia.qvlib.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxJavaUtils {

	/**
	 * Delay xx seconds to implement callback, using RxJava
	 */
	public static void Wait(int second, final WaitCallBack callBack){
		Observable.timer(second, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Long>() {
					@Override
					public void onNext(Long aLong) {
						// Observable.timer emits a single 0L and then completes, so the callback
						// runs once per Wait call.
						callBack.onWait();
					}

					@Override
					public void onError(Throwable e) {
						// An error is only logged, and the callback does not run.
						LogUtil.e("onError " + e.getMessage());
					}

					@Override
					public void onComplete() { }

					@Override
					public void onSubscribe(Disposable d) { }
				});
	}

	public static void Wait(long millisecond, final WaitCallBack callBack){
		Observable.timer(millisecond, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Long>() {
					@Override
					public void onNext(Long aLong) {
						callBack.onWait();
					}

					@Override
					public void onError(Throwable e) {
						LogUtil.e("onError " + e.getMessage());
					}

					@Override
					public void onComplete() { }

					@Override
					public void onSubscribe(Disposable d) { }
				});
	}

	public interface WaitCallBack{
		void onWait();
	}


}
