package com.zaltatro.shortvideo.common.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Runs tasks on the main thread: at once when called there, otherwise posted; delayed tasks
 * wait on the timer thread and are then posted.
 */
class MainThreadScheduler extends BaseScheduler implements ScheduledExecutor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    @Override
    public ScheduledTask schedule(Runnable task, long delayMs) {
        return scheduleDelayed(task, Math.max(0, delayMs));
    }

    @Override
    public ScheduledTask schedule(Runnable task, Date time) {
        return scheduleAt(task, time);
    }

    @Override
    ScheduledTask createTimerTask(final Runnable task) {
        return new ScheduledTask() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    handler.post(task);
                }
            }
        };
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        FutureTask<T> future = new FutureTask<T>(task);
        handler.post(future);
        return future;
    }

    @Override
    public Future<?> submit(Runnable task) {
        FutureTask<Object> future = new FutureTask<Object>(task, null);
        handler.post(future);
        return future;
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        FutureTask<T> future = new FutureTask<T>(task, result);
        handler.post(future);
        return future;
    }
}
