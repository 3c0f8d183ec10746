package com.zaltatro.shortvideo.media.filter.costar;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Scales a texture into a small framebuffer (the size given to initGLResource) and reads it back
 * as RGBA, for the duet preview.
 */
public class CostarTextureProcessRender {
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

    private int mWidth;
    private int mHeight;
    private int mProgram = 0;
    private int mPosition;
    private int mTexCoord;
    private int mTexture;
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;

    public void initGLResource(int width, int height) {
        mWidth = width;
        mHeight = height;
        mProgram = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mPosition = GLES20.glGetAttribLocation(mProgram, "position");
        mTexCoord = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        mTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
        mFrameBuffers = new int[1];
        mFrameBufferTextures = new int[1];
        OpenGlUtils.createFrameBuffer(width, height, mFrameBuffers, mFrameBufferTextures, 1);
    }

    public void destroyGLResource() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        if (mFrameBuffers != null) {
            OpenGlUtils.releaseFrameBuffer(1, mFrameBuffers, mFrameBufferTextures);
            mFrameBuffers = null;
            mFrameBufferTextures = null;
        }
    }

    /**
     * Draws textureId (with the given coordinates, or the full quad when null) into the small
     * framebuffer and reads its pixels into out (width * height * 4 bytes).
     */
    public void onDrawToTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, ByteBuffer out) {
        if (mProgram == 0 || mFrameBuffers == null || textureId == -1) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glUseProgram(mProgram);
        GLES20.glVertexAttribPointer(mPosition, 2, GLES20.GL_FLOAT, false, 0,
                vertexBuffer != null ? vertexBuffer : OpenGlUtils.VERTEXCOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mPosition);
        GLES20.glVertexAttribPointer(mTexCoord, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer != null ? textureBuffer : OpenGlUtils.TEXTURECOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mTexCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPosition);
        GLES20.glDisableVertexAttribArray(mTexCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        if (out != null && out.capacity() >= mWidth * mHeight * 4) {
            out.clear();
            GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, out);
            out.position(0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
