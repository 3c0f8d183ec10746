package com.zaltatro.shortvideo.media.gles.core;

/**
 * EGL set-up of one GL thread: display, config and context (start), a window or off-screen
 * surface, making it current, swapping and tearing down.
 */
public interface IEglHelper {

    /** Creates the context, sharing with eglContext; returns the new context. */
    EglContextWrapper start(EglContextWrapper eglContext);

    boolean createSurface(Object surface);

    boolean createOffscreenSurface(int width, int height);

    void makeCurrent();

    void makeNoCurrent();

    boolean swap();

    void setPresentationTime(long nsecs);

    void destroySurface();

    void finish();
}
