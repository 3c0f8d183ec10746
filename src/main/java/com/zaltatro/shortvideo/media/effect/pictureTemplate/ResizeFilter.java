package com.zaltatro.shortvideo.media.effect.pictureTemplate;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;

import java.nio.FloatBuffer;

/**
 * Draws a picture texture into a surface-sized texture, scaled to fit with its aspect ratio kept
 * and centred on black.
 */
public class ResizeFilter {
    private static final String TAG = ResizeFilter.class.getSimpleName();

    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int mGLProgId;
    private int mGLAttribPosition;
    private int mGLUniformTexture;
    private int mGLAttribTextureCoordinate;
    private int[] mFramebuffers = null;
    private int[] mFramebufferTextures = null;
    private final float[] mVertexCoord = OpenGlUtils.VERTEX_COORD.clone();
    private final FloatBuffer mVertexCoordBuffer = OpenGlUtils.createFloatBuffer(OpenGlUtils.VERTEX_COORD);
    private boolean mIsInit = false;

    public void init(int surfaceWidth, int surfaceHeight) {
        if (surfaceWidth <= 0 || surfaceHeight <= 0) {
            MediaEffectLog.e(TAG, "init size error " + surfaceWidth + "x" + surfaceHeight);
            return;
        }
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
        mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mFramebuffers = new int[1];
        mFramebufferTextures = new int[1];
        OpenGlUtils.createFrameBuffer(mSurfaceWidth, mSurfaceHeight, mFramebuffers, mFramebufferTextures, 1);
        mIsInit = true;
    }

    public void destroy() {
        if (mIsInit) {
            GLES20.glDeleteProgram(mGLProgId);
            OpenGlUtils.releaseFrameBuffer(1, mFramebuffers, mFramebufferTextures);
        }
        mFramebuffers = null;
        mFramebufferTextures = null;
        mIsInit = false;
    }

    /**
     * @return the texture holding the fitted picture, or the input texture when not initialised
     */
    public int resizeRender(int textureId, int pictureWidth, int pictureHeight) {
        if (!mIsInit || textureId == -1 || pictureWidth <= 0 || pictureHeight <= 0) {
            return textureId;
        }
        float surfaceRatio = (float) mSurfaceWidth / mSurfaceHeight;
        float pictureRatio = (float) pictureWidth / pictureHeight;
        float sx = 1.0f;
        float sy = 1.0f;
        if (pictureRatio > surfaceRatio) {
            sy = surfaceRatio / pictureRatio;
        } else {
            sx = pictureRatio / surfaceRatio;
        }
        for (int i = 0; i < mVertexCoord.length; i += 2) {
            mVertexCoord[i] = OpenGlUtils.VERTEX_COORD[i] * sx;
            mVertexCoord[i + 1] = OpenGlUtils.VERTEX_COORD[i + 1] * sy;
        }
        OpenGlUtils.updateFloatBuffer(mVertexCoordBuffer, mVertexCoord);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mGLProgId);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexCoordBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.TEXTURECOORD_BUFFER_UPDOWN);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mGLUniformTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        OpenGlUtils.checkGlError(TAG + " resizeRender");
        return mFramebufferTextures[0];
    }
}
