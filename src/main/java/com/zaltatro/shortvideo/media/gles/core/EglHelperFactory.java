package com.zaltatro.shortvideo.media.gles.core;

/**
 * Makes the IEglHelper of a GL thread.
 */
public class EglHelperFactory {

    public static IEglHelper create(GLBuilder.EGLConfigChooser configChooser,
                                    GLBuilder.EGLContextFactory eglContextFactory,
                                    GLBuilder.EGLWindowSurfaceFactory eglWindowSurfaceFactory) {
        return new EglHelperAPI17(configChooser, eglContextFactory, eglWindowSurfaceFactory);
    }
}
