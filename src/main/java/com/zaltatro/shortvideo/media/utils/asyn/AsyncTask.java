/*
 * Runs ITask.produce on Android's shared AsyncTask thread pool, then posts the outcome to the main
 * thread. There it calls onEmpty when produce returned null and onResult otherwise. The host
 * variant checks host.isAlive once, when the pool thread starts, and drops the whole job if the
 * host is null or not alive. That check is not repeated before the result is delivered.
 */
package com.zaltatro.shortvideo.media.utils.asyn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AsyncTask {

    /**
     * Bound to the main looper so that posted callbacks run on the UI thread. Only post is used,
     * so handleMessage does nothing extra.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public static <T> void loadAsync(final ITask<T> task, final IResult<T> result) {
        android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If produce throws, the exception escapes on the pool thread and neither callback
                // is called.
                final T t = task.produce();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (t == null) {
                            result.onEmpty();
                        } else {
                            result.onResult(t);
                        }
                    }
                });
            }
        });
    }

    public static <T> void loadAsync(final ITaskHost host, final ITask<T> task, final IResult<T> result) {
        android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The host is checked only here, so a host that stops after this point still
                // receives the callback.
                if (host == null || !host.isAlive()) {
                    return;
                }

                final T t = task.produce();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (t == null) {
                            result.onEmpty();
                        } else {
                            result.onResult(t);
                        }
                    }
                });
            }
        });
    }
}
