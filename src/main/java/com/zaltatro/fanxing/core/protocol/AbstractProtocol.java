package com.zaltatro.fanxing.core.protocol;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 所有协议的基类：提供协议共用的后台线程池与主线程 Handler。
 * Requests are built and sent on {@link #sCacheExecutor}; results meant for the UI are posted to
 * {@link #sUiHandler}, which runs on the main looper.
 */
public abstract class AbstractProtocol {

    /** Posts to the main thread. */
    public static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    /** Background threads for sending requests and reading the protocol cache. */
    public static final ExecutorService sCacheExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "fx-protocol-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    protected AbstractProtocol() {
    }
}
