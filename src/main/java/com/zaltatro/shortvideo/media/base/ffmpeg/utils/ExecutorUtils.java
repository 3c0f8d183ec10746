package com.zaltatro.shortvideo.media.base.ffmpeg.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background threads of the media jobs. All jobs share one cached pool; each task runs under a
 * thread name that carries the tag of the job that posted it.
 */
public class ExecutorUtils {

    private static final AtomicInteger sCount = new AtomicInteger();

    private static final ExecutorService sPool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "media-bg-" + sCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * An executor that runs each task on the shared pool, the thread named after tag meanwhile.
     */
    public static Executor getBackgroundExecutor(final String tag) {
        return new Executor() {
            @Override
            public void execute(final Runnable command) {
                sPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Thread current = Thread.currentThread();
                        String oldName = current.getName();
                        current.setName(tag == null ? oldName : "media-" + tag);
                        try {
                            command.run();
                        } finally {
                            current.setName(oldName);
                        }
                    }
                });
            }
        };
    }
}
