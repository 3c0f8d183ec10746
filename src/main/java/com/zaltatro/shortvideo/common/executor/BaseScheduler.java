/*
 * Common timing for the executors: one daemon Timer per instance, plus helpers that wrap a task
 * through the subclass's createTimerTask and arm it after a delay or at a date.
 */
package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.Timer;

abstract class BaseScheduler {

    protected Timer timer;

    BaseScheduler() {
        timer = new Timer(true);
    }

    ScheduledTask scheduleDelayed(Runnable task, long delay) {
        ScheduledTask timerTask = createTimerTask(task);
        timer.schedule(timerTask, delay);
        return timerTask;
    }

    ScheduledTask scheduleAt(Runnable task, Date time) {
        ScheduledTask timerTask = createTimerTask(task);
        timer.schedule(timerTask, time);
        return timerTask;
    }

    abstract ScheduledTask createTimerTask(Runnable task);
}
