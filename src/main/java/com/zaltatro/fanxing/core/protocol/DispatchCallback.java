/*
 * Wraps a protocol callback and forwards each event to the delegate, with subclass hooks around
 * success, failure, network error and finish. A failure or network error starts recovery. It
 * records whether the caller was on the main thread. It then runs the before-hook, the delegate
 * call and the after-hook as one task, moved off the main thread if needed. During recovery,
 * delegate calls go through runBlocking and are waited for. onFinish is queued under lock until
 * that task flushes the queue and sets ready, and onAfterFinish ends recovery.
 */
package com.zaltatro.fanxing.core.protocol;

import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 调度回调及容灾逻辑的包装器。
 */
public class DispatchCallback extends BaseProtocol.ProtocolCallback {

    /**
     * Finish tasks queued while ready is false; guarded by lock and drained by flushPending.
     */
    private List<Runnable> pendingTasks = new LinkedList<>();
    private final Object lock = new Object();
    private volatile boolean ready = false;
    protected BaseProtocol.ProtocolCallback delegate;
    /**
     * Captured by beginRecovery: true when the error was reported on the main thread, so runSmart
     * sends recovery-time delegate calls back to the UI handler.
     */
    private boolean postToMain;
    private boolean recovering;

    public DispatchCallback(BaseProtocol.ProtocolCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(final String json) {
        onDataArrived(json);
        // Outside recovery the delegate is called on the current thread. During recovery, for
        // example when a cached value is replayed from the error task, the call goes through
        // runBlocking. It lands on the original thread kind and completes before the error is
        // reported.
        if (!isRecovering()) {
            notifySuccess(json);
        } else {
            dispatchSuccess(json);
        }
        onAfterSuccess(json);
    }

    @Override
    public void onNetworkError() {
        // Must run before postToCache so postToMain reflects the thread that reported the error,
        // not the executor thread.
        beginRecovery();
        postToCache(new Runnable() {
            @Override
            public void run() {
                onBeforeNetworkError();
                notifyNetworkError();
                onAfterNetworkError();
            }
        });
    }

    @Override
    public void onFail(final Integer status, final String msg) {
        beginRecovery();
        postToCache(new Runnable() {
            @Override
            public void run() {
                onFailed(status, msg);
                notifyFail(status, msg);
                onAfterFail(status, msg);
            }
        });
    }

    @Override
    public void onFinish() {
        if (!isRecovering()) {
            onBeforeFinish();
            notifyFinishDirect();
            onAfterFinish();
        } else {
            // Example: an error, then onFinish, both reported on the main thread. Both tasks go to
            // sCacheExecutor, and if the finish task runs first it finds ready false and is
            // queued. flushPending later runs it, so the delegate sees the error before finish.
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    onBeforeFinish();
                    notifyFinish();
                    onAfterFinish();
                }
            });
        }
    }

    @Override
    public void setFromDisasterRecovery(boolean isFromDisasterRecovery) {
        delegate.setFromDisasterRecovery(isFromDisasterRecovery);
    }

    @Override
    public boolean isFromDisasterRecovery() {
        return delegate.isFromDisasterRecovery();
    }

    /**
     * 收到数据后、通知代理之前调用
     */
    public void onDataArrived(String json) {

    }

    public void onAfterSuccess(String json) {
    }

    public void onBeforeFinish() {
    }

    public void onAfterFinish() {
        // Overrides must call super, or recovering and ready stay set for the next request through
        // this callback.
        endRecovery();
    }

    public void onFailed(Integer status, String msg) {
    }

    public void onAfterFail(Integer status, String msg) {
        // Overrides must call super; this is where the error task drains queued finish tasks and
        // sets ready.
        flushPending();
    }

    public void onBeforeNetworkError() {
    }

    public void onAfterNetworkError() {
        flushPending();
    }

    private void dispatchSuccess(final String json) {
        runBlocking(new Runnable() {
            @Override
            public void run() {
                notifySuccess(json);
            }
        });
    }

    private void notifySuccess(String json) {
        delegate.onSuccess(json, lastUpdateTime, fromCache);
    }

    private void notifyFail(final Integer status, final String msg) {
        runBlocking(new Runnable() {
            @Override
            public void run() {
                delegate.onFail(status, errorType, msg, throwable, fromCache);
            }
        });
    }

    private void notifyNetworkError() {
        runBlocking(new Runnable() {
            @Override
            public void run() {
                delegate.onNetworkError();
            }
        });
    }

    private void notifyFinish() {
        runBlocking(new Runnable() {
            @Override
            public void run() {
                notifyFinishDirect();
            }
        });
    }

    private void notifyFinishDirect() {
        delegate.onFinish();
    }

    private void runBlocking(final Runnable runnable) {
        // Count 1: the wrapper counts down once the runnable returns, and the caller waits for
        // that whether runSmart ran it inline or posted it.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        Runnable target = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                countDownLatch.countDown();
            }
        };
        runSmart(target);
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
        }
    }

    private void runWhenReady(final Runnable runnable) {
        postToCache(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Holding lock makes the check and the add atomic against flushPending, so
                    // each task is either run here or drained there.
                    if (ready) {
                        runnable.run();
                    } else {
                        pendingTasks.add(runnable);
                    }
                }
            }
        });
    }

    /**
     * onFail/onNetworkError后会调用一次
     */
    private void flushPending() {
        synchronized (lock) {
            // Queued tasks run on the flushing thread while the lock is held; ready is set only
            // after the queue is empty.
            Iterator<Runnable> it = pendingTasks.iterator();
            while (it.hasNext()) {
                Runnable runnable = it.next();
                runnable.run();
                it.remove();
            }
            ready = true;
        }
    }

    private void beginRecovery() {
        refreshMainThread();
        setRecovering(true);
    }

    private void endRecovery() {
        setRecovering(false);
        ready = false;
    }

    private void refreshMainThread() {
        this.postToMain = isMainThread();
    }

    protected boolean isRecovering() {
        return recovering;
    }

    protected void setRecovering(boolean recovering) {
        this.recovering = recovering;
    }

    protected void runSmart(Runnable runnable) {
        if (postToMain) {
            postToUi(runnable);
        } else {
            runnable.run();
        }
    }

    protected void postToUi(Runnable runnable) {
        // Already on the main thread: run inline, since posting and then waiting in runBlocking
        // would block the thread that must run it.
        if (isMainThread()) {
            runnable.run();
        } else {
            AbstractProtocol.sUiHandler.post(runnable);
        }
    }

    protected void postToCache(Runnable runnable) {
        // On the main thread the task moves to sCacheExecutor so recovery work and its waits stay
        // off the UI thread; elsewhere it runs inline on the caller.
        if (isMainThread()) {
            AbstractProtocol.sCacheExecutor.execute(runnable);
        } else {
            runnable.run();
        }
    }

    protected final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
