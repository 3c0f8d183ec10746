/*
 * Implements ImageLoader on top of the ImageLoaderCore singleton. Each load method builds its own
 * ImageOptions, passes the URL through ImageUrlResolver.resolveUrl, and hands both to the core.
 * init only records the context; ensureInitialized configures the core lazily on the first load,
 * and only if init has run. Caller listeners are wrapped in ListenerAdapter. Several interface
 * methods are thin aliases that forward to displayImageInternal, displayImageDefault,
 * displayImageSized or loadBitmapSync.
 */
package com.zaltatro.shortvideo.common.imageloader.uil;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;
import com.zaltatro.shortvideo.common.imageloader.uil.cache.disc.DiskCache;
import com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.MemoryCache;
import com.zaltatro.shortvideo.common.imageloader.uil.core.aware.ImageAware;
import com.zaltatro.shortvideo.common.imageloader.uil.cache.impl.naming.FileNameGenerator;
import com.zaltatro.shortvideo.common.imageloader.uil.core.ImageLoaderConfig;
import com.zaltatro.shortvideo.common.imageloader.uil.core.ImageLoaderCore;
import com.zaltatro.shortvideo.common.imageloader.uil.core.ImageOptions;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.FailReason;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageScaleType;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.QueueProcessingType;
import com.zaltatro.shortvideo.common.imageloader.uil.core.listener.ImageLoadingListener;
import com.zaltatro.shortvideo.common.imageloader.uil.core.listener.SimpleImageLoadingListener;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;

/**
 * 自己封装的图片加载管理
 */
public class UniversalImageLoader implements ImageLoader {
    /**
     * Set only by init; ensureInitialized needs it non-null to configure the core.
     */
    private Context context;

    @Override
    public void init(Context appContext) {
        // Rejecting null here matters, because the lazy setup would otherwise quietly skip
        // configuration for lack of a context.
        if (appContext == null) {
            throw new RuntimeException("can't initPlayController imageLoader with context is Null");
        }
        context = appContext;
    }

    /**
     * Shows defImage while loading, for an empty URL and on failure, caches in memory and on disk,
     * and draws through BitmapDisplayer. Scale type and bitmap config are left to the core's
     * defaults, unlike displayImageWithListener.
     */
    public void displayImageInternal(String url, ImageView imageView, int defImage, ImageLoadListener listener) {
        //先校验是否已经初始化
        ensureInitialized();

        ImageOptions options = new ImageOptions.Builder()
                .showImageOnLoading(defImage)
                .showImageForEmptyUri(defImage)
                .showImageOnFail(defImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new BitmapDisplayer())
                .build();

        ImageLoadingListener newListener = null;
        if (listener != null) {
            newListener = new ListenerAdapter(listener);
        }
        String newUrl = ImageUrlResolver.resolveUrl(url);
        ImageLoaderCore.getInstance().displayImage(newUrl, imageView, options, newListener);
    }

