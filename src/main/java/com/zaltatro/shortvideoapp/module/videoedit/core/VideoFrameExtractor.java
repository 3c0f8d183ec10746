/*
 * Produces small thumbnail frames of a video on demand and keeps them in the app's shared
 * image-loader memory cache. getFrame returns a cached bitmap, or null on a miss after queuing a
 * FrameTask keyed by source path plus frame index. A task starts on the IO executor at once while
 * no more than four are running; otherwise it waits in a queue, and each task that finishes starts
 * the oldest waiting one. A task grabs the frame through MediaMetadataRetriever, caps it at 512
 * px, shrinks it again by a size-based matrix, caches it and notifies the listener so the caller
 * can ask again. Keys depend on the value given to setFrameDuration, and release stops further
 * work.
 */
package com.zaltatro.shortvideoapp.module.videoedit.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.Logger;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoFrameExtractor {
    private String sourcePath;
    private final MediaMetadataRetriever retriever;
    private final long durationMs;//ms
    /**
     * Tasks waiting for a free slot, taken out one per finished task in FIFO order.
     */
    private LinkedBlockingQueue<FrameTask> pendingTasks = new LinkedBlockingQueue<>();
    /**
     * Keys of tasks handed to the executor; together with the queue it stops one key from being
     * fetched twice at once.
     */
    private ConcurrentHashMap<String, FrameTask> runningTasks = new ConcurrentHashMap<>();
    private FrameLoadedListener listener;
    private int frameWidth;
    private int frameHeight;
    private Matrix scaleMatrix;
    private long frameDuration;
    /**
     * Volatile so that a release on one thread is seen by getFrame and by tasks on IO threads.
     */
    volatile boolean cancelled = false;

    /**
     * Opens the source at once and reads its duration metadata. If no duration is reported,
     * parseLong throws and construction fails.
     */
    public VideoFrameExtractor(String mSrc) {
        this.sourcePath = mSrc;
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(sourcePath);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        durationMs = Long.parseLong(time);
        cancelled = false;
    }

    public void setFrameDuration(long frameDurationTime) {
        this.frameDuration = frameDurationTime;
    }

    /**
     * Never blocks on extraction. A miss returns null now, and the caller retries after
     * onFrameLoaded, when the frame should be cached.
     */
    public Bitmap getFrame(final int ms) {
        if (cancelled) {
            return null;
        }
        String cacheKey = buildCacheKey(ms);
        Bitmap frame = getCachedBitmap(cacheKey);
        if (frame == null) {
            synchronized (this) {
                // A key already running or queued is not queued again; the caller just gets null.
                if (isPending(cacheKey)) {
                    return null;
                }
                FrameTask task = new FrameTask(cacheKey) {
                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }
                        // Extracts at the requested ms, not at the frame index. Two times that
                        // share a key yield whichever frame was asked for first.
                        Bitmap frame = extractFrame(ms);
                        if (frame != null) {
                            Bitmap newFrame = transformBitmap(frame);
                            putCachedBitmap(cacheKey, newFrame);
                        }
                    }
                };
                // at most a few extractions run at once; the rest wait in the queue
                if (runningTasks.size() > 4) {
                    pendingTasks.add(task);
                } else {
                    submit(task);
                }
            }
        }
        return frame;
    }

    private boolean isPending(String cacheKey) {
        boolean isRunning = runningTasks.containsKey(cacheKey);
        if (isRunning) {
            return true;
        }
        for (FrameTask task : pendingTasks) {
            if (task.cacheKey.equals(cacheKey)) {
                return true;
            }
        }
        return false;
    }

    private void submit(final FrameTask task) {
        // Registered before execution so that isPending sees the task at once and a duplicate
        // request is refused.
        runningTasks.put(task.cacheKey, task);
        ThreadExecutor.IO.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                runningTasks.remove(task.cacheKey);
                // Runs on the IO thread after every task, including one whose extraction failed
                // and cached nothing.
                if (listener != null) {
                    listener.onFrameLoaded();
                }
                // Polled under the same lock that getFrame uses to decide between queuing and
                // starting, so the finishing task hands its slot to the oldest waiting task.
                synchronized (VideoFrameExtractor.this) {
                    FrameTask pending = pendingTasks.poll();
                    if (pending != null) {
                        submit(pending);
                    }
                }
            }
        });
    }

    private Bitmap extractFrame(long ms) {
        Log.d("ClippingVideo", "getFrameAt -ms=" + ms);
        return retrieveFrame(ms);
    }

    public Bitmap retrieveFrame(long atTimeMs) {
        Bitmap frame = null;
        try {
            // getFrameAtTime takes microseconds: 1500 ms becomes 1,500,000. Held against release.
            synchronized (retriever) {
                frame = retriever.getFrameAtTime(atTimeMs * 1000);
            }
        } catch (IllegalArgumentException ex) {
            // extraction failure leaves frame null
        } catch (RuntimeException ex) {
            // extraction failure leaves frame null
        }

        if (frame == null) {
            return null;
        }

        int width = frame.getWidth();
        int height = frame.getHeight();

        int larger = Math.max(width, height);

        // A 1920x1080 frame gives ratio 512/1920 ≈ 0.267 and is scaled to 512x288. Frames whose
        // larger side is 512 or less come back unchanged.
        float ratio = 512.0f / larger;

        if (larger > 512) {
            int dstWidth = Math.round(width * ratio);
            int dstHeight = Math.round(height * ratio);

            Bitmap scaledFrame = Bitmap.createScaledBitmap(frame, dstWidth, dstHeight, true);

            return scaledFrame;
        } else {
            return frame;
        }
    }

    private String buildCacheKey(int ms) {
        // With frameDuration 1000, ms 1000 gives index 1 and ms 1001 or 1500 gives index 2. All
        // times in one frame span therefore share a key.
        int frameIndex = (int) Math.ceil(ms * 1.0 / frameDuration);
        Logger.debug("getFrameCacheKey  frameIndex= " + frameIndex);
        // The index is appended straight after the path with no separator.
        return sourcePath + frameIndex;
    }

    /**
     * 获取图片截取的matrix
     */
    private synchronized Matrix getScaleMatrix() {
        // Built once from the size of the first frame transformed, and reused for every later
        // frame whatever its size. A 512x512 frame gets divisor 8 (64x64), while a 512x288 frame
        // falls to divisor 6, giving about 85x48.
        if (scaleMatrix == null) {
            scaleMatrix = new Matrix();
            float sv;
            if (frameWidth >= 1000 && frameHeight >= 1000) {
                sv = 14f;
            } else if (frameWidth >= 700 && frameHeight >= 700) {
                sv = 10f;
            } else if (frameWidth >= 500 && frameHeight >= 500) {
                sv = 8f;
            } else {
                sv = 6f;
            }
            scaleMatrix.setScale(1 / sv, 1 / sv);
        }
        return scaleMatrix;
    }

    public Bitmap getCachedBitmap(String cacheKey) {
        com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.MemoryCache cache = AppGlobal.getImageLoader().getMemoryCache();
        if (cache != null) {
            Bitmap b = cache.get(cacheKey);
            // A recycled bitmap counts as a miss, so that frame is extracted again.
            if (b != null && !b.isRecycled()) {
                return b;
            }
        }
        return null;
    }

    public Bitmap transformBitmap(Bitmap frame) {
        Bitmap frameBitmap;
        if (frame != null) {
            // Stored before getScaleMatrix runs, so the first call sizes the matrix from this
            // frame.
            frameWidth = frame.getWidth();
            frameHeight = frame.getHeight();
            frameBitmap = Bitmap.createBitmap(frame, 0, 0, frameWidth, frameHeight, getScaleMatrix(), false);
        } else {
            frameBitmap = null;
        }
        return frameBitmap;
    }

    public void putCachedBitmap(String cacheKey, Bitmap frame) {
        if (frame != null) {
            com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.MemoryCache cache = AppGlobal.getImageLoader().getMemoryCache();
            if (cache != null) {
                cache.put(cacheKey, frame);
            }
        }
    }

    public void setLoadedListener(FrameLoadedListener frameLoadedListener) {
        this.listener = frameLoadedListener;
    }

    /**
     * Removes only the first queued task with the matching key. A task already running still
     * completes and caches its frame.
     */
    public void cancelFrame(int ms) {
        String cacheKey = buildCacheKey(ms);
        Iterator<FrameTask> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            FrameTask task = iterator.next();
            if (task.cacheKey.equals(cacheKey)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Frees the retriever once no extraction is running; later frames come back null.
     */
    public void release() {
        // Set before taking the lock, so getFrame and tasks not yet started stop while release
        // waits for an extraction in progress.
        cancelled = true;
        synchronized (retriever) {
            try {
                retriever.release();
            } catch (Exception ex) {
                // nothing more to free
            }
        }
    }

    /**
     * Inner class carrying the key that is used both to refuse duplicates and to store the result.
     */
    public abstract class FrameTask implements Runnable {

        public String cacheKey;

        public FrameTask(String cacheKey) {
            this.cacheKey = cacheKey;
        }
    }

    public interface FrameLoadedListener {
        void onFrameLoaded();
    }
}
