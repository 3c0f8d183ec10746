/*
 * Bundles an EGL10 context and an EGL14 context in one object so either EGL API can be passed
 * around through a single type. EGL_NO_CONTEXT_WRAPPER is a shared "no context" value: its
 * subclass fills both fields with the EGL_NO_CONTEXT constants and ignores the setters, so no
 * caller can change the shared instance.
 */
package com.zaltatro.svplayer.media.gles.core;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;

public class EglContextWrapper {

    /**
     * Shared sentinel used wherever "no context" is meant; its setters do nothing.
     */
    public static EglContextWrapper EGL_NO_CONTEXT_WRAPPER = new EGLNoContextWrapper();

    /**
     * EGL10 (javax.microedition.khronos) context, used where the EGL14 classes are not used.
     */
    protected javax.microedition.khronos.egl.EGLContext eglContextOld;
    /**
     * EGL14 context; stays null on the sentinel below API 17.
     */
    protected EGLContext eglContext;

    public javax.microedition.khronos.egl.EGLContext getEglContextOld() {
        return eglContextOld;
    }

    public void setEglContextOld(javax.microedition.khronos.egl.EGLContext eglContextOld) {
        this.eglContextOld = eglContextOld;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }


    public static class EGLNoContextWrapper extends EglContextWrapper {

        public EGLNoContextWrapper() {
            this.eglContextOld = EGL10.EGL_NO_CONTEXT;
            // EGL14 exists only from API 17 (JELLY_BEAN_MR1), so on older devices eglContext stays
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.eglContext = EGL14.EGL_NO_CONTEXT;
            }
        }

        @Override
        public void setEglContextOld(javax.microedition.khronos.egl.EGLContext eglContextOld) {
            //do nothing
        }

        @Override
        public void setEglContext(EGLContext eglContext) {
            //do nothing
        }
    }



}
