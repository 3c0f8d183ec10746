/*
 * Executor backed by an unbounded cached thread pool. Immediate work and futures go straight to
 * the pool. Timed work waits on BaseScheduler's Timer and then enters the pool through execute.
 * Idle pool threads are reused, and new ones are created when none is free.
 */
package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class CachedPoolExecutor extends BaseScheduler implements ScheduledExecutor {

    private ExecutorService cachedPool;

    CachedPoolExecutor() {
        cachedPool = Executors.newCachedThreadPool();
    }

    @Override
    public void execute(Runnable task) {
        cachedPool.execute(task);
    }

    @Override
    public ScheduledTask schedule(Runnable task, long delay) {
        return scheduleDelayed(task, delay);
    }

    @Override
    public ScheduledTask schedule(Runnable task, Date time) {
        return scheduleAt(task, time);
    }

    @Override
    ScheduledTask createTimerTask(final Runnable task) {
        // When due, the Timer thread only dispatches the task to the pool.
        return new ScheduledTask() {
            @Override
            public void run() {
                CachedPoolExecutor.this.execute(task);
            }
        };
    }

    @Override
    public Future<?> submit(Runnable task) {
        return cachedPool.submit(task);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return cachedPool.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return cachedPool.submit(task, result);
    }

}