    /**
     * Builds the core configuration on the first load after init. Once the core reports itself
     * initialised, later calls do nothing, and while context is null nothing is configured.
     */
    private void ensureInitialized() {
        if (!ImageLoaderCore.getInstance().isInited() && context != null) {
            // Three loader threads at priority 3, tasks in FIFO order, 15 as the memory cache
            // percentage, and a disk cache of 50 * 1024 * 1024 = 52,428,800 bytes with file names
            // from FileNameGenerator.
            ImageLoaderConfig config = new ImageLoaderConfig.Builder(context)
                    .threadPoolSize(3)
                    .threadPriority(3)
                    .diskCacheFileNameGenerator(new FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .memoryCacheSizePercentage(15).diskCacheSize(50 * 1024 * 1024)
                    .build();
            ImageLoaderCore.getInstance().init(config);
        }
    }

    @Override
    public void displayImage(String url, ImageView imageView, int defImage) {
        displayImageInternal(url, imageView, defImage, null);
    }

    /**
     * Loads without a target view and delivers the bitmap only through listener.onLoadingComplete;
     * the image is cached on disk, not in memory.
     */
    @Override
    public void loadImage(String url, ImageLoadListener listener) {
        //先校验是否已经初始化
        ensureInitialized();

        ImageLoadingListener newListener = null;
        if (listener != null) {
            newListener = new ListenerAdapter(listener);
        }

        // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha channel, so
        // a 1000 x 1000 image needs about 2,000,000 bytes but loses any transparency.
        ImageOptions options = new ImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        String newUrl = ImageUrlResolver.resolveUrl(url);
        ImageLoaderCore.getInstance().loadImage(newUrl, options, newListener);
    }

    /**
     * Blocks the calling thread until the core returns the bitmap, using the same disk-only
     * caching and RGB_565 decode as loadImage.
     */
    public Bitmap loadBitmapSync(String url) {
        //先校验是否已经初始化
        ensureInitialized();

        ImageOptions options = new ImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        url = ImageUrlResolver.resolveUrl(url);
        return ImageLoaderCore.getInstance().loadImageSync(url, options);
    }

    @Override
    public void displayImageDefault(String url, ImageView imageView, int showImageId) {
        displayImageWithListener(url, imageView, showImageId, null);
    }

    @Override
    public void displayImageWithListener(String url, ImageView imageView, int showImageId, ImageLoadListener listener) {
        //先校验是否已经初始化
        ensureInitialized();

        // Unlike displayImageInternal, this decodes to RGB_565 with EXACTLY scaling and applies
        // EXIF orientation.
        ImageOptions options = new ImageOptions.Builder()
                .showImageOnFail(showImageId)
                .showImageForEmptyUri(showImageId)
                .showImageOnLoading(showImageId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        ImageLoadingListener loadingListener = null;
        if (listener != null) {
            loadingListener = new ListenerAdapter(listener);
        }

        String newUrl = ImageUrlResolver.resolveUrl(url);
        ImageLoaderCore.getInstance().displayImage(newUrl, imageView, options, loadingListener);
    }

    @Override
    public void displayImageSized(String url, ImageView imageView, int width, int height, int showImageId, ImageLoadListener listener) {
        //先校验是否已经初始化
        ensureInitialized();

        ImageOptions options = new ImageOptions.Builder()
                .showImageOnFail(showImageId)
                .showImageForEmptyUri(showImageId)
                .showImageOnLoading(showImageId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        ImageLoadingListener loadingListener = null;
        if (listener != null) {
            loadingListener = new ListenerAdapter(listener);
        }

        // The wrapper lets a positive width or height override the view's size when the core sizes
        // the decode; zero or a negative value keeps the view's own size.
        SizedImageViewAware sizedImageViewAware = new SizedImageViewAware(imageView, width, height);
        String newUrl = ImageUrlResolver.resolveUrl(url);
        ImageLoaderCore.getInstance().displayImage(newUrl, sizedImageViewAware,
                options, loadingListener);
    }

    @Override
    public Bitmap loadBitmap(String url) {
        ensureInitialized();
        ImageLoaderCore imageLoaderCore = ImageLoaderCore.getInstance();
        // Sets the core-wide sync flag only for the duration of loadBitmapSync and clears it
        // afterwards. Because the flag lives on the shared core, any other load running in that
        // window sees it too.
        imageLoaderCore.setSyncLoading(true);
        Bitmap bitmap = loadBitmapSync(url);
        imageLoaderCore.setSyncLoading(false);
        return bitmap;
    }

    @Override
    public void pause() {
        // pause, resume and stop do nothing until a first load has configured the core.
        if (isInitialized()) {
            ImageLoaderCore.getInstance().pause();
        }
    }

    @Override
    public void resume() {
        if (isInitialized()) {
            ImageLoaderCore.getInstance().resume();
        }
    }


    public boolean isInitialized() {
        return ImageLoaderCore.getInstance().isInited();
    }

    @Override
    public void stop() {
        if (isInitialized()) {
            ImageLoaderCore.getInstance().stop();
        }
    }

    @Override
    public DiskCache getDiskCache() {
        //先校验是否已经初始化
        ensureInitialized();

        // Still null when init was never called, since ensureInitialized cannot configure without
        // a context.
        if (isInitialized()) {
            return ImageLoaderCore.getInstance().getDiskCache();
        } else {
            return null;
        }
    }

    @Override
    public void displayImage(String url, ImageView imageView, int defaultPicResId, ImageLoadListener listener) {
        displayImageInternal(url, imageView, defaultPicResId, listener);
    }

    @Override
    public void displayImage(String url, ImageView imageView, int width, int height, int defaultPicResId, ImageLoadListener listener) {
        displayImageSized(url, imageView, width, height, defaultPicResId, listener);
    }

    /**
     * display and loadImage with an ImageView both route to displayImageDefault, which decodes
     * RGB_565 with EXIF handling, not to the three-argument displayImage.
     */
    @Override
    public void display(String url, ImageView imageView, int defaultPicResId) {
        displayImageDefault(url, imageView, defaultPicResId);
    }

    @Override
    public void loadImage(String url, ImageView imageView, int defaultPicResId) {
        displayImageDefault(url, imageView, defaultPicResId);
    }

    @Override
    public void displayCircleImage(String url, ImageView imageView, int defaultPicResId) {
        ensureInitialized();
        // Decodes to ARGB_8888, unlike the other display methods, and passes no listener, so load
        // results are not reported to the caller.
        ImageOptions options = new ImageOptions.Builder()
                .showImageOnFail(defaultPicResId)
                .showImageForEmptyUri(defaultPicResId)
                .showImageOnLoading(defaultPicResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        ImageLoaderCore.getInstance().displayImage(ImageUrlResolver.resolveUrl(url), imageView, options, null);
    }

    @Override
    public MemoryCache getMemoryCache() {
        ensureInitialized();
        return isInitialized() ? ImageLoaderCore.getInstance().getMemoryCache() : null;
    }

    /**
     * Shows the bitmap cropped to a circle.
     */
    private static class CircleBitmapDisplayer implements com.zaltatro.shortvideo.common.imageloader.uil.core.display.BitmapDisplayer {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, com.zaltatro.shortvideo.common.imageloader.uil.core.assist.LoadedFrom loadedFrom) {
            View view = imageAware.getWrappedView();
            // With no wrapped view there are no Resources to build the rounded drawable, so the
            // plain bitmap is set without cropping.
            if (view == null) {
                imageAware.setBitmap(bitmap);
                return;
            }
            android.support.v4.graphics.drawable.RoundedBitmapDrawable drawable =
                    android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
            drawable.setCircular(true);
            imageAware.setDrawable(drawable);
        }
    }

    /**
     * Bridges the core's ImageLoadingListener to ImageLoadListener: start and completion pass
     * through unchanged, and the failure reason becomes a text message.
     */
    private static class ListenerAdapter extends SimpleImageLoadingListener {

        private ImageLoadListener listener;

        public ListenerAdapter(ImageLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (listener != null) {
                listener.onLoadingStarted(imageUri, view);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            String message = null;
            // Only the five listed types get a message; any other type leaves it null, and the
            // listener is still called.
            switch (failReason.getType()) {
                case IO_ERROR:
                    message = "Input/Output error";
                    break;
                case DECODING_ERROR:
                    message = "Image can't be decoded";
                    break;
                case NETWORK_DENIED:
                    message = "Downloads are denied";
                    break;
                case OUT_OF_MEMORY:
                    message = "Out Of Memory error";
                    break;
                case UNKNOWN:
                    message = "Unknown error";
                    break;
            }
            if (listener != null) {
                listener.onLoadingFailed(imageUri, view, message);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (listener != null) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }
        }
    }
}
