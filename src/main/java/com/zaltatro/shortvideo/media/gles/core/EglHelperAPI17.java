package com.zaltatro.shortvideo.media.gles.core;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * IEglHelper on EGL14.
 */
public class EglHelperAPI17 implements IEglHelper {
    private static final String TAG = "EglHelperAPI17";

    private final GLBuilder.EGLConfigChooser mConfigChooser;
    private final GLBuilder.EGLContextFactory mContextFactory;
    private final GLBuilder.EGLWindowSurfaceFactory mWindowSurfaceFactory;

    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLConfig mEglConfig;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;

    public EglHelperAPI17(GLBuilder.EGLConfigChooser configChooser, GLBuilder.EGLContextFactory contextFactory,
                          GLBuilder.EGLWindowSurfaceFactory windowSurfaceFactory) {
        mConfigChooser = configChooser;
        mContextFactory = contextFactory;
        mWindowSurfaceFactory = windowSurfaceFactory;
    }

    @Override
    public EglContextWrapper start(EglContextWrapper eglContext) {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        mEglConfig = mConfigChooser.chooseConfig(mEglDisplay);
        EGLContext share = eglContext == null ? EGL14.EGL_NO_CONTEXT : eglContext.getEglContext();
        mEglContext = mContextFactory.createContext(mEglDisplay, mEglConfig, share);
        if (mEglContext == null || mEglContext == EGL14.EGL_NO_CONTEXT) {
            mEglContext = EGL14.EGL_NO_CONTEXT;
            throw new RuntimeException("createContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        mEglSurface = EGL14.EGL_NO_SURFACE;
        EglContextWrapper wrapper = new EglContextWrapper();
        wrapper.setEglContext(mEglContext);
        return wrapper;
    }

    @Override
    public boolean createSurface(Object surface) {
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY || mEglConfig == null) {
            throw new RuntimeException("createSurface before start");
        }
        destroySurfaceImp();
        if (surface != null) {
            mEglSurface = mWindowSurfaceFactory.createWindowSurface(mEglDisplay, mEglConfig, surface);
        }
        if (mEglSurface == null || mEglSurface == EGL14.EGL_NO_SURFACE) {
            mEglSurface = EGL14.EGL_NO_SURFACE;
            SVLog.e(TAG, "createWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return false;
        }
        return EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
    }

    @Override
    public boolean createOffscreenSurface(int width, int height) {
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY || mEglConfig == null) {
            throw new RuntimeException("createOffscreenSurface before start");
        }
        destroySurfaceImp();
        int[] attribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        mEglSurface = EGL14.eglCreatePbufferSurface(mEglDisplay, mEglConfig, attribs, 0);
        if (mEglSurface == null || mEglSurface == EGL14.EGL_NO_SURFACE) {
            mEglSurface = EGL14.EGL_NO_SURFACE;
            SVLog.e(TAG, "eglCreatePbufferSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return false;
        }
        return true;
    }

    @Override
    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            SVLog.e(TAG, "eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    @Override
    public void makeNoCurrent() {
        EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
    }

    @Override
    public boolean swap() {
        if (!EGL14.eglSwapBuffers(mEglDisplay, mEglSurface)) {
            SVLog.e(TAG, "eglSwapBuffers failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return false;
        }
        return true;
    }

    @Override
    public void setPresentationTime(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, nsecs);
    }

    @Override
    public void destroySurface() {
        destroySurfaceImp();
    }

    private void destroySurfaceImp() {
        if (mEglSurface != null && mEglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            mWindowSurfaceFactory.destroySurface(mEglDisplay, mEglSurface);
        }
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }

    @Override
    public void finish() {
        if (mEglContext != null && mEglContext != EGL14.EGL_NO_CONTEXT) {
            mContextFactory.destroyContext(mEglDisplay, mEglContext);
            mEglContext = EGL14.EGL_NO_CONTEXT;
        }
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglTerminate(mEglDisplay);
            mEglDisplay = EGL14.EGL_NO_DISPLAY;
        }
    }
}
