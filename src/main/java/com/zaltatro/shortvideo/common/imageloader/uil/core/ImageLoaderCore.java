package com.zaltatro.shortvideo.common.imageloader.uil.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.shortvideo.common.imageloader.uil.cache.disc.DiskCache;
import com.zaltatro.shortvideo.common.imageloader.uil.cache.disc.LimitedDiskCache;
import com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.MemoryCache;
import com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.impl.LruMemoryCache;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.FailReason;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageScaleType;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageSize;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.LoadedFrom;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.QueueProcessingType;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ViewScaleType;
import com.zaltatro.shortvideo.common.imageloader.uil.core.aware.ImageAware;
import com.zaltatro.shortvideo.common.imageloader.uil.core.aware.ImageViewAware;
import com.zaltatro.shortvideo.common.imageloader.uil.core.aware.NonViewAware;
import com.zaltatro.shortvideo.common.imageloader.uil.core.download.BaseImageDownloader;
import com.zaltatro.shortvideo.common.imageloader.uil.core.download.ImageDownloader;
import com.zaltatro.shortvideo.common.imageloader.uil.core.listener.ImageLoadingListener;
import com.zaltatro.shortvideo.common.imageloader.uil.util.ImageLoaderLog;
import com.zaltatro.shortvideo.common.imageloader.uil.utils.MemoryCacheUtils;
import com.zaltatro.shortvideo.common.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The image loading engine: memory cache, disk cache, download and decode on worker threads,
 * display on the main thread. A newer load for a view replaces an older one; loads can be paused
 * (while a list flings) and resumed.
 */
public class ImageLoaderCore {

    private static volatile ImageLoaderCore instance;

    private ImageLoaderConfig config;
    private MemoryCache memoryCache;
    private DiskCache diskCache;
    private ImageDownloader downloader;
    private ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, String> cacheKeysForImageAwares = Collections.synchronizedMap(new HashMap<Integer, String>());
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private final Object pauseLock = new Object();
    private volatile boolean syncLoading;

