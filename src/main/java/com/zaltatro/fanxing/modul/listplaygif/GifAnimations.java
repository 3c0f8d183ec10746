package com.zaltatro.fanxing.modul.listplaygif;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Starts and stops the animated image (GIF or animated WebP) a Fresco view shows.
 */
final class GifAnimations {
    private GifAnimations() {
    }

    static void start(SimpleDraweeView view) {
        Animatable animatable = animatableOf(view);
        if (animatable != null && !animatable.isRunning()) {
            animatable.start();
        }
    }

    static void stop(SimpleDraweeView view) {
        Animatable animatable = animatableOf(view);
        if (animatable != null && animatable.isRunning()) {
            animatable.stop();
        }
    }

    private static Animatable animatableOf(SimpleDraweeView view) {
        if (view == null) {
            return null;
        }
        DraweeController controller = view.getController();
        return controller == null ? null : controller.getAnimatable();
    }
}
