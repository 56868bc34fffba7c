/*
 * Singleton that owns the shared executors for general, image download, remote download, preview
 * and SDK log work, all created eagerly when the class loads. createDownloadExecutor builds
 * fixed-size pools with an unbounded queue whose threads exit after 60 seconds idle, so a quiet
 * pool keeps no threads alive. The default pool is a cached pool that adds threads as tasks
 * arrive, and the SDK log executor runs its tasks one at a time in submission order.
 */
package com.elmeno.base.publico.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    /**
     * Created during class initialization, so every caller of getInstance shares this one object
     * and its pools.
     */
    private static ThreadPool instance = new ThreadPool();
    //default线程池
    private ExecutorService defaultExecutor = Executors.newCachedThreadPool();
    //图片下载专用的线程池
    @Deprecated
    private ExecutorService downloadExecutor0 = createDownloadExecutor(2);
    /**
     * Separate two-thread pools, so tasks queued on one download pool do not wait behind tasks on
     * another.
     */
    private ExecutorService downloadExecutor1 = createDownloadExecutor(2);
    private ExecutorService downloadExecutor2 = createDownloadExecutor(2);
    private ExecutorService downloadExecutor3 = createDownloadExecutor(2);
    //远程图片下载线程池, 4个线程
    private ExecutorService downloadSingleExecutor = createDownloadExecutor(4);
    //预览专用线程池
    private ExecutorService previewExecutor = createDownloadExecutor(16);
    //sdk日志相关, 只需要一个线程执行
    private ExecutorService sdkLogExecutor = Executors.newSingleThreadExecutor();

    //私有化构造方法
    private ThreadPool() {}


    public static ThreadPool getInstance() {
        return instance;
    }


    //获取default线程池
    public ExecutorService getDefaultExecutor() {
        return defaultExecutor;
    }


    //获取downloadExecutor 线程池
    public ExecutorService getDownloadExecutor0() {
        return downloadExecutor0;
    }

    //获取downloadExecutor 线程池
    public ExecutorService getDownloadExecutor1() {
        return downloadExecutor1;
    }
    //获取downloadExecutor 线程池
    public ExecutorService getDownloadExecutor2() {
        return downloadExecutor2;
    }
    //获取downloadExecutor 线程池
    public ExecutorService getDownloadExecutor3() {
        return downloadExecutor3;
    }
    public ExecutorService getDownloadSingleExecutor() {
        return downloadSingleExecutor;
    }


    //获取previewExecutor 线程池
    public ExecutorService getPreviewExecutor() {
        return previewExecutor;
    }

    public ExecutorService getHs_SdkLogExecutor() {
        return sdkLogExecutor;
    }

    //创建专用于downloadExecutor的线程池
    public static ExecutorService createDownloadExecutor(int threadSize) {
        //60秒的保活时间,即闲置超过60秒就干掉
        ThreadPoolExecutor downloadExecutor = new ThreadPoolExecutor(threadSize, threadSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Core size equals max size, so without this line the threads would never time out and
        // would stay alive. The LinkedBlockingQueue has no bound, so tasks beyond threadSize wait
        // in the queue instead of being rejected.
        downloadExecutor.allowCoreThreadTimeOut(true);
        return downloadExecutor;
    }
}
