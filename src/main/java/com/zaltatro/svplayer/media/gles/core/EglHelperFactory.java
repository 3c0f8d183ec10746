/*
 * Chooses the EGL helper for the running API level: EglHelperAPI17 from API 17 (JELLY_BEAN_MR1)
 * on, otherwise EglHelper, passing the same three GLBuilder factories to either.
 */
package com.zaltatro.svplayer.media.gles.core;

import android.os.Build;

public class EglHelperFactory {

    public static IEglHelper create (GLBuilder.EGLConfigChooser configChooser,
                                     GLBuilder.EGLContextFactory eglContextFactory,
                                     GLBuilder.EGLWindowSurfaceFactory eglWindowSurfaceFactory) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return new EglHelperAPI17(configChooser, eglContextFactory, eglWindowSurfaceFactory);
        } else {
            return new EglHelper(configChooser, eglContextFactory, eglWindowSurfaceFactory);
        }
    }

}
