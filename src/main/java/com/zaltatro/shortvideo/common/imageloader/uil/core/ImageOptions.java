package com.zaltatro.shortvideo.common.imageloader.uil.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.content.res.Resources;

import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageScaleType;
import com.zaltatro.shortvideo.common.imageloader.uil.core.display.BitmapDisplayer;
import com.zaltatro.shortvideo.common.imageloader.uil.core.display.SimpleBitmapDisplayer;

/**
 * How one image is loaded and shown: placeholders, caching, decoding and display.
 */
public final class ImageOptions {

    private final int imageResOnLoading;
    private final int imageResForEmptyUri;
    private final int imageResOnFail;
    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    private final ImageScaleType imageScaleType;
    private final Bitmap.Config bitmapConfig;
    private final boolean considerExifParams;
    private final BitmapDisplayer displayer;

    private ImageOptions(Builder b) {
        imageResOnLoading = b.imageResOnLoading;
        imageResForEmptyUri = b.imageResForEmptyUri;
        imageResOnFail = b.imageResOnFail;
        cacheInMemory = b.cacheInMemory;
        cacheOnDisk = b.cacheOnDisk;
        imageScaleType = b.imageScaleType;
        bitmapConfig = b.bitmapConfig;
        considerExifParams = b.considerExifParams;
        displayer = b.displayer;
    }

    public boolean shouldShowImageOnLoading() {
        return imageResOnLoading != 0;
    }

    public boolean shouldShowImageForEmptyUri() {
        return imageResForEmptyUri != 0;
    }

    public boolean shouldShowImageOnFail() {
        return imageResOnFail != 0;
    }

    public Drawable getImageOnLoading(Resources res) {
        return drawable(res, imageResOnLoading);
    }

    public Drawable getImageForEmptyUri(Resources res) {
        return drawable(res, imageResForEmptyUri);
    }

    public Drawable getImageOnFail(Resources res) {
        return drawable(res, imageResOnFail);
    }

    @SuppressWarnings("deprecation")
    private static Drawable drawable(Resources res, int resId) {
        if (resId == 0 || res == null) {
            return null;
        }
        try {
            return res.getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public boolean isConsiderExifParams() {
        return considerExifParams;
    }

    public BitmapDisplayer getDisplayer() {
        return displayer;
    }

    public static ImageOptions createSimple() {
        return new Builder().build();
    }

    public static class Builder {
        private int imageResOnLoading = 0;
        private int imageResForEmptyUri = 0;
        private int imageResOnFail = 0;
        private boolean cacheInMemory = false;
        private boolean cacheOnDisk = false;
        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private boolean considerExifParams = false;
        private BitmapDisplayer displayer = new SimpleBitmapDisplayer();

        public Builder showImageOnLoading(int resId) {
            imageResOnLoading = resId;
            return this;
        }

        public Builder showImageForEmptyUri(int resId) {
            imageResForEmptyUri = resId;
            return this;
        }

        public Builder showImageOnFail(int resId) {
            imageResOnFail = resId;
            return this;
        }

        public Builder cacheInMemory(boolean value) {
            cacheInMemory = value;
            return this;
        }

        public Builder cacheOnDisk(boolean value) {
            cacheOnDisk = value;
            return this;
        }

        public Builder imageScaleType(ImageScaleType type) {
            imageScaleType = type;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            if (config == null) {
                throw new IllegalArgumentException("bitmapConfig can't be null");
            }
            bitmapConfig = config;
            return this;
        }

        public Builder considerExifParams(boolean value) {
            considerExifParams = value;
            return this;
        }

        public Builder displayer(BitmapDisplayer value) {
            if (value == null) {
                throw new IllegalArgumentException("displayer can't be null");
            }
            displayer = value;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
