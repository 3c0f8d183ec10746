package com.zaltatro.shortvideo.media.filter.costar;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.zaltatro.shortvideo.media.filter.ImageInputRender;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Duet preview: shows the small RGBA frames the recorder hands over (CostarDataCallback) in a
 * second GLSurfaceView.
 */
public class CostarRender implements CostarDataCallback, GLSurfaceView.Renderer {

    private final GLSurfaceView mView;
    private final ImageInputRender mScreenRender = new ImageInputRender();
    private final Object mLock = new Object();
    private ByteBuffer mFrame;
    private int mFrameWidth;
    private int mFrameHeight;
    private boolean mFrameDirty = false;
    private int mTexture = -1;
    private int mTextureWidth;
    private int mTextureHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    public CostarRender(Context context, GLSurfaceView view) {
        mView = view;
        mView.setEGLContextClientVersion(2);
        mView.setRenderer(this);
        mView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onCostarData(ByteBuffer rgba, int width, int height) {
        if (rgba == null || width <= 0 || height <= 0) {
            return;
        }
        synchronized (mLock) {
            if (mFrame == null || mFrame.capacity() < width * height * 4) {
                mFrame = ByteBuffer.allocateDirect(width * height * 4);
            }
            mFrame.clear();
            ByteBuffer src = rgba.duplicate();
            src.position(0);
            src.limit(Math.min(src.capacity(), width * height * 4));
            mFrame.put(src);
            mFrame.flip();
            mFrameWidth = width;
            mFrameHeight = height;
            mFrameDirty = true;
        }
        mView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mTexture = -1;
        mScreenRender.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (mLock) {
            if (mFrameDirty && mFrame != null) {
                if (mTexture == -1 || mTextureWidth != mFrameWidth || mTextureHeight != mFrameHeight) {
                    OpenGlUtils.deleteTexture(mTexture);
                    mTexture = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mFrameWidth, mFrameHeight);
                    mTextureWidth = mFrameWidth;
                    mTextureHeight = mFrameHeight;
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mFrameWidth, mFrameHeight,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mFrame);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                mFrameDirty = false;
            }
        }
        mScreenRender.onDrawFrame(mTexture, mSurfaceWidth, mSurfaceHeight);
    }
}
