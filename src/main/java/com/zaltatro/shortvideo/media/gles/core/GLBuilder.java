package com.zaltatro.shortvideo.media.gles.core;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * The pieces an IEglHelper is built from: how the config is chosen, how the context and the
 * window surface are made.
 */
public class GLBuilder {
    private static final String TAG = "GLBuilder";

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGLDisplay display);
    }

    public interface EGLContextFactory {
        EGLContext createContext(EGLDisplay display, EGLConfig eglConfig, EGLContext shareContext);

        void destroyContext(EGLDisplay display, EGLContext context);
    }

    public interface EGLWindowSurfaceFactory {
        EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow);

        void destroySurface(EGLDisplay display, EGLSurface surface);
    }

    /**
     * RGBA8888 config, with or without a 16-bit depth buffer, for the given GLES version
     * (2 or 3), usable for recording (MediaCodec input surfaces).
     */
    public static class SimpleEGLConfigChooser implements EGLConfigChooser {
        private final boolean mWithDepthBuffer;
        private final int mContextClientVersion;

        public SimpleEGLConfigChooser(boolean withDepthBuffer, int contextClientVersion) {
            mWithDepthBuffer = withDepthBuffer;
            mContextClientVersion = contextClientVersion;
        }

        @Override
        public EGLConfig chooseConfig(EGLDisplay display) {
            int renderableType = mContextClientVersion >= 3 ? 0x40 /* EGL_OPENGL_ES3_BIT_KHR */ : EGL14.EGL_OPENGL_ES2_BIT;
            int[] attribs = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_DEPTH_SIZE, mWithDepthBuffer ? 16 : 0,
                    EGL14.EGL_RENDERABLE_TYPE, renderableType,
                    EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, configs.length, numConfigs, 0)
                    || numConfigs[0] <= 0) {
                throw new IllegalArgumentException("eglChooseConfig failed, no config for GLES " + mContextClientVersion);
            }
            return configs[0];
        }
    }

    /** Contexts of the given GLES version. */
    public static class DefaultContextFactory implements EGLContextFactory {
        private final int mContextClientVersion;

        public DefaultContextFactory(int contextClientVersion) {
            mContextClientVersion = contextClientVersion;
        }

        @Override
        public EGLContext createContext(EGLDisplay display, EGLConfig config, EGLContext shareContext) {
            int[] attribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, mContextClientVersion, EGL14.EGL_NONE};
            return EGL14.eglCreateContext(display, config, shareContext == null ? EGL14.EGL_NO_CONTEXT : shareContext, attribs, 0);
        }

        @Override
        public void destroyContext(EGLDisplay display, EGLContext context) {
            if (!EGL14.eglDestroyContext(display, context)) {
                SVLog.e(TAG, "eglDestroyContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
            }
        }
    }

    /** Window surfaces on a Surface, SurfaceTexture or SurfaceHolder. */
    public static class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

        @Override
        public EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow) {
            int[] attribs = {EGL14.EGL_NONE};
            try {
                return EGL14.eglCreateWindowSurface(display, config, nativeWindow, attribs, 0);
            } catch (IllegalArgumentException e) {
                SVLog.e(TAG, "eglCreateWindowSurface: " + e.getMessage());
                return null;
            }
        }

        @Override
        public void destroySurface(EGLDisplay display, EGLSurface surface) {
            EGL14.eglDestroySurface(display, surface);
        }
    }
}
