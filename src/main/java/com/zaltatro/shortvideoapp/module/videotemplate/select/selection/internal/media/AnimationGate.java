package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media;

import android.os.Build;

/**
 * Which window and view effects the running Android version supports.
 */
public final class AnimationGate {

    private AnimationGate() {
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Translucent status bars need KitKat. */
    public static boolean isTranslucentNeeded() {
        return hasKitKat();
    }

    /** Property animations of the dialogs run from Lollipop on. */
    public static boolean isAnimationAllowed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
