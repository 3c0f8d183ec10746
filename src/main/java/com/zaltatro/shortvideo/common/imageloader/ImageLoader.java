package com.zaltatro.shortvideo.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltatro.shortvideo.common.imageloader.uil.cache.disc.DiskCache;
import com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.MemoryCache;

/**
 * 自己封装的图片加载器接口
 */
public interface ImageLoader {

    /**
     * 初始化
     * @param context 上下文
     */
    void init(Context context);

    /**
     * 显示图片
     * @param url 图片url
     * @param imageView 要显示的ImageView
     * @param defaultPicResId 默认图的资源id
     */
    void displayImage(String url, ImageView imageView, int defaultPicResId);

    /**
     * Like displayImage, but decodes to width x height. UniversalImageLoader uses the view's own
     * size for values of 0 or below.
     */
    void displayImageSized(String url, ImageView imageView, int width, int height, int defaultPicResId, ImageLoadListener listener);

    /**
     * Same as displayImageWithListener with no listener.
     */
    void displayImageDefault(String url, ImageView imageView, int defaultPicResId);


    /**
     * 显示图片
     * @param url 图片url
     * @param imageView 要显示的ImageView
     * @param showImageId 默认图的资源id
     * @param listener 图片加载监听器
     */
    void displayImageWithListener(String url, ImageView imageView, int showImageId, ImageLoadListener listener);

    /**
     * 加载图片
     * @param url 图片url
     * @param listener 图片加载监听器
     */
    void loadImage(String url, ImageLoadListener listener);

    /**
     * Synchronous: the calling thread waits for the bitmap.
     */
    Bitmap loadBitmap(String url);

    /**
     * 暂停加载
     */
    void pause();

    /**
     * 恢复加载
     */
    void resume();

    /**
     * 停止加载
     */
    void stop();

    /**
     * 获取磁盘缓存
     */
    DiskCache getDiskCache();

    /**
     * Like displayImage, with a listener.
     */
    void displayImage(String url, ImageView imageView, int defaultPicResId, ImageLoadListener listener);

    /**
     * Like displayImageSized.
     */
    void displayImage(String url, ImageView imageView, int width, int height, int defaultPicResId, ImageLoadListener listener);

    /**
     * Same as displayImageDefault.
     */
    void display(String url, ImageView imageView, int defaultPicResId);

    /**
     * Shows the image cropped to a circle (avatars).
     */
    void displayCircleImage(String url, ImageView imageView, int defaultPicResId);

    /**
     * Same as displayImageDefault.
     */
    void loadImage(String url, ImageView imageView, int defaultPicResId);

    /**
     * Synchronous load without memory caching; null on failure.
     */
    Bitmap loadBitmapSync(String url);

    /**
     * The memory cache of decoded bitmaps (null before init).
     */
    MemoryCache getMemoryCache();
}
