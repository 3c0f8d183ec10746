package com.zaltatro.shortvideo.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread: at once when already on it (execute), or posted to its queue.
 */
public class MainThreadExecutor {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (isMainThread()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    public static void post(Runnable runnable) {
        if (runnable != null) {
            HANDLER.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        if (runnable != null) {
            HANDLER.postDelayed(runnable, delayMs);
        }
    }

    /**
     * Queues the work behind what is already posted.
     */
    public static void submit(Runnable runnable) {
        post(runnable);
    }

    public static void remove(Runnable runnable) {
        if (runnable != null) {
            HANDLER.removeCallbacks(runnable);
        }
    }
}
