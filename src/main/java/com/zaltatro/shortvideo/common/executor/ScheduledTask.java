package com.zaltatro.shortvideo.common.executor;

import java.util.TimerTask;

/**
 * A task scheduled for later; it can be cancelled until it runs.
 */
public abstract class ScheduledTask extends TimerTask {

    private volatile boolean cancelled;

    @Override
    public boolean cancel() {
        cancelled = true;
        return super.cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
