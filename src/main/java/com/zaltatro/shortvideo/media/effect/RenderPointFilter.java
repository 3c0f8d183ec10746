/*
 * Draws the first detected face's landmark points as one-pixel red dots directly onto the frame's
 * own texture. init compiles the point shader and creates a framebuffer object. processData
 * attaches mediaData.mTextureId to that framebuffer as its color target, so the dots are written
 * into the input texture rather than a separate output. The point coordinates go into a float
 * array and a direct buffer that are allocated on the first frame and reused afterwards.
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
import java.nio.FloatBuffer;

public class RenderPointFilter extends BaseFilter {
	private final String TAG = ScreenFilter.class.getCanonicalName();

	public static final String VERTEX_SHADER = "" +
			"attribute vec4 aPosition;\n" +
			"void main() {\n" +
			"  gl_PointSize = 1.0;\n" +
			"  gl_Position = aPosition;\n" +
			"}";

	public static final String FRAGMENT_SHADER = "" +
			"precision mediump float;\n" +
			"void main() {\n" +
			"  gl_FragColor = vec4(1.0, 0.0, 0.0, 1.0);\n" +
			"}";

	private int mGLProgId;
	private int mGLAttribPosition;

	private float[] mFacePoints = null;
	/**
	 * One framebuffer name with no texture of its own; each frame's texture is attached to it at
	 * draw time.
	 */
	private int[] mFramebuffer = new int[1];

	private FloatBuffer mFacePointsBuffer = null;

	public RenderPointFilter() {
		super();
		mFilterType = 112;
	}

	@Override
	public void init(int width, int height, MediaEffectAPI mediaEffectAPI) {
		if(width <= 0 || height <= 0 || mediaEffectAPI == null) {
			return;
		}

		mTextureWidth = width;
		mTextureHeight = height;

		mMediaEffectAPI = mediaEffectAPI;

		mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "aPosition");

		OpenGlUtils.createFrameBuffer(mFramebuffer, 1);

		mIsInit = true;
	}

	@Override
	public void destroy() {
		GLES20.glDeleteProgram(mGLProgId);
		OpenGlUtils.releaseFrameBuffer(mFramebuffer, 1);

		mIsInit = false;
	}

	@Override
	public void processData(MediaData mediaData) {
		if (!mIsInit || mediaData == null) {
			MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
			return;
		}

		// With no faces nothing is drawn and the texture is left unchanged.
		if (!(mediaData.mCurrentFaceCount > 0 && mediaData.mFaceDetectResult != null
				&& mediaData.mFaceDetectResult.length >= 1)) {
			return;
		}

		// Only face 0 is drawn, even when several faces were detected.
		int index = 0;
		int pointLen = mediaData.mFaceDetectResult[index].facePoints.length;
		// Sized from the first frame's point count and kept; e.g. 5 points give 10 floats laid out
		// x0,y0,x1,y1,...
		if(mFacePoints == null) {
			mFacePoints = new float[pointLen * 2];
		}

		for(int i = 0; i < pointLen; ++i) {
			mFacePoints[i * 2] = mediaData.mFaceDetectResult[index].facePoints[i].x;
			mFacePoints[i * 2 + 1] = mediaData.mFaceDetectResult[index].facePoints[i].y ;
		}

		// A direct native-order buffer is used because GL reads vertex data from client memory;
		// each float is 4 bytes.
		if(mFacePointsBuffer == null) {
			mFacePointsBuffer = ByteBuffer.allocateDirect(mFacePoints.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		mFacePointsBuffer.clear();
		// Position goes back to 0 after put so GL reads from the first coordinate.
		mFacePointsBuffer.put(mFacePoints).position(0);

		OpenGlUtils.checkGlError(TAG + " processData begin");

		GLES20.glUseProgram(mGLProgId);

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);

		// The input texture becomes the render target, so drawing modifies it in place.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, mediaData.mTextureId, 0);

		GLES20.glViewport(0, 0, mTextureWidth, mTextureHeight);

		// The x,y pairs are used as clip-space positions as given, with z and w defaulting to 0
		// and 1, so only points inside -1..1 are visible.
		GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false,
				0, mFacePointsBuffer);

		GLES20.glEnableVertexAttribArray(mGLAttribPosition);

		// The point count is half the float count, e.g. 10 floats give 5 points.
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mFacePoints.length / 2);

		GLES20.glDisableVertexAttribArray(mGLAttribPosition);

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		OpenGlUtils.checkGlError(TAG + " processData end");
	}
}
