package com.zaltatro.shortvideo.common.imageloader.uil.core.aware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ViewScaleType;

/**
 * The target of a load: its size and scale type, and where the image is put.
 */
public interface ImageAware {

    int getWidth();

    int getHeight();

    ViewScaleType getScaleType();

    View getWrappedView();

    /**
     * True once the wrapped view was garbage-collected.
     */
    boolean isCollected();

    /**
     * Identifies the target, so that a newer load for it replaces an older one.
     */
    int getId();

    boolean setDrawable(Drawable drawable);

    boolean setBitmap(Bitmap bitmap);
}
