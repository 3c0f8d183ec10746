/*
 * Executor backed by a fixed pool of twice as many threads as the device reports processors; extra
 * work waits in the pool's queue. Timed work waits on BaseScheduler's Timer, then goes through
 * execute into the pool.
 */
package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class FixedPoolExecutor extends BaseScheduler implements ScheduledExecutor {

    private static final int cpuCount;
    private static final int poolSize;

    static {
        cpuCount = Runtime.getRuntime().availableProcessors();
        // Computed once per class load; e.g. 8 reported processors give 16 threads. Each instance
        // builds its own pool of this size.
        poolSize = cpuCount * 2;
    }

    private ExecutorService fixedPool;

    FixedPoolExecutor() {
        fixedPool = Executors.newFixedThreadPool(poolSize);
    }

    @Override
    public void execute(Runnable task) {
        fixedPool.execute(task);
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
        // When due, the Timer thread only hands the task to the pool.
        return new ScheduledTask() {
            @Override
            public void run() {
                FixedPoolExecutor.this.execute(task);
            }
        };
    }

    @Override
    public Future<?> submit(Runnable task) {
        return fixedPool.submit(task);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return fixedPool.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return fixedPool.submit(task, result);
    }

}
