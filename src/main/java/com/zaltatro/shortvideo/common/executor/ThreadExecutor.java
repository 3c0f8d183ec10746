package com.zaltatro.shortvideo.common.executor;

/**
 * The app's shared executors: MAIN (main thread), ASYNC (cached pool for short jobs), IO
 * (fixed pool for file and network work), BACKGROUND (one low-priority thread, in order).
 */
public final class ThreadExecutor {

    private ThreadExecutor() {
    }

    public static final ScheduledExecutor MAIN = new MainThreadScheduler();

    public static final ScheduledExecutor ASYNC = new CachedPoolExecutor();

    public static final ScheduledExecutor IO = new FixedPoolExecutor();

    public static final ScheduledExecutor BACKGROUND = new BackgroundThreadExecutor();
}
