/*
 * post resolves the target method first, so an observer without it costs no thread switch. It then
 * wraps the call in a Runnable and runs it by threadMode: MAIN runs it inline on the main thread
 * or through mainHandler from any other thread, BACKGROUND hands it to the executor, and POSTING
 * runs it inline. invoke unwraps reflection errors, logs them and rethrows runtime ones on
 * whatever thread ran the call.
 */
package com.elmeno.ble.poster;

import android.os.Handler;
import android.os.Looper;

import com.elmeno.ble.observer.EventObserver;
import com.elmeno.ble.util.NLogUtil;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;

/**
 * Calls an observer method, found by the MethodInfo's name and parameter types, on the thread
 * the ThreadMode names. An observer without such a method is skipped.
 */
public class PosterDispatcher {
    private final ExecutorService executorService;
    private final ThreadMode threadMode;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PosterDispatcher(ExecutorService executorService, ThreadMode threadMode) {
        this.executorService = executorService;
        this.threadMode = threadMode;
    }

    public void post(final EventObserver observer, final MethodInfo methodInfo) {
        if (observer == null || methodInfo == null) {
            return;
        }
        // getMethod sees public methods, inherited ones included, such as AbstractEventObserver's
        // empty bodies, so an observer that does not override those still receives them as no-ops.
        final Method method = findMethod(observer.getClass(), methodInfo);
        if (method == null) {
            return;
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                invoke(observer, method, methodInfo);
            }
        };
        switch (threadMode) {
            case MAIN:
                // On the main looper the observer runs synchronously and has returned before post
                // returns.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    call.run();
                } else {
                    mainHandler.post(call);
                }
                break;
            case BACKGROUND:
                executorService.execute(call);
                break;
            default:
                call.run();
                break;
        }
    }

    private static Method findMethod(Class<?> clazz, MethodInfo methodInfo) {
        try {
            Method method = clazz.getMethod(methodInfo.getName(), methodInfo.getParameterTypes());
            // Observers are often private inner classes; their public methods still need this.
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static void invoke(EventObserver observer, Method method, MethodInfo methodInfo) {
        try {
            method.invoke(observer, methodInfo.getArgs());
        } catch (Exception e) {
            // Method.invoke wraps an exception thrown by the observer in
            // InvocationTargetException; getCause recovers it, so the log names the real error,
            // such as a NullPointerException inside onScanDataReceived.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            NLogUtil.e("observer " + methodInfo.getName() + " failed: " + cause);
            // Checked causes and reflection access errors are only logged; a RuntimeException
            // propagates to the posting thread, the main looper or the executor thread.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
        }
    }
}
