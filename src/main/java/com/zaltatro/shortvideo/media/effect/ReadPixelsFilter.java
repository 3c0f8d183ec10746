/*
 * Draws an input texture into an offscreen framebuffer sized to the surface, swapping red and blue
 * in the shader, then reads the pixels back into the caller's RGBA byte array. updateParam
 * receives the surface size and rebuilds the readback buffer and the single framebuffer when that
 * size changes. init compiles the program and looks up its locations. processData needs both to
 * have run, because it only draws once a param has been set. destroy releases the program and
 * framebuffer and zeroes the stored size, so the next updateParam allocates again.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ReadPixelsFilter extends BaseFilter {

	private final String TAG = ReadPixelsFilter.class.getCanonicalName();

	public static final String VERTEX_SHADER = "" +
			"attribute vec4 position;\n" +
			"attribute vec4 inputTextureCoordinate;\n" +
			"varying vec2 textureCoordinate;\n" +
			"void main()\n" +
			"{\n" +
			"    gl_Position = position;\n" +
			"    textureCoordinate = inputTextureCoordinate.xy;\n" +
			"}";
	/**
	 * The shader blends rgba and bgra by isRBRevert: 0.0 passes the color through and 1.0 swaps
	 * red and blue, e.g. (1,0,0,1) becomes (0,0,1,1).
	 */
	public static final String FRAGMENT_SHADER = "" +
			"varying highp vec2 textureCoordinate;\n" +
			"uniform sampler2D inputImageTexture;\n" +
			"uniform lowp float isRBRevert;\n" +
			"void main()\n" +
			"{\n" +
			"     highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
			"     gl_FragColor = (1.0 - isRBRevert) * color.rgba + isRBRevert * color.bgra;\n" +
			"}";

	/** OpenGL编程ID */
	private int mGLProgId;

	/**
	 * Heap buffer for one frame read back with glReadPixels, at 4 bytes per pixel; it stays null
	 * until updateParam sees a new surface size.
	 */
	private ByteBuffer mByteBuffer = null; // 不需要释放

	private int mGLAttribPosition;
	private int mGLUniformTexture;
	private int mGLAttribTextureCoordinate;
	private int mhIsRBRevert;

	/**
	 * Last surface size applied; starting at 0 makes the first updateParam with a nonzero size
	 * allocate the resources.
	 */
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;

	public ReadPixelsFilter() {
		super();
		mFilterType = 103;
		mBaseParam = new ReadPixelsParam();
	}

	@Override
	public void updateParam(BaseParam baseParam) {
		// A null param is ignored and leaves mParamIsSet as it was.
		if(baseParam != null) {
			((ReadPixelsParam)mBaseParam).copyValueFrom((ReadPixelsParam)baseParam);

			// Buffer and framebuffer are rebuilt only when the size differs, so repeated updates
			// with the same size allocate nothing.
			if(mSurfaceWidth != ((ReadPixelsParam)mBaseParam).mSurfaceWidth
					|| mSurfaceHeight != ((ReadPixelsParam)mBaseParam).mSurfaceHeight) {
				mSurfaceWidth = ((ReadPixelsParam)mBaseParam).mSurfaceWidth;
				mSurfaceHeight = ((ReadPixelsParam)mBaseParam).mSurfaceHeight;

				// For a 720x1280 surface this is 720*1280*4 = 3,686,400 bytes, computed in int
				// arithmetic.
				mByteBuffer = ByteBuffer.allocate(mSurfaceWidth * mSurfaceHeight * 4)
						.order(ByteOrder.nativeOrder());

				// The old framebuffer is freed and the fields nulled first, so the null check
				// below passes and a new one is created at the new size.
				if(mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
					OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
					mFBOLen = 0;
					mFramebuffers = null;
					mFramebufferTextures = null;
				}

				if(mFramebuffers == null && mFramebufferTextures == null) {
					mFBOLen = 1;
					mFramebuffers = new int[mFBOLen];
					mFramebufferTextures = new int[mFBOLen];
					OpenGlUtils.createFrameBuffer(mSurfaceWidth, mSurfaceHeight,
							mFramebuffers, mFramebufferTextures, mFBOLen);
				}
			}
			// Set even when the size did not change, which enables drawing in processData.
			mParamIsSet = true;
		}
	}

	@Override
	public void init(int width, int height, MediaEffectAPI mediaEffectAPI) {
		// Invalid arguments leave mIsInit false, so processData logs an error and returns.
		if(width <= 0 || height <= 0 || mediaEffectAPI == null) {
			return;
		}

		mTextureWidth = width;
		mTextureHeight = height;
		mMediaEffectAPI = mediaEffectAPI;

		mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);

		mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
		mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
		mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
		mhIsRBRevert = GLES20.glGetUniformLocation(mGLProgId, "isRBRevert");

		mIsInit = true;
	}

	@Override
	public void destroy() {
		GLES20.glDeleteProgram(mGLProgId);

		if(mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
			OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
			mFBOLen = 0;
			mFramebuffers = null;
			mFramebufferTextures = null;
		}

		mSurfaceWidth = 0;
		mSurfaceHeight = 0;
		mParamIsSet = false;

		mIsInit = false;
	}

	@Override
	public void processData(MediaData mediaData) {
		// A texture id of -1 counts as no input, and the output array must already exist because
		// this filter only fills it.
		if(!mIsInit || mediaData == null || -1 == mediaData.mTextureId || mediaData.mOutputRgbaArray == null) {
			MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit);
			return;
		}

		if(mParamIsSet) {
			OpenGlUtils.checkGlError(TAG + " processData begin");

			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
			// The viewport matches the framebuffer size, so the readback below covers the whole
			// drawn image.
			GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

			GLES20.glUseProgram(mGLProgId);

			GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false,
					0, OpenGlUtils.VERTEXCOORD_BUFFER);
			GLES20.glEnableVertexAttribArray(mGLAttribPosition);

			GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false,
					0, OpenGlUtils.TEXTURECOORD_BUFFER_UPDOWN);
			GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mediaData.mTextureId);
			GLES20.glUniform1i(mGLUniformTexture, 0);

			// The swap is always on here, so the bytes read back are in bgra order relative to the
			// source texture.
			GLES20.glUniform1f(mhIsRBRevert, 1.0f);

			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

			GLES20.glDisableVertexAttribArray(mGLAttribPosition);
			GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

			// clear resets position to 0 and limit to capacity, so the readback fills the buffer
			// from its start.
			mByteBuffer.clear();
			mByteBuffer.position(0);

			// Reads from the framebuffer still bound above, before it is unbound.
			GLES20.glReadPixels(0, 0, mSurfaceWidth, mSurfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);
			// Copies exactly mOutputRgbaArray.length bytes; ByteBuffer.get throws
			// BufferUnderflowException if the array is longer than width*height*4.
			mByteBuffer.get(mediaData.mOutputRgbaArray);

			// Restores the default framebuffer so later drawing does not land in this filter's
			// target.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

			OpenGlUtils.checkGlError(TAG + " processData end");
		}
	}
}
