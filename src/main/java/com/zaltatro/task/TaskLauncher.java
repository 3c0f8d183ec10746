/*
 * Static ways to run an array of tasks: on the main thread, in order on the caller's thread, on
 * the async pool with a latch, on the async pool without waiting, or under a gate. Each checks the
 * shared interrupter before starting a task and skips the rest once it is set.
 */
package com.zaltatro.task;

import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.MainThreadExecutor;

import java.util.concurrent.Future;

public class TaskLauncher {

    public static void startTasks(Task[] tasks, Interrupter interrupter) {
        if (tasks.length == 0) {
            return;
        }
        for (final Task task : tasks) {
            if (interrupter.isInterrupted()) {
                return;
            }
            // Off the main thread, each task is posted to ThreadExecutor.MAIN and this returns
            // without waiting for them.
            if (MainThreadExecutor.isMainThread()) {
                task.start();
            } else {
                ThreadExecutor.MAIN.execute(new Runnable() {
                    public void run() {
                        task.start();
                    }
                });
            }
        }
    }

    public static void startSync(Task[] tasks, Interrupter interrupter) {
        if (tasks.length == 0) {
            return;
        }
        for (Task task : tasks) {
            if (interrupter.isInterrupted()) {
                return;
            }
            task.start();
        }
    }

    public static AsyncTaskLatch startLatched(Task[] tasks, final Interrupter interrupter) {
        // A null array yields null; an empty one yields a latch with count 0 whose await returns
        // at once.
        if (tasks == null) {
            return null;
        }

        AsyncTaskLatch latch = new AsyncTaskLatch(tasks.length);

        for (Task t : tasks) {
            if (interrupter.isInterrupted()) {
                // Skipped tasks count down here so that await still returns once every submitted
                // task ends.
                latch.latch.countDown();
            } else {
                latch.submit(t);
            }
        }

        return latch;
    }

    public static void startAsync(Task[] tasks, final Interrupter interrupter) {
        if (tasks.length == 0) {
            return;
        }

        for (final Task task : tasks) {
            Future<?> submit = ThreadExecutor.ASYNC.submit(new Runnable() {
                public void run() {
                    // The interrupter is read when the pool runs the task, not when it is queued,
                    // so an interrupt after submit still skips it.
                    if (!interrupter.isInterrupted()) {
                        long COUNT = System.currentTimeMillis();
                        task.start();
                        Logger.log("STEP COUNT  TAG: MANGER_async_task_" + task.mName + ", COUNT:" + (System.currentTimeMillis() - COUNT));
                    }
                }
            });
            // Stored so Task.stop can cancel a task that is still queued or running.
            task.setFuture(submit);
        }
    }

    public static SyncTaskGate startGated(Task task, Interrupter interrupter) {
        if (task == null) {
            return null;
        } else {
            SyncTaskGate gate = new SyncTaskGate(1);
            // When interrupted, no gate is returned. Otherwise the task has already run on this
            // thread, and the returned gate's latch still holds 1 until countDown is called.
            if (interrupter.isInterrupted()) {
                gate.latch.countDown();
                gate = null;
            } else {
                gate.runTask(task);
            }

            return gate;
        }
    }
}
