package com.zaltatro.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads data off the main thread and hands the result to a callback on the main thread. After
 * release() no further result is delivered and the running load is interrupted.
 */
public class AsyncLoader<T> {

    public interface Callback<T> {
        void onLoaded(T data);

        void onError(Throwable error);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean released;
    private Future<?> running;
    private volatile int generation;

    public synchronized void load(final Callable<T> task, final Callback<T> callback) {
        if (released) {
            return;
        }
        if (running != null) {
            running.cancel(true);
        }
        final int gen = ++generation;
        running = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                try {
                    result = task.call();
                } catch (Throwable t) {
                    error = t;
                }
                final T data = result;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || callback == null || gen != generation) {
                            return;
                        }
                        if (failure != null) {
                            callback.onError(failure);
                        } else {
                            callback.onLoaded(data);
                        }
                    }
                });
            }
        });
    }

    public boolean isReleased() {
        return released;
    }

    public synchronized void release() {
        released = true;
        if (running != null) {
            running.cancel(true);
            running = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
    }
}
