package com.zaltatro.shortvideo.common.imageloader.uil.core;

/**
 * Entry to the image loading engine for screens that pause and resume it directly.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static ImageLoaderCore getInstance() {
        return ImageLoaderCore.getInstance();
    }
}
