package com.zaltatro.shortvideo.media.gles.core;

import android.opengl.EGL14;
import android.opengl.EGLContext;

/**
 * Holds the EGL14 context of a GL thread so that it can be shared with other contexts.
 */
public class EglContextWrapper {

    /** "No context": pass it to start a context that shares with nothing. */
    public static final EglContextWrapper EGL_NO_CONTEXT_WRAPPER = new EGLNoContextWrapper();

    protected EGLContext eglContext;

    public EGLContext getEglContext() {
        return eglContext;
    }

    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    /** The shared "no context" value; it can't be changed. */
    public static class EGLNoContextWrapper extends EglContextWrapper {

        public EGLNoContextWrapper() {
            this.eglContext = EGL14.EGL_NO_CONTEXT;
        }

        @Override
        public void setEglContext(EGLContext eglContext) {
            // the shared "no context" value stays as it is
        }
    }
}
