/*
 * Runs an action whose result arrives asynchronously and blocks until it comes, with a timeout and
 * retries. onAction calls doAction, then waitResult blocks on a one-shot latch until resultReady
 * records success or failure and counts the latch down, or until the timeout passes. The attempt
 * repeats while it failed, retries remain, the thread is not interrupted, and either the wait did
 * not time out or timeouts may retry. Between retries a delay from getRetryDelay is applied, and
 * replies that arrive during that delay restart it.
 */
package com.elmeno.ble.task;

import com.elmeno.ble.util.NLogUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractWaitTask extends AbstractTask {
    /**
     * 超时时间:
     * 默认为配置项
     */
    protected long mTimeoutMillis;
    /**
     * 已经准备就绪(操作成功还是失败)
     */
    protected AtomicBoolean mReady;
    /**
     * 结果同步:
     * 默认构建一个计数器
     * 正常情况下，使用await等待，需要等待结果
     * 超时情况下，判断为不需要等待结果，任务失败
     */
    protected CountDownLatch mCountDownLatch = new CountDownLatch(1);
    /**
     * 用于重试计数的计数器
     */
    protected AtomicInteger mRetryCount;
    /**
     * 最大重试次数
     */
    protected int mRetryTotalCount = 0;
    /**
     * 超时是否可以重试
     */
    protected volatile boolean mTimeoutCanRetry = true;
    /**
     * 重试延时过程中最多重新计时的次数
     */
    protected volatile int mRetryDelayLimitCount = 10;
    /**
     * 等待结果时，是否超时
     */
    protected boolean isTimeout;

    public AbstractWaitTask(long timeoutMillis) {
        // With zero retries, onAction makes a single attempt.
        this(timeoutMillis, 0);
    }

    public AbstractWaitTask(long timeoutMillis, int retryTotalCount) {
        this(timeoutMillis, retryTotalCount, true);
    }

    public AbstractWaitTask(long timeoutMillis, int retryTotalCount, boolean timeoutCanRetry) {
        this.mTimeoutMillis = timeoutMillis;
        mReady = new AtomicBoolean(false);
        mRetryCount = new AtomicInteger(0);
        this.mRetryTotalCount = retryTotalCount;
        this.mTimeoutCanRetry = timeoutCanRetry;
    }

    public void setTimeoutMillis(long mTimeoutMillis) {
        // This value is read on each waitResult() call, so a change takes effect for the later
        // attempts of a task that is already running.
        this.mTimeoutMillis = mTimeoutMillis;
    }

    @Override
    public final boolean onAction() {
        boolean result;
        long delay = 0;
        // State is reset at the start of every execution so the same task object can run again,
        // and the fresh latch keeps an earlier countDown from ending this wait.
        mRetryCount.set(0);
        mReady.set(false);
        mCountDownLatch = new CountDownLatch(1);
        do {
            if (mRetryCount.get() > 0) {
                mCountDownLatch = new CountDownLatch(1); // reset countDownLatch before retry action
                // getRetryDelay receives the number of attempts already made, so it gets 1 for the
                // first retry.
                delay = getRetryDelay(mRetryCount.get());
                NLogUtil.w(getClassName() + " retry again. retry-count:" + mRetryCount + "/" + mRetryTotalCount + " ,delay: " + delay);
                handleRetryDelayLogic(delay);
            }
            doAction();
            result = waitResult();
            // The count grows after each attempt. With mRetryTotalCount 2, the check sees 1, 2 and
            // then 3, and 3 <= 2 fails, so there are three attempts in all.
            mRetryCount.incrementAndGet();
        } while ((mTimeoutCanRetry || !isTimeout)
                && (mRetryCount.get() <= mRetryTotalCount)
                && !result
                && !Thread.currentThread().isInterrupted());

        if (result) {
            NLogUtil.i("onAction success. task: " + getClassName());
        } else {
            NLogUtil.e("onAction failed. task: " + getClassName());
            // delay holds the last retry's delay. With the default getRetryDelay of 0, no extra
            // wait follows a failure.
            if (delay > 0) {
                handleRetryDelayLogic(2000L); //多延迟2.0s
            }
        }

        return result;
    }

    /**
     * 处理重试延时的核心逻辑
     * 相对于只是调用 Thread.sleep(delay) ，区别在于:
     * 延时过程中若计数器被释放(收到从机返回)，则重新开始计时，最多 mRetryDelayLimitCount 次
     *
     * @param delay 当前任务要求的重试延时
     */
    private void handleRetryDelayLogic(long delay) {
        if (delay <= 0) {
            return;
        }
        int count = 0;
        // Each round sleeps the full delay, and a countDown during the sleep restarts it. With a
        // delay of 500 and a limit of 10, the pause lasts between 500 ms and 5000 ms.
        while (count < mRetryDelayLimitCount) {
            //每次都需要更新计数器，否则计数器无拦截作用
            mCountDownLatch = new CountDownLatch(1);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restoring the interrupt status lets the retry loop's isInterrupted check end
                // onAction.
                Thread.currentThread().interrupt();
                return;
            }

            if (mCountDownLatch.getCount() < 1) {
                //延时过程中收到从机返回，重新计时
                count++;
                NLogUtil.dTag("TAG71", "等待重试过程中接收到从机返回的“!”，重新恢复计时器，当前重试等待次数： " + count);
                //每次都需要更新计数器，否则计数器无拦截作用
                mCountDownLatch = new CountDownLatch(1);
                continue;
            }
            break;
        }
    }

    /**
     * 按默认超时时间等待结果
     *
     * @return 是否已就绪(成功)
     */
    protected boolean waitResult() {
        return waitResult(mTimeoutMillis);
    }

    /**
     * 在给定时间内等待结果，并记录是否超时
     *
     * @param timeoutMillis 等待的超时时间
     * @return 是否已就绪(成功)
     */
    protected boolean waitResult(long timeoutMillis) {
        try {
            // If interrupted, isTimeout is set and the interrupt status is kept. The return value comes from
            // mReady, so a failure reported early returns false without the full wait.
            isTimeout = !mCountDownLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            if (isTimeout) {
                NLogUtil.w(getClassName() + " await timeout[" + timeoutMillis + "]");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            isTimeout = true;
            Thread.currentThread().interrupt();
        }

        return mReady.get();
    }

    /**
     * 标记结果为成功
     */
    protected void resultReady() {
        resultReady(true);
    }

    /**
     * 标记结果状态并结束等待
     *
     * @param ready 是否成功
     */
    protected void resultReady(boolean ready) {
        NLogUtil.i("resultReady ready: " + ready);
        // mReady is set before countDown so the waiting thread reads the new value once await
        // returns.
        mReady.set(ready);
        mCountDownLatch.countDown();
    }

    protected long getRetryDelay(int retryCount) {
        // The default of 0 makes retries follow at once, because handleRetryDelayLogic returns
        // immediately; subclasses override it to space retries out.
        return 0;
    }
}