    public static ImageLoaderCore getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderCore.class) {
                if (instance == null) {
                    instance = new ImageLoaderCore();
                }
            }
        }
        return instance;
    }

    protected ImageLoaderCore() {
    }

    /**
     * Configures the loader once; later calls are ignored.
     */
    public synchronized void init(ImageLoaderConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
        }
        if (this.config != null) {
            ImageLoaderLog.w("Try to initialize ImageLoader which had already been initialized before.");
            return;
        }
        this.config = config;
        long maxMemory = Runtime.getRuntime().maxMemory();
        int memSize = (int) Math.max(1024 * 1024, maxMemory * config.memoryCacheSizePercentage / 100);
        memoryCache = new LruMemoryCache(memSize);
        File cacheRoot = config.context.getExternalCacheDir();
        if (cacheRoot == null) {
            cacheRoot = config.context.getCacheDir();
        }
        diskCache = new LimitedDiskCache(new File(cacheRoot, "uil-images"), config.diskCacheSize,
                config.diskCacheFileNameGenerator);
        downloader = new BaseImageDownloader(config.context);
    }

    public boolean isInited() {
        return config != null;
    }

    private void checkConfiguration() {
        if (config == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }
    }

    private synchronized ThreadPoolExecutor executor() {
        if (executor == null || executor.isShutdown()) {
            BlockingQueue<Runnable> queue = config.tasksProcessingType == QueueProcessingType.LIFO
                    ? new LinkedBlockingDeque<Runnable>() {
                        @Override
                        public boolean offer(Runnable r) {
                            return super.offerFirst(r);
                        }
                    }
                    : new LinkedBlockingQueue<Runnable>();
            final int priority = config.threadPriority;
            final AtomicInteger count = new AtomicInteger();
            executor = new ThreadPoolExecutor(config.threadPoolSize, config.threadPoolSize, 0L,
                    TimeUnit.MILLISECONDS, queue, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "uil-pool-" + count.incrementAndGet());
                    t.setDaemon(true);
                    t.setPriority(priority);
                    return t;
                }
            });
        }
        return executor;
    }

    public MemoryCache getMemoryCache() {
        checkConfiguration();
        return memoryCache;
    }

    public DiskCache getDiskCache() {
        checkConfiguration();
        return diskCache;
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    /**
     * While set, loads run on the calling thread.
     */
    public void setSyncLoading(boolean sync) {
        syncLoading = sync;
    }

    public void pause() {
        paused.set(true);
    }

    public void resume() {
        synchronized (pauseLock) {
            paused.set(false);
            pauseLock.notifyAll();
        }
    }

    /**
     * Cancels every queued and running load; the loader stays configured.
     */
    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        cacheKeysForImageAwares.clear();
        resume();
    }

    public void cancelDisplayTask(ImageView imageView) {
        cacheKeysForImageAwares.remove(new ImageViewAware(imageView).getId());
    }

    // ------------------------------------------------------------------ display

    public void displayImage(String uri, ImageView imageView, ImageOptions options, ImageLoadingListener listener) {
        displayImage(uri, new ImageViewAware(imageView), options, listener);
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, new ImageViewAware(imageView), null, null);
    }

    public void displayImage(final String uri, final ImageAware imageAware, ImageOptions options,
                             final ImageLoadingListener listener) {
        checkConfiguration();
        if (imageAware == null) {
            throw new IllegalArgumentException("Wrong arguments were passed to displayImage() method (ImageView reference must not be null)");
        }
        final ImageOptions opts = options != null ? options : ImageOptions.createSimple();
        final Resources res = config.context.getResources();
        final View view = imageAware.getWrappedView();

        if (TextUtils.isEmpty(uri)) {
            cacheKeysForImageAwares.remove(imageAware.getId());
            if (listener != null) {
                listener.onLoadingStarted(uri, view);
            }
            if (opts.shouldShowImageForEmptyUri()) {
                imageAware.setDrawable(opts.getImageForEmptyUri(res));
            } else {
                imageAware.setDrawable(null);
            }
            if (listener != null) {
                listener.onLoadingComplete(uri, view, null);
            }
            return;
        }

        final ImageSize targetSize = defineTargetSize(imageAware);
        final String memoryKey = MemoryCacheUtils.generateKey(uri, targetSize);
        cacheKeysForImageAwares.put(imageAware.getId(), memoryKey);
        if (listener != null) {
            listener.onLoadingStarted(uri, view);
        }

        Bitmap cached = opts.isCacheInMemory() ? memoryCache.get(memoryKey) : null;
        if (cached != null && !cached.isRecycled()) {
            opts.getDisplayer().display(cached, imageAware, LoadedFrom.MEMORY_CACHE);
            if (listener != null) {
                listener.onLoadingComplete(uri, view, cached);
            }
            return;
        }

        if (opts.shouldShowImageOnLoading()) {
            imageAware.setDrawable(opts.getImageOnLoading(res));
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                waitIfPaused();
                if (isReused(imageAware, memoryKey)) {
                    postCancelled(uri, imageAware, listener);
                    return;
                }
                final LoadedFrom[] from = new LoadedFrom[1];
                Bitmap bitmap;
                try {
                    bitmap = loadBitmap(uri, targetSize, imageAware.getScaleType(), opts, from);
                } catch (final Throwable e) {
                    postFailedIfCurrent(uri, imageAware, memoryKey, opts, listener, failReasonOf(e));
                    return;
                }
                if (bitmap == null) {
                    postFailedIfCurrent(uri, imageAware, memoryKey, opts, listener,
                            new FailReason(FailReason.FailType.DECODING_ERROR, null));
                    return;
                }
                if (opts.isCacheInMemory()) {
                    memoryCache.put(memoryKey, bitmap);
                }
                final Bitmap result = bitmap;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (imageAware.isCollected() || isReused(imageAware, memoryKey)) {
                            if (listener != null) {
                                listener.onLoadingCancelled(uri, imageAware.getWrappedView());
                            }
                            return;
                        }
                        opts.getDisplayer().display(result, imageAware, from[0]);
                        cacheKeysForImageAwares.remove(imageAware.getId());
                        if (listener != null) {
                            listener.onLoadingComplete(uri, imageAware.getWrappedView(), result);
                        }
                    }
                });
            }
        };
        if (syncLoading) {
            task.run();
        } else {
            executor().execute(task);
        }
    }

    /**
     * Loads the image without a view; the listener gets the bitmap.
     */
    public void loadImage(String uri, ImageOptions options, ImageLoadingListener listener) {
        loadImage(uri, null, options, listener);
    }

    public void loadImage(String uri, ImageSize targetSize, ImageOptions options, ImageLoadingListener listener) {
        checkConfiguration();
        if (targetSize == null) {
            targetSize = maxImageSize();
        }
        displayImage(uri, new NonViewAware(uri, targetSize, ViewScaleType.CROP), options, listener);
    }

    /**
     * Loads the image on the calling thread; null when it fails.
     */
    public Bitmap loadImageSync(String uri, ImageOptions options) {
        return loadImageSync(uri, null, options);
    }

    public Bitmap loadImageSync(String uri, ImageSize targetSize, ImageOptions options) {
        checkConfiguration();
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        ImageOptions opts = options != null ? options : ImageOptions.createSimple();
        ImageSize size = targetSize != null ? targetSize : maxImageSize();
        String memoryKey = MemoryCacheUtils.generateKey(uri, size);
        if (opts.isCacheInMemory()) {
            Bitmap cached = memoryCache.get(memoryKey);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        try {
            Bitmap bitmap = loadBitmap(uri, size, ViewScaleType.CROP, opts, new LoadedFrom[1]);
            if (bitmap != null && opts.isCacheInMemory()) {
                memoryCache.put(memoryKey, bitmap);
            }
            return bitmap;
        } catch (Throwable e) {
            ImageLoaderLog.e("loadImageSync failed: " + uri, e);
            return null;
        }
    }

    // ------------------------------------------------------------------ internals

    private boolean isReused(ImageAware imageAware, String memoryKey) {
        String current = cacheKeysForImageAwares.get(imageAware.getId());
        return !(imageAware.getWrappedView() == null || memoryKey.equals(current));
    }

    private void waitIfPaused() {
        if (paused.get()) {
            synchronized (pauseLock) {
                while (paused.get()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private void postCancelled(final String uri, final ImageAware aware, final ImageLoadingListener listener) {
        if (listener == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onLoadingCancelled(uri, aware.getWrappedView());
            }
        });
    }

    private void postFailed(final String uri, final ImageAware aware, final ImageOptions opts,
                            final ImageLoadingListener listener, final FailReason reason) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (opts.shouldShowImageOnFail() && !aware.isCollected()) {
                    aware.setDrawable(opts.getImageOnFail(config.context.getResources()));
                }
                if (listener != null) {
                    listener.onLoadingFailed(uri, aware.getWrappedView(), reason);
                }
            }
        });
    }

    private void postFailedIfCurrent(final String uri, final ImageAware aware, final String memoryKey,
                                     final ImageOptions opts, final ImageLoadingListener listener,
                                     final FailReason reason) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isReused(aware, memoryKey)) {
                    postCancelled(uri, aware, listener);
                    return;
                }
                postFailed(uri, aware, opts, listener, reason);
            }
        });
    }

    private static FailReason failReasonOf(Throwable e) {
        if (e instanceof OutOfMemoryError) {
            return new FailReason(FailReason.FailType.OUT_OF_MEMORY, e);
        }
        if (e instanceof IOException) {
            return new FailReason(FailReason.FailType.IO_ERROR, e);
        }
        if (e instanceof IllegalStateException || e instanceof UnsupportedOperationException) {
            return new FailReason(FailReason.FailType.DECODING_ERROR, e);
        }
        return new FailReason(FailReason.FailType.UNKNOWN, e);
    }

    private ImageSize maxImageSize() {
        DisplayMetrics dm = config.context.getResources().getDisplayMetrics();
        return new ImageSize(Math.max(1, dm.widthPixels), Math.max(1, dm.heightPixels));
    }

    private ImageSize defineTargetSize(ImageAware aware) {
        ImageSize max = maxImageSize();
        int w = aware.getWidth();
        int h = aware.getHeight();
        if (w <= 0) {
            w = max.getWidth();
        }
        if (h <= 0) {
            h = max.getHeight();
        }
        return new ImageSize(w, h);
    }

    /**
     * Disk cache first, then the source; the source's bytes are put in the disk cache when the
     * options ask for it.
     */
    private Bitmap loadBitmap(String uri, ImageSize targetSize, ViewScaleType scaleType, ImageOptions opts,
                              LoadedFrom[] from) throws IOException {
        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(uri);
        if (scheme == ImageDownloader.Scheme.DRAWABLE) {
            from[0] = LoadedFrom.DISC_CACHE;
            int resId = Integer.parseInt(ImageDownloader.Scheme.DRAWABLE.crop(uri));
            return decodeResource(resId, targetSize, opts);
        }
        File cached = diskCache.get(uri);
        if (cached != null) {
            from[0] = LoadedFrom.DISC_CACHE;
            Bitmap bitmap = decodeFile(cached.getAbsolutePath(), targetSize, scaleType, opts);
            if (bitmap != null) {
                return bitmap;
            }
            diskCache.remove(uri);
        }
        boolean remote = scheme == ImageDownloader.Scheme.HTTP || scheme == ImageDownloader.Scheme.HTTPS;
        from[0] = remote ? LoadedFrom.NETWORK : LoadedFrom.DISC_CACHE;
        if (remote && opts.isCacheOnDisk()) {
            InputStream in = downloader.getStream(uri, null);
            try {
                diskCache.save(uri, in);
            } finally {
                IoUtils.closeQuietly(in);
            }
            File saved = diskCache.get(uri);
            if (saved == null) {
                throw new IOException("Image was not saved to the disk cache: " + uri);
            }
            return decodeFile(saved.getAbsolutePath(), targetSize, scaleType, opts);
        }
        String localPath = localPathOf(uri, scheme);
        if (localPath != null) {
            return decodeFile(localPath, targetSize, scaleType, opts);
        }
        return decodeStream(uri, targetSize, scaleType, opts);
    }

    private static String localPathOf(String uri, ImageDownloader.Scheme scheme) {
        if (scheme == ImageDownloader.Scheme.FILE) {
            return ImageDownloader.Scheme.FILE.crop(uri);
        }
        if (scheme == ImageDownloader.Scheme.UNKNOWN && uri.startsWith("/")) {
            return uri;
        }
        return null;
    }

    private Bitmap decodeStream(String uri, ImageSize targetSize, ViewScaleType scaleType, ImageOptions opts) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = downloader.getStream(uri, null);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            IoUtils.closeQuietly(in);
        }
        BitmapFactory.Options decode = decodeOptions(bounds, targetSize, scaleType, opts);
        in = downloader.getStream(uri, null);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, decode);
            return scaleExactly(bitmap, targetSize, scaleType, opts);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private Bitmap decodeFile(String path, ImageSize targetSize, ViewScaleType scaleType, ImageOptions opts) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options decode = decodeOptions(bounds, targetSize, scaleType, opts);
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap != null && opts.isConsiderExifParams()) {
            bitmap = rotateByExif(bitmap, path);
        }
        return scaleExactly(bitmap, targetSize, scaleType, opts);
    }

    private Bitmap decodeResource(int resId, ImageSize targetSize, ImageOptions opts) {
        Resources res = config.context.getResources();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, bounds);
        BitmapFactory.Options decode = decodeOptions(bounds, targetSize, ViewScaleType.CROP, opts);
        return BitmapFactory.decodeResource(res, resId, decode);
    }

    private static BitmapFactory.Options decodeOptions(BitmapFactory.Options bounds, ImageSize target,
                                                       ViewScaleType scaleType, ImageOptions opts) {
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = opts.getBitmapConfig();
        int sample = 1;
        ImageScaleType type = opts.getImageScaleType();
        if (type != ImageScaleType.NONE && bounds.outWidth > 0 && bounds.outHeight > 0) {
            int srcW = bounds.outWidth;
            int srcH = bounds.outHeight;
            int tw = Math.max(1, target.getWidth());
            int th = Math.max(1, target.getHeight());
            boolean powerOf2 = type == ImageScaleType.IN_SAMPLE_POWER_OF_2;
            if (powerOf2) {
                if (scaleType == ViewScaleType.FIT_INSIDE) {
                    while (srcW / 2 >= tw || srcH / 2 >= th) {
                        srcW /= 2;
                        srcH /= 2;
                        sample *= 2;
                    }
                } else {
                    while (srcW / 2 >= tw && srcH / 2 >= th) {
                        srcW /= 2;
                        srcH /= 2;
                        sample *= 2;
                    }
                }
            } else {
                sample = scaleType == ViewScaleType.FIT_INSIDE
                        ? Math.max(srcW / tw, srcH / th)
                        : Math.min(srcW / tw, srcH / th);
            }
            sample = Math.max(1, sample);
        }
        decode.inSampleSize = sample;
        return decode;
    }

    private static Bitmap scaleExactly(Bitmap bitmap, ImageSize target, ViewScaleType scaleType, ImageOptions opts) {
        if (bitmap == null) {
            return null;
        }
        ImageScaleType type = opts.getImageScaleType();
        if (type != ImageScaleType.EXACTLY && type != ImageScaleType.EXACTLY_STRETCHED) {
            return bitmap;
        }
        float wScale = (float) target.getWidth() / bitmap.getWidth();
        float hScale = (float) target.getHeight() / bitmap.getHeight();
        float scale = scaleType == ViewScaleType.FIT_INSIDE ? Math.min(wScale, hScale) : Math.max(wScale, hScale);
        if (scale >= 1f && type == ImageScaleType.EXACTLY) {
            return bitmap;
        }
        if (scale <= 0f || Math.abs(scale - 1f) < 0.01f) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap rotateByExif(Bitmap bitmap, String path) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            return bitmap;
        }
        if (rotation == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    Context getContext() {
        return config != null ? config.context : null;
    }
}
