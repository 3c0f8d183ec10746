/*
 * Runs work one item at a time on a single background-priority HandlerThread. Timed work waits on
 * BaseScheduler's Timer and is handed to this thread when due. The looper starts asynchronously,
 * so until onLooperPrepared sets handler, each call is stored as a PendingTask. That method
 * replays the list in order and only then publishes the handler. addPending and the replay lock
 * the same list, so a call either lands in the list before the replay or sees the handler and
 * posts directly.
 */
package com.zaltatro.shortvideo.common.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

class BackgroundThreadExecutor extends BaseScheduler implements Handler.Callback, ScheduledExecutor {

    /**
     * Calls made before the looper is ready, in arrival order; emptied by the replay and unused
     * afterwards.
     */
    private List<PendingTask> pendingTasks;
    /**
     * Null until onLooperPrepared; once set, all work is posted through it.
     */
    private Handler handler;

    BackgroundThreadExecutor() {
        pendingTasks = Collections.synchronizedList(new ArrayList<PendingTask>(4));
        HandlerThread handlerThread = new HandlerThread("BackgroundThreadExecutor", Process.THREAD_PRIORITY_BACKGROUND) {
            @Override
            protected void onLooperPrepared() {
                Handler looperHandler = new Handler(getLooper(), BackgroundThreadExecutor.this);
                synchronized (pendingTasks) {
                    // replay the work queued before the looper was ready
                    if (!pendingTasks.isEmpty()) {
                        for (PendingTask instance : pendingTasks) {
                            if (instance instanceof PendingTask.PendingRunnable) {
                                PendingTask.PendingRunnable pendingRunnable = (PendingTask.PendingRunnable) instance;
                                looperHandler.post(pendingRunnable.runnable);
                            } else if (instance instanceof PendingTask.PendingDelayTask) {
                                PendingTask.PendingDelayTask scheduleDelay = (PendingTask.PendingDelayTask) instance;
                                // Tasks whose isCancelled reports true are dropped instead of
                                // armed.
                                if (!scheduleDelay.timerTask.isCancelled()) {
                                    timer.schedule(scheduleDelay.timerTask, scheduleDelay.delay);
                                }
                            } else if (instance instanceof PendingTask.PendingDateTask) {
                                PendingTask.PendingDateTask scheduleDate = (PendingTask.PendingDateTask) instance;
                                if (!scheduleDate.timerTask.isCancelled()) {
                                    timer.schedule(scheduleDate.timerTask, scheduleDate.time);
                                }
                            } else if (instance instanceof PendingTask.PendingFuture) {
                                PendingTask.PendingFuture submit = (PendingTask.PendingFuture) instance;
                                if (!submit.futureTask.isCancelled()) {
                                    // Futures go through handleMessage, which runs them on this
                                    // thread; plain runnables are posted directly.
                                    Message msg = Message.obtain();
                                    msg.obj = submit.futureTask;
                                    looperHandler.sendMessage(msg);
                                }
                            }
                        }
                        pendingTasks.clear();
                    }
                    // Set after replay, so calls arriving from now on queue behind the replayed work.
                    handler = looperHandler;
                }
            }
        };
        handlerThread.start();
    }

    @Override
    public void execute(Runnable task) {
        // The handler is first checked without the lock. If it is still null, addPending rechecks
        // under the lock and returns false when the handler appeared meanwhile, so the post then
        // goes through the handler now set.
        if (null != handler || !addPending(new PendingTask.PendingRunnable(task))) {
            handler.post(task);
        }
    }

    /**
     * Queues the task only while handler is null, under the lock the replay holds. It returns
     * false when the handler is already set, so the caller posts directly.
     */
    private boolean addPending(PendingTask task) {
        synchronized (pendingTasks) {
            if (null != handler) {
                return false;
            }
            pendingTasks.add(task);
            return true;
        }
    }

    @Override
    public ScheduledTask schedule(Runnable task, long delay) {
        ScheduledTask timerTask;
        // Either way the Timer fires a task from createTimerTask that re-enters execute, so the
        // work runs on the handler thread. Before the looper is ready, the timer is armed only at
        // replay, so the delay counts from then. Example: 500 ms requested 20 ms before the looper
        // is ready fires about 520 ms after the call.
        if (null != handler) {
            timerTask = scheduleDelayed(task, delay);
        } else {
            timerTask = createTimerTask(task);
            if (!addPending(new PendingTask.PendingDelayTask(timerTask, delay))) {
                timer.schedule(timerTask, delay);
            }
        }
        return timerTask;
    }

    @Override
    public ScheduledTask schedule(Runnable task, Date time) {
        ScheduledTask timerTask;
        if (null != handler) {
            timerTask = scheduleAt(task, time);
        } else {
            timerTask = createTimerTask(task);
            if (!addPending(new PendingTask.PendingDateTask(timerTask, time))) {
                timer.schedule(timerTask, time);
            }
        }
        return timerTask;
    }

    @Override
    ScheduledTask createTimerTask(final Runnable task) {
        return new ScheduledTask() {
            @Override
            public void run() {
                BackgroundThreadExecutor.this.execute(task);
            }
        };
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        // The FutureTask is returned at once, and get() blocks until handleMessage runs it. If it
        // is cancelled while pending, the replay skips it. Once sent, FutureTask.run does nothing
        // for a cancelled task.
        FutureTask futureTask = new FutureTask(task);
        if (null != handler || !addPending(new PendingTask.PendingFuture(futureTask))) {
            Message msg = Message.obtain();
            msg.obj = futureTask;
            handler.sendMessage(msg);
        }
        return futureTask;
    }

    @Override
    public Future<?> submit(Runnable task) {
        // Same path as the Callable form; get() yields null.
        FutureTask futureTask = new FutureTask(task, null);
        if (null != handler || !addPending(new PendingTask.PendingFuture(futureTask))) {
            Message msg = Message.obtain();
            msg.obj = futureTask;
            handler.sendMessage(msg);
        }
        return futureTask;
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        // Same path; get() yields result once the runnable has run.
        FutureTask<T> futureTask = new FutureTask<T>(task, result);
        if (null != handler || !addPending(new PendingTask.PendingFuture(futureTask))) {
            Message msg = Message.obtain();
            msg.obj = futureTask;
            handler.sendMessage(msg);
        }
        return futureTask;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean value = false;
        if (msg.obj instanceof FutureTask) {
            FutureTask futureTask = (FutureTask) msg.obj;
            futureTask.run();
            value = true;
        }
        return value;
    }
}
