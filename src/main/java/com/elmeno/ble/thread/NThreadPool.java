/*
 * Holds process-wide executors, created once when the class loads. The cached pool serves general
 * work. A separate one-thread pool runs scans so they do not block other tasks. A single-thread
 * executor checks system connection results, so those checks run one at a time.
 */
package com.elmeno.ble.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NThreadPool {
    private static NThreadPool instance = new NThreadPool();

    /**
     * 默认线程池
     */
    private ExecutorService defaultExecutor;
    /**
     * 单独执行扫描操作的线程池，避免阻塞其它任务
     */
    private ExecutorService leScanExecutor;
    /** 检查系统蓝牙连接结果的单线程池 */
    private ExecutorService sysCheckConnectExecutor;

    private NThreadPool() {
        this.defaultExecutor = Executors.newCachedThreadPool();

        this.leScanExecutor = createExecutor(1);

        this.sysCheckConnectExecutor = Executors.newSingleThreadExecutor();
    }

    public static NThreadPool getInstance() {
        return instance;
    }

    public ExecutorService getDefaultExecutor() {
        return defaultExecutor;
    }

    public ExecutorService getLeScanExecutor() {
        return leScanExecutor;
    }

    public ExecutorService getSysCheckConnectExecutor() {
        return sysCheckConnectExecutor;
    }

    /**
     * 创建线程池.
     */
    private static ExecutorService createExecutor(int threadNums) {

        // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in the
        // queue instead of being rejected. Allowing core timeout lets idle threads exit after 60
        // seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threadNums, threadNums,
                60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
