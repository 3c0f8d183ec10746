/*
 * ImageViewAware whose reported width and height the caller can fix, so the loader sizes a decode
 * independently of the view's own size.
 */
package com.zaltatro.shortvideo.common.imageloader.uil;

import android.widget.ImageView;

import com.zaltatro.shortvideo.common.imageloader.uil.core.aware.ImageViewAware;

/**
 * 可使用宽高控制的ImageAware
 */
public class SizedImageViewAware extends ImageViewAware {
    private int targetWidth;
    private int targetHeight;

    public SizedImageViewAware(ImageView imageView, int width, int height) {
        super(imageView);
        targetWidth = width;
        targetHeight = height;
    }

    @Override
    public int getWidth() {
        // Only positive sizes override: for (view, 200, 0), getWidth returns 200 while getHeight
        // uses ImageViewAware's value.
        if (targetWidth > 0) {
            return targetWidth;
        } else {
            return super.getWidth();
        }
    }

    @Override
    public int getHeight() {
        if (targetHeight > 0) {
            return targetHeight;
        } else {
            return super.getHeight();
        }
    }
}
