package com.zaltatro.shortvideo.media.player;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.EditFilterGroupManager;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.gles.EglCore;
import com.zaltatro.shortvideo.media.record.gles.WindowSurface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * GL side of the edit player, on its own thread: owns the EGL context (shared with the picture
 * loader), the decoders' input surfaces (external textures), the effect chain
 * (EditFilterGroupManager) and the window surface of the output view. Decoded frames and pictures
 * are drawn through the effects to the output synchronously (the caller waits).
 */
public class EditPlayerGLManager {
    private static final String TAG = EditPlayerGLManager.class.getSimpleName();
    private static final int MAX_INPUT_SURFACES = 4;
    private static final long RENDER_WAIT_MS = 500;

    /** A decoder output target: external texture, its SurfaceTexture and Surface. */
    public static class SurfaceWrapper {
        public int mSurfaceIndex;
        public int mTextureId;
        public SurfaceTexture mSurfaceTexture;
        public Surface mSurface;
        boolean mInUse;
        final float[] mTransform = new float[16];
    }

    private final HandlerThread mThread;
    private final Handler mHandler;
    private final String mLyricFilePath;
    private EglCore mEglCore;
    private WindowSurface mWindowSurface;
    private EditFilterGroupManager mFilterManager;
    private final List<SurfaceWrapper> mSurfaces = new ArrayList<>();
    private final List<Runnable> mPendingEffects = new ArrayList<>();
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int mTextureWidth;
    private int mTextureHeight;
    private volatile boolean mReleased = false;
    private volatile long mLastRenderPtsMs = 0;

    public EditPlayerGLManager(String lyricFilePath) {
        mLyricFilePath = lyricFilePath;
        mThread = new HandlerThread("EditPlayerGL");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        runSync(new Runnable() {
            @Override
            public void run() {
                mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
            }
        });
    }

