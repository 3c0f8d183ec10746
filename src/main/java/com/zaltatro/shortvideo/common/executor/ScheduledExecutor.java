package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * An executor that also runs tasks after a delay or at a time.
 */
public interface ScheduledExecutor extends Executor {

    ScheduledTask schedule(Runnable task, long delayMs);

    ScheduledTask schedule(Runnable task, Date time);

    <T> Future<T> submit(Callable<T> task);

    Future<?> submit(Runnable task);

    <T> Future<T> submit(Runnable task, T result);
}
