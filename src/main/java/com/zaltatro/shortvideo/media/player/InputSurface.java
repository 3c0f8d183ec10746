package com.zaltatro.shortvideo.media.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/**
 * A decoder output target: an external (OES) texture with its SurfaceTexture and Surface.
 * setup() and release() run on the GL thread.
 */
public class InputSurface {
    private int mTextureId = -1;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private final float[] mTransform = new float[16];

    public void setup() {
        if (mSurface != null) {
            return;
        }
        mTextureId = OpenGlUtils.createOESTexture();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurface = new Surface(mSurfaceTexture);
        android.opengl.Matrix.setIdentityM(mTransform, 0);
    }

    public int getTextureId() {
        return mTextureId;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public Surface getSurface() {
        return mSurface;
    }

    /** Latches the newest frame into the texture; call on the GL thread. */
    public void updateTexImage() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTransform);
        }
    }

    public float[] getTransform() {
        return mTransform;
    }

    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mTextureId != -1) {
            OpenGlUtils.deleteTexture(mTextureId);
            mTextureId = -1;
        }
    }
}
