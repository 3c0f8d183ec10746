package com.zaltatro.shortvideo.common.imageloader.uil.core.display;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.LoadedFrom;
import com.zaltatro.shortvideo.common.imageloader.uil.core.aware.ImageAware;

/**
 * Puts a loaded bitmap into its target.
 */
public interface BitmapDisplayer {

    void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}
