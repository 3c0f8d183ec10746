package com.zaltatro.shortvideo.common.imageloader.uil;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.LoadedFrom;
import com.zaltatro.shortvideo.common.imageloader.uil.core.aware.ImageAware;

/**
 * Shows a loaded bitmap; one that had to be downloaded fades in.
 */
public class BitmapDisplayer implements com.zaltatro.shortvideo.common.imageloader.uil.core.display.BitmapDisplayer {

    private static final int FADE_MS = 200;

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setBitmap(bitmap);
        View view = imageAware.getWrappedView();
        if (view != null && loadedFrom == LoadedFrom.NETWORK) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(FADE_MS);
            fade.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fade);
        }
    }
}
