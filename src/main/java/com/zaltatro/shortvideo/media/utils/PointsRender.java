/*
 * Draws a set of 2D points as 8-pixel dots of one color onto a caller's texture, using an
 * offscreen framebuffer and OpenGL ES 2.0. On a thread with a current GL context, call init to
 * build the program, initCameraFrameBuffer to create the framebuffer and set the viewport size,
 * and setPoint to load coordinates. Then call onDrawToTexture for each frame. destroy releases
 * only the program, so destroyFramebuffers must be called as well to free the framebuffer.
 */
package com.zaltatro.shortvideo.media.utils;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PointsRender {
    private static final String TAG = PointsRender.class.getSimpleName();

    protected int mGLProgId;
    protected boolean mIsInitialized;
    protected int[] mFrameBuffers = null;
    /**
     * A value of -1 means no framebuffer exists, and these sizes also set the viewport used when
     * drawing.
     */
    private int mFrameWidth = -1, mFrameHeight = -1;

    private FloatBuffer vertexBuffer;

    private int mAPosition;
    private int mAColor;

    /**
     * RGBA order: opaque red.
     */
    private float[] mColor = {1f, 0f, 0f, 1f};

    static final int COORDS_PER_VERTEX = 2;
    /**
     * Two floats of 4 bytes each give a stride of 8 bytes between points.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per float
    /**
     * The number of points, which is half the number of floats passed to setPoint.
     */
    private int mLength;

    /**
     * Positions pass through unchanged, so points must already be in clip space (-1 to 1). Each
     * point is drawn 8 pixels wide.
     */
    private static final String mVertexShader =
            "attribute vec4 a_Position;" +
            "attribute vec4 a_Color;" +
            "varying vec4 v_Color;" +

            "void main() {" +
                "    v_Color = a_Color;" +
                "    gl_Position = a_Position;" +
                "    gl_PointSize = 8.0;" +
           "}";

    /**
     * Outputs the color from the vertex stage, which here is the same constant value for every
     * point.
     */
    private static final String mFragmentShader =
            "precision mediump float;" +
            "varying vec4 v_Color;" +
            "void main() {" +
                "    gl_FragColor = v_Color;" +
            "}";

    public void init() {
        onInit();
        mIsInitialized = true;
    }

    protected void onInit() {
        // Needs a current GL context on the calling thread.
        mGLProgId = OpenGLUtils.loadProgram(mVertexShader, mFragmentShader);
        mAPosition = GLES20.glGetAttribLocation(mGLProgId, "a_Position");
        mAColor = GLES20.glGetAttribLocation(mGLProgId, "a_Color");
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public final void destroy() {
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
    }

    /**
     * Returns textureId, or -1 if there is no framebuffer or init has not run. There is no clear
     * call, so the points are drawn on top of the texture's existing content.
     */
    public int onDrawToTexture(final int textureId) {
        if (mFrameBuffers == null) {
            return -1;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // The texture becomes the framebuffer's color target, so drawing writes straight into
            // it.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }

        GLES20.glViewport(0, 0, mFrameWidth, mFrameHeight);
        GLES20.glUseProgram(mGLProgId);
        if (!mIsInitialized) {
            return -1;
        }

        // The buffer is rewound so that GL reads from the first coordinate.
        vertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(mAPosition);
        GLES20.glVertexAttribPointer(mAPosition, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

        // With the color array disabled, GL uses the constant value set next for every vertex.
        GLES20.glDisableVertexAttribArray(mAColor);
        GLES20.glVertexAttrib4f(mAColor, mColor[0], mColor[1], mColor[2], mColor[3]);

        // Draws mLength points starting at the first vertex.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mLength);

        GLES20.glDisableVertexAttribArray(mAPosition);
        GLES20.glDisableVertexAttribArray(mAColor);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // Binding framebuffer 0 sends later drawing back to the default target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return textureId;
    }

    public void setPoint(float pts[]) {
        // The array holds x,y pairs: 6 floats give 3 points.
        mLength = pts.length / 2;
        if (vertexBuffer == null) {
            // The buffer is sized once from the first array (4 bytes per float), so later arrays
            // must be no longer than that one.
            ByteBuffer bb = ByteBuffer.allocateDirect(pts.length * 4);
            bb.order(ByteOrder.nativeOrder());
            vertexBuffer = bb.asFloatBuffer();
        }
        vertexBuffer.position(0);
        vertexBuffer.put(pts);
    }

    public void initCameraFrameBuffer(final int width, final int height) {
        // A size change deletes the old framebuffer so that a new one is made with the new size.
        if (mFrameBuffers != null && ((mFrameWidth != width) || (mFrameHeight != height))) {
            destroyFramebuffers();
        }

        if (mFrameBuffers == null) {
            mFrameWidth = width;
            mFrameHeight = height;
            mFrameBuffers = new int[1];
            // This only creates a framebuffer name. The texture is attached each time
            // onDrawToTexture runs.
            GLES20.glGenFramebuffers(1, mFrameBuffers, 0);
        }
    }

    public void destroyFramebuffers() {
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
        // Resetting the sizes to -1 matches the "no framebuffer" state checked in
        // initCameraFrameBuffer.
        mFrameWidth = -1;
        mFrameHeight = -1;
    }

}