    /** Runs r on the GL thread and waits for it. */
    private boolean runSync(final Runnable r) {
        if (mReleased) {
            return false;
        }
        if (Thread.currentThread() == mThread) {
            r.run();
            return true;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] failed = new boolean[1];
        boolean posted = mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    SVLog.e(TAG, "GL task failed: " + e);
                    failed[0] = true;
                } finally {
                    latch.countDown();
                }
            }
        });
        if (!posted) {
            return false;
        }
        try {
            return latch.await(RENDER_WAIT_MS, TimeUnit.MILLISECONDS) && !failed[0];
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** The context other GL threads share textures with. */
    public EGLContext getEglContext() {
        return mEglCore == null ? null : mEglCore.getEGLContext();
    }

    /** Sets (or, with null, removes) the output surface of the given size. */
    public void setOutputSurface(final SurfaceTexture surfaceTexture, final int width, final int height) {
        runSync(new Runnable() {
            @Override
            public void run() {
                if (mWindowSurface != null) {
                    mWindowSurface.release();
                    mWindowSurface = null;
                }
                if (surfaceTexture == null || mEglCore == null) {
                    return;
                }
                mWindowSurface = new WindowSurface(mEglCore, surfaceTexture);
                mWindowSurface.makeCurrent();
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                if (mFilterManager != null) {
                    mFilterManager.setSurfaceSize(width, height);
                }
            }
        });
    }

    public void setSurfaceSize(final int width, final int height) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                if (mFilterManager != null) {
                    mFilterManager.setSurfaceSize(width, height);
                }
            }
        });
    }

    /** Runs an effect change on the GL thread once the effect chain exists. */
    public void postEffect(final Runnable effect) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFilterManager != null) {
                    effect.run();
                } else {
                    mPendingEffects.add(effect);
                }
            }
        });
    }

    /** Runs query on the GL thread with the effect chain and waits for it. */
    public boolean runEffectSync(Runnable query) {
        return runSync(query);
    }

    public EditFilterGroupManager getFilterManager() {
        return mFilterManager;
    }

    /** A free input surface for a video decoder (created on the GL thread). */
    public SurfaceWrapper getInputSurface() {
        final SurfaceWrapper[] result = new SurfaceWrapper[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                for (SurfaceWrapper wrapper : mSurfaces) {
                    if (!wrapper.mInUse) {
                        wrapper.mInUse = true;
                        result[0] = wrapper;
                        return;
                    }
                }
                if (mSurfaces.size() >= MAX_INPUT_SURFACES) {
                    SVLog.e(TAG, "no free input surface");
                    return;
                }
                ensureCurrent();
                SurfaceWrapper wrapper = new SurfaceWrapper();
                wrapper.mSurfaceIndex = mSurfaces.size();
                wrapper.mTextureId = OpenGlUtils.createOESTexture();
                wrapper.mSurfaceTexture = new SurfaceTexture(wrapper.mTextureId);
                wrapper.mSurface = new Surface(wrapper.mSurfaceTexture);
                wrapper.mInUse = true;
                Matrix.setIdentityM(wrapper.mTransform, 0);
                mSurfaces.add(wrapper);
                result[0] = wrapper;
            }
        });
        return result[0];
    }

    public void returnSurface(final int surfaceIndex) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (surfaceIndex >= 0 && surfaceIndex < mSurfaces.size()) {
                    mSurfaces.get(surfaceIndex).mInUse = false;
                }
            }
        });
    }

    private void ensureCurrent() {
        if (mWindowSurface != null) {
            mWindowSurface.makeCurrent();
        }
    }

    private void ensureFilters(int textureWidth, int textureHeight) {
        if (mFilterManager == null) {
            mFilterManager = new EditFilterGroupManager(mLyricFilePath);
            mFilterManager.init(mEglCore.getEGLContext(), textureWidth, textureHeight,
                    mSurfaceWidth > 0 ? mSurfaceWidth : textureWidth, mSurfaceHeight > 0 ? mSurfaceHeight : textureHeight);
            mTextureWidth = textureWidth;
            mTextureHeight = textureHeight;
            for (Runnable effect : mPendingEffects) {
                effect.run();
            }
            mPendingEffects.clear();
        } else if (textureWidth != mTextureWidth || textureHeight != mTextureHeight) {
            mTextureWidth = textureWidth;
            mTextureHeight = textureHeight;
            mFilterManager.setTextureSize(textureWidth, textureHeight);
        }
    }

    private void draw(MediaData data) {
        if (mWindowSurface == null) {
            return;
        }
        mWindowSurface.makeCurrent();
        ensureFilters(data.mWidth, data.mHeight);
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mFilterManager.processData(data);
        mWindowSurface.swapBuffers();
    }

    /** Draws the frame the decoder just released to input surface surfaceIndex. */
    public void renderFrame(final FrameInfo frameInfo, final int surfaceIndex) {
        runSync(new Runnable() {
            @Override
            public void run() {
                if (surfaceIndex < 0 || surfaceIndex >= mSurfaces.size() || mWindowSurface == null) {
                    return;
                }
                mWindowSurface.makeCurrent();
                SurfaceWrapper wrapper = mSurfaces.get(surfaceIndex);
                wrapper.mSurfaceTexture.updateTexImage();
                wrapper.mSurfaceTexture.getTransformMatrix(wrapper.mTransform);
                MediaData data = new MediaData();
                data.mIsOESTexture = true;
                data.mTextureId = wrapper.mTextureId;
                System.arraycopy(wrapper.mTransform, 0, data.mTransform, 0, 16);
                data.mWidth = frameInfo.width;
                data.mHeight = frameInfo.height;
                data.mTimestampMs = frameInfo.unityPtsUs / 1000;
                data.mSourceIndex = frameInfo.sourceIndex;
                mLastRenderPtsMs = data.mTimestampMs;
                draw(data);
            }
        });
    }

    /** Draws a picture (2D texture in frameInfo.texId). */
    public void renderPicture(final FrameInfo frameInfo) {
        runSync(new Runnable() {
            @Override
            public void run() {
                MediaData data = new MediaData();
                data.mIsOESTexture = false;
                data.mTextureId = frameInfo.texId;
                Matrix.setIdentityM(data.mTransform, 0);
                data.mWidth = frameInfo.width;
                data.mHeight = frameInfo.height;
                data.mRotateAngle = frameInfo.rotateAngle;
                data.mTimestampMs = frameInfo.unityPtsUs / 1000;
                data.mSourceIndex = frameInfo.sourceIndex;
                mLastRenderPtsMs = data.mTimestampMs;
                draw(data);
            }
        });
    }

    public long getLastRenderPtsMs() {
        return mLastRenderPtsMs;
    }

    public void release() {
        runSync(new Runnable() {
            @Override
            public void run() {
                ensureCurrent();
                if (mFilterManager != null) {
                    mFilterManager.destroy();
                    mFilterManager = null;
                }
                for (SurfaceWrapper wrapper : mSurfaces) {
                    wrapper.mSurface.release();
                    wrapper.mSurfaceTexture.release();
                    OpenGlUtils.deleteTexture(wrapper.mTextureId);
                }
                mSurfaces.clear();
                if (mWindowSurface != null) {
                    mWindowSurface.release();
                    mWindowSurface = null;
                }
                if (mEglCore != null) {
                    mEglCore.release();
                    mEglCore = null;
                }
            }
        });
        mReleased = true;
        mThread.quitSafely();
    }
}
