package com.zaltatro.fanxing.shortvideo.localvideo;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.LruCache;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;

/**
 * The frames of a local video file, read with MediaMetadataRetriever and kept in a small
 * memory cache. init (or prepare) must succeed before frames are asked for.
 */
public class LocalVideoFrameProvider implements FrameProvider {

    private static final int THUMB_WIDTH = 160;

    private final String videoPath;
    private MediaMetadataRetriever retriever;
    private long duration;
    private long frameInterval = 1000;
    private volatile boolean released;
    private Thread worker;
    private final LruCache<Integer, Bitmap> cache = new LruCache<Integer, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public LocalVideoFrameProvider(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Opens the video and reads its length. False when the file can't be read as a video.
     */
    public synchronized boolean init() {
        if (retriever != null) {
            return true;
        }
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(videoPath);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = TextUtils.isEmpty(d) ? 0 : Long.parseLong(d);
            retriever = r;
            released = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                r.release();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    @Override
    public boolean prepare() {
        return init();
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * The length of the video in ms, known after init.
     */
    public long getDuration() {
        return duration;
    }

    public long getFrameInterval() {
        return frameInterval;
    }

    @Override
    public void setFrameInterval(long intervalMs) {
        if (intervalMs > 0 && intervalMs != frameInterval) {
            frameInterval = intervalMs;
            cache.evictAll();
        }
    }

    @Override
    public void setFrameDuration(long durationMs) {
        setFrameInterval(durationMs);
    }

    /**
     * How many frames cover the whole video at the current interval.
     */
    public int getFrameCount() {
        return frameInterval > 0 ? (int) ((duration + frameInterval - 1) / frameInterval) : 0;
    }

    /**
     * Extracts every frame once in the background so that later getFrame calls are quick.
     */
    @Override
    public synchronized void start() {
        if (worker != null || !init()) {
            return;
        }
        final int count = getFrameCount();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < count && !released; i++) {
                    getFrame(i);
                }
            }
        }, "LocalVideoFrameProvider");
        worker.start();
    }

    @Override
    public Bitmap getFrame(int position) {
        if (position < 0) {
            return null;
        }
        Bitmap cached = cache.get(position);
        if (cached != null) {
            return cached;
        }
        Bitmap frame;
        synchronized (this) {
            if (released || retriever == null) {
                return null;
            }
            long timeUs = position * frameInterval * 1000L;
            try {
                frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception e) {
                e.printStackTrace();
                frame = null;
            }
        }
        if (frame != null) {
            if (frame.getWidth() > THUMB_WIDTH) {
                int h = Math.max(1, frame.getHeight() * THUMB_WIDTH / frame.getWidth());
                Bitmap scaled = Bitmap.createScaledBitmap(frame, THUMB_WIDTH, h, true);
                if (scaled != frame) {
                    frame.recycle();
                }
                frame = scaled;
            }
            cache.put(position, frame);
        }
        return frame;
    }

    @Override
    public synchronized void release() {
        released = true;
        worker = null;
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            retriever = null;
        }
        cache.evictAll();
    }
}
