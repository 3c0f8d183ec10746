/*
 * Draws a set of 2-D points as 8-pixel red squares into a texture through an offscreen
 * framebuffer, using a small shader pair that takes its color from a constant attribute. The calls
 * have an order. init compiles the program, initCameraFrameBuffer creates the framebuffer and
 * records its size, setPoint fills the vertex buffer, and onDrawToTexture then attaches the given
 * texture and draws into it. Every call must run on the thread that owns the GL context.
 */
package com.zaltatro.shortvideo.media.record.utils;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PointsRender {

	/**
	 * Each point is an x,y pair. The vertex shader copies it to gl_Position unchanged, with the
	 * missing z and w defaulting to 0 and 1, so the values are normalized device coordinates.
	 */
	static final int COORDS_PER_VERTEX = 2;

	protected int mGLProgId;
	protected boolean mIsInitialized;
	
	protected int[] mFrameBuffers = null;
    private int mFrameWidth = -1, mFrameHeight = -1;
	
	private int mLength;
	private static final String mVertexShader = "attribute vec4 a_Position;"
			+ "attribute vec4 a_Color;"
			+ "varying vec4 v_Color;"
			+ "void main() {"
			+ "    v_Color = a_Color;"
			+ "    gl_Position = a_Position;"
			+ "    gl_PointSize = 8.0;" 
			+ "}";

	private static final String mFragmentShader = "precision mediump float;"
			+ "varying vec4 v_Color;"
			+ "void main() {"
			+ "    gl_FragColor = v_Color;" 
			+ "}";

	private FloatBuffer vertexBuffer;
	private float mColor[] = { 1.0f, 0.0f, 0.0f, 1.0f };

	private int mAPosition;
	private int mAColor;

	/**
	 * The byte distance between consecutive points: two 4-byte floats, 8 bytes in total.
	 */
	private final int vertexStride = COORDS_PER_VERTEX * 4;

	private static final String TAG = PointsRender.class.getSimpleName();

	public PointsRender() {
	}

	public void init() {
		onInit();
		mIsInitialized = true;
	}

	protected void onInit() {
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
	 * Returns the texture id it drew into, or -1 without drawing when no framebuffer exists or
	 * init has not run. With a textureId of -1 the framebuffer keeps its current attachment and is
	 * drawn into as is.
	 */
	public int onDrawToTexture(int textureId) {		
		if (mFrameBuffers == null)
			return -1;

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        if(textureId != -1)
        {
        	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);  
        	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
            
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);            
        }
        
        GLES20.glViewport(0, 0, mFrameWidth, mFrameHeight);
        GLES20.glUseProgram(mGLProgId);
        if (!mIsInitialized) {
            return -1;
        }

		vertexBuffer.position(0);
		GLES20.glEnableVertexAttribArray(mAPosition);
		GLES20.glVertexAttribPointer(mAPosition, COORDS_PER_VERTEX,
				GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

		// With the color array disabled, the shader reads the constant set by glVertexAttrib4f, so
		// every point gets mColor.
		GLES20.glDisableVertexAttribArray(mAColor);
		GLES20.glVertexAttrib4f(mAColor, mColor[0], mColor[1], mColor[2],
				mColor[3]);

		// setPoint must have run before the first draw, because vertexBuffer is created there and
		// mLength comes from it.
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mLength);

		GLES20.glDisableVertexAttribArray(mAPosition);
		GLES20.glDisableVertexAttribArray(mAColor);
		
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // unbind framebuffer        
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		return textureId;
	}

	public void setPoint(float[] point) {
		// Six floats give 3 points, and an odd trailing value is ignored. The buffer is reused
		// while it is large enough, so 6 floats after 10 reuse the 10-float buffer.
		mLength = point.length / 2;
		if (vertexBuffer == null || vertexBuffer.capacity() < point.length) {
			ByteBuffer bb = ByteBuffer.allocateDirect(point.length * 4);
			bb.order(ByteOrder.nativeOrder());
			vertexBuffer = bb.asFloatBuffer();
		}
		vertexBuffer.position(0);
		vertexBuffer.put(point);
	}
	
    /**
     * A size change deletes the framebuffer object and creates a new one, while the same size
     * keeps it. Only the framebuffer name is generated here; the storage comes from the texture
     * attached at draw time.
     */
    public void initCameraFrameBuffer(int width, int height) {
        if (mFrameBuffers != null && (mFrameWidth != width || mFrameHeight != height)) {
            destroyFramebuffers();
        }

        if (mFrameBuffers == null) {
            mFrameWidth = width;
            mFrameHeight = height;
            mFrameBuffers = new int[1];

            GLES20.glGenFramebuffers(1, mFrameBuffers, 0); // FBO
        }
    }

    public void destroyFramebuffers() {
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
        // Reset to -1 so that the next initCameraFrameBuffer always records the new size.
        mFrameWidth = -1;
        mFrameHeight = -1;
    }
}
