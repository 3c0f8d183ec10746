package com.zaltatro.svplayer.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.svplayer.VideoCacheEntry;
import com.zaltatro.svplayer.log.PlayerLog;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The video cache: downloads http videos into VideoCacheEntry.getCacheDir() ahead of playback,
 * so that a video already seen or pre-loaded plays from the local file. A partial download is kept
 * as "&lt;md5 of url&gt;.download" and resumed with a range request; a complete one is renamed to
 * "&lt;md5 of url&gt;.mp4". Progress goes to the listeners registered for the url, on the main thread.
 */
public class MediaDownload {

    private static final String TAG = "MediaDownload";
    private static final String DONE_SUFFIX = ".mp4";
    private static final String PART_SUFFIX = ".download";

    private static final MediaDownload sProxy = new MediaDownload();

    private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sv-video-cache");
            t.setDaemon(true);
            return t;
        }
    });
    private final Map<String, DownloadJob> jobs = new HashMap<>();
    private final Map<DownLoadProgressListener, String> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MediaDownload() {
    }

    public static MediaDownload getProxy() {
        return sProxy;
    }

    /**
     * Starts (or continues) downloading the url in the background. maxBytes &gt; 0 stops once that
     * many bytes are cached; -1 downloads the whole file. A url already cached or being
     * downloaded is left alone (a whole-file request widens a running partial one).
     */
    public static void preDownload(String url, long maxBytes) {
        sProxy.startDownload(url, maxBytes);
    }

    /** The cached file of a completely downloaded url, else null. */
    public static String getDownloadFinishFilePath(String url) {
        File done = sProxy.doneFile(url);
        return done != null && done.exists() ? done.getAbsolutePath() : null;
    }

    /** The path to play the url from: the cached file when complete, else the url itself. */
    public static String getProxyPath(String url) {
        String path = getDownloadFinishFilePath(url);
        return path != null ? path : url;
    }

    public static void registerProgressListener(DownLoadProgressListener listener, String url) {
        if (listener == null || TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (sProxy.listeners) {
            sProxy.listeners.put(listener, url);
        }
        if (getDownloadFinishFilePath(url) != null) {
            listener.onProgress(url, 100, 0f);
        }
    }

    public static void unregisterProgressListener(DownLoadProgressListener listener) {
        synchronized (sProxy.listeners) {
            sProxy.listeners.remove(listener);
        }
    }

    /** Stops the running download of the url; what was downloaded stays for a later resume. */
    public void shutdownClient(String url) {
        synchronized (jobs) {
            DownloadJob job = jobs.get(url);
            if (job != null) {
                job.cancelled = true;
            }
        }
    }

    public boolean isCached(String url) {
        return getDownloadFinishFilePath(url) != null;
    }

    private void startDownload(String url, long maxBytes) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        if (VideoCacheEntry.getCacheDir() == null || isCached(url)) {
            return;
        }
        synchronized (jobs) {
            DownloadJob running = jobs.get(url);
            if (running != null && !running.cancelled) {
                if (maxBytes < 0) {
                    running.maxBytes = -1;
                }
                return;
            }
            DownloadJob job = new DownloadJob(url, maxBytes);
            jobs.put(url, job);
            executor.execute(job);
        }
    }

    private File doneFile(String url) {
        File dir = VideoCacheEntry.getCacheDir();
        if (dir == null || TextUtils.isEmpty(url)) {
            return null;
        }
        return new File(dir, md5(url) + DONE_SUFFIX);
    }

    private File partFile(String url) {
        File dir = VideoCacheEntry.getCacheDir();
        return dir == null ? null : new File(dir, md5(url) + PART_SUFFIX);
    }

    /** Progress reaches the listeners on the main thread: they update views. */
    private void notifyProgress(final String url, final int percents, final float speedKbps) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverProgress(url, percents, speedKbps);
            }
        });
    }

    private void deliverProgress(String url, int percents, float speedKbps) {
        List<DownLoadProgressListener> targets = new ArrayList<>();
        synchronized (listeners) {
            for (Map.Entry<DownLoadProgressListener, String> e : listeners.entrySet()) {
                if (url.equals(e.getValue())) {
                    targets.add(e.getKey());
                }
            }
        }
        for (DownLoadProgressListener l : targets) {
            l.onProgress(url, percents, speedKbps);
        }
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    private class DownloadJob implements Runnable {
        final String url;
        volatile long maxBytes;
        volatile boolean cancelled;

        DownloadJob(String url, long maxBytes) {
            this.url = url;
            this.maxBytes = maxBytes;
        }

        @Override
        public void run() {
            File part = partFile(url);
            File done = doneFile(url);
            HttpURLConnection conn = null;
            try {
                long offset = part.exists() ? part.length() : 0;
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (offset > 0) {
                    conn.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    PlayerLog.e(TAG, "download " + url + " http " + code);
                    return;
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    offset = 0;
                }
                long length = conn.getContentLength();
                long total = length >= 0 ? offset + length : -1;
                RandomAccessFile out = new RandomAccessFile(part, "rw");
                InputStream in = conn.getInputStream();
                try {
                    out.setLength(offset);
                    out.seek(offset);
                    byte[] buffer = new byte[16 * 1024];
                    long written = offset;
                    long start = System.currentTimeMillis();
                    long startBytes = offset;
                    int lastPercent = -1;
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        if (total > 0) {
                            int percent = (int) (written * 100 / total);
                            if (percent != lastPercent && percent < 100) {
                                lastPercent = percent;
                                long ms = Math.max(1, System.currentTimeMillis() - start);
                                notifyProgress(url, percent, (written - startBytes) / 1024f * 1000f / ms);
                            }
                        }
                        if (maxBytes > 0 && written >= maxBytes) {
                            break;
                        }
                    }
                    boolean complete = !cancelled && (total > 0 ? written >= total
                            : (maxBytes <= 0 || written < maxBytes));
                    out.close();
                    if (complete) {
                        if (part.renameTo(done)) {
                            long ms = Math.max(1, System.currentTimeMillis() - start);
                            notifyProgress(url, 100, (written - startBytes) / 1024f * 1000f / ms);
                        }
                    }
                } finally {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception e) {
                PlayerLog.e(TAG, "download " + url + " failed: " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                synchronized (jobs) {
                    if (jobs.get(url) == this) {
                        jobs.remove(url);
                    }
                }
            }
        }
    }
}
