package com.zaltatro.task;

/**
 * A stop flag shared between a task and whoever runs it. interrupt() asks the task to stop; the
 * task checks isInterrupted() between steps. clear() makes it runnable again.
 */
public class Interrupter {

    private volatile boolean interrupted;

    public void interrupt() {
        interrupted = true;
    }

    public void clear() {
        interrupted = false;
    }

    public boolean isInterrupted() {
        return interrupted;
    }
}
