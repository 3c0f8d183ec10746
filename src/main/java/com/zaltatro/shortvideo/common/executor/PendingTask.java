/*
 * Records of calls made to BackgroundThreadExecutor before its looper exists. The replay tells
 * them apart by subclass and re-issues each as a post, a Timer arming or a message. The base class
 * has no members and serves only as the list's element type.
 */
package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.concurrent.FutureTask;

class PendingTask {

    static class PendingRunnable extends PendingTask {

        Runnable runnable;

        PendingRunnable(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    static class PendingDelayTask extends PendingTask {

        ScheduledTask timerTask;
        long delay;

        PendingDelayTask(ScheduledTask timerTask, long delay) {
            this.timerTask = timerTask;
            this.delay = delay;
        }
    }

    static class PendingDateTask extends PendingTask {

        ScheduledTask timerTask;
        Date time;

        PendingDateTask(ScheduledTask timerTask, Date time) {
            this.timerTask = timerTask;
            this.time = time;
        }
    }

    static class PendingFuture extends PendingTask {

        FutureTask futureTask;

        PendingFuture(FutureTask futureTask) {
            this.futureTask = futureTask;
        }
    }
}
