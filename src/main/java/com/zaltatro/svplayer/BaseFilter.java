/*
 * Draws one textured quad with OpenGL ES 2.0 as a base render pass. init() records the output
 * size, compiles the shader pair into a program and looks up its attribute and uniform locations.
 * draw() or drawSquare() then feeds four vertices as a triangle strip, sampling a texture on unit
 * 0 through the uSTMatrix texture transform. Passing isExtTexture rewrites the fragment shader for
 * samplerExternalOES and switches the bind target to GL_TEXTURE_EXTERNAL_OES. All GL calls need a
 * current context on the calling thread, and init() must run before drawing.
 */
package com.zaltatro.svplayer;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zaltatro.svplayer.log.PlayerLog;
import com.zaltatro.svplayer.media.gles.OpenGlUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class BaseFilter {
	/**
	 * The vertex stage passes positions through unchanged and multiplies each texture coordinate
	 * by uSTMatrix, keeping only xy.
	 */
	public String VERTEX_SHADER_BASE = "uniform mat4 uSTMatrix;\n"
			+ "attribute vec4 aPosition; \n"
			+ "attribute vec4 aTextureCoord; \n"
			+ "varying vec2 vTextureCoord; \n"
			+ "void main() \n"
			+ "{ \n"
		    + "\tgl_Position = aPosition; \n"
			+ "\tvTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
			+ "}";

	public String FRAGMENT_SHADER_BASE = "precision lowp float; \n"
			+ "varying mediump vec2 vTextureCoord; \n"
			+ "uniform sampler2D sTexture; \n"
			+ "void main() \n"
			+ "{ \n"
			+ "\tgl_FragColor = texture2D(sTexture, vTextureCoord); \n"
			+ "}";

	protected int mhProgram;
	protected int mhVertexCoord;
	protected int mhTextureCoord;
	protected int mhTexture;
	protected int mhSTMatrixHandle;

	protected int mOutputWidth;
	protected int mOutputHeight;
	protected int mTextureTarget;
	/**
	 * Not set in this class; getFilterType() returns whatever a subclass assigns.
	 */
	protected GPUFILTER_TYPE mFilterType;
	/**
	 * One-int buffer that receives the framebuffer binding in storeOldFBO().
	 */
	protected IntBuffer mOldFramebuffer;

	private final String TAG = "BaseFilter";
	protected boolean mIsInit = false;

	public enum GPUFILTER_TYPE {
		OF_BEAUTYFACE_FILTER(0), OF_COLORTABLE_FILTER(1), MAPPIONGS_FILTER(2);

		private int _value;

		private GPUFILTER_TYPE(int value) {
			_value = value;
		}

		public int value() {
			return _value;
		}
	}

	public GPUFILTER_TYPE getFilterType() {
		return mFilterType;
	}

	public BaseFilter() {
		mOldFramebuffer = IntBuffer.allocate(1);
	}

	/**
	 * The names looked up must match the shader sources; a name that is absent gives location -1.
	 */
	protected void initHandle() {
		mhSTMatrixHandle = GLES20.glGetUniformLocation(mhProgram, "uSTMatrix");
		mhVertexCoord = GLES20.glGetAttribLocation(mhProgram, "aPosition");
		mhTextureCoord = GLES20.glGetAttribLocation(mhProgram, "aTextureCoord");
		mhTexture = GLES20.glGetUniformLocation(mhProgram, "sTexture");

	}

	public void init(int outputWidth, int outputHeight, boolean isExtTexture) {
		this.mOutputWidth = outputWidth;
		this.mOutputHeight = outputHeight;
		mTextureTarget = GLES20.GL_TEXTURE_2D;
		mIsInit = true;
		// destroy() nulls the buffer, so a repeated init() allocates it again.
		if (null == mOldFramebuffer) {
			mOldFramebuffer = IntBuffer.allocate(1);
		}

		// The extension directive is prepended because it has to come before the rest of the
		// shader source, and the sampler type is swapped to match.
		if (isExtTexture) {
			FRAGMENT_SHADER_BASE = "#extension GL_OES_EGL_image_external : require\n"
					+ FRAGMENT_SHADER_BASE.replace(
							"uniform sampler2D sTexture;",
							"uniform samplerExternalOES sTexture;");
			mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
		}

		mhProgram = OpenGlUtils.createProgram(VERTEX_SHADER_BASE,
				FRAGMENT_SHADER_BASE);
		initHandle();

		PlayerLog.i(TAG, "init outputWidth=" + outputWidth + " outputHeight="
				+ outputHeight + " isExtTexture" + isExtTexture);
	}

	/**
	 * Subclasses save the current framebuffer binding before drawing into their own, then restore
	 * it with recoverOldFBO(). destroy() nulls the buffer, so neither may run until init() again.
	 */
	protected void storeOldFBO() {
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mOldFramebuffer);
	}

	protected void recoverOldFBO() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
				mOldFramebuffer.get(0));
	}

	/**
	 * Each vertex has 2 floats in both buffers, read from their current positions; the matrix is
	 * 16 floats passed untransposed, so in column-major order.
	 */
	protected void drawSquare(int texture, FloatBuffer vertexCoord,FloatBuffer textureCoord,
			float[] textureCoordMatrix) {

		GLES20.glUseProgram(mhProgram);

		GLES20.glVertexAttribPointer(mhVertexCoord, 2, GLES20.GL_FLOAT, false,
				0, vertexCoord);
		GLES20.glEnableVertexAttribArray(mhVertexCoord);
		GLES20.glVertexAttribPointer(mhTextureCoord, 2, GLES20.GL_FLOAT, false,
				0, textureCoord);
		GLES20.glEnableVertexAttribArray(mhTextureCoord);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(mTextureTarget, texture);
		GLES20.glUniform1i(mhTexture, 0);
		GLES20.glUniformMatrix4fv(mhSTMatrixHandle, 1, false,
				textureCoordMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glDisableVertexAttribArray(mhVertexCoord);
		GLES20.glDisableVertexAttribArray(mhTextureCoord);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

	}

	public boolean getIsInit() {
		return mIsInit;
	}

	public void destroy() {
		GLES20.glDeleteProgram(mhProgram);

		if (null != mOldFramebuffer) {
			mOldFramebuffer.clear();
			mOldFramebuffer = null;
		}
		mIsInit = false;
		PlayerLog.i(TAG, "destroy");
	}

	/**
	 * Passes the RenderParam fields straight to drawSquare().
	 */
	public void draw(RenderParam renderParam) {
		drawSquare(renderParam.texture, renderParam.vertexCoordBuffer, renderParam.textureCoordBuffer, renderParam.textureCoordMatrix);
	}

}
