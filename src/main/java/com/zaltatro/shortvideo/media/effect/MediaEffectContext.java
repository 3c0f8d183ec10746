package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/**
 * GL objects shared by the filters of one filter group (on the group's GL thread): a scratch
 * framebuffer used to copy textures.
 */
public class MediaEffectContext {
    private static final String TAG = MediaEffectContext.class.getSimpleName();

    private final int[] mFrameBuffer = new int[1];
    private boolean mIsInit = false;

    /** Must run on the GL thread with the context current. */
    public void init() {
        if (!mIsInit) {
            OpenGlUtils.createFrameBuffer(mFrameBuffer, 1);
            mIsInit = true;
        }
    }

    public void destroy() {
        if (mIsInit) {
            OpenGlUtils.releaseFrameBuffer(mFrameBuffer, 1);
            mIsInit = false;
        }
    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Copies the width x height area at x, y of srcTexture into dstTexture (same place).
     */
    public void copyTexture(int srcTexture, int dstTexture, int x, int y, int width, int height) {
        if (!mIsInit || srcTexture == -1 || dstTexture == -1 || width <= 0 || height <= 0) {
            MediaEffectLog.e(TAG, "copyTexture param error init=" + mIsInit + " src=" + srcTexture + " dst=" + dstTexture);
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, srcTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dstTexture);
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, x, y, x, y, width, height);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        OpenGlUtils.checkGlError(TAG + " copyTexture");
    }
}
