/*
 * Draws the frame's texture as a quad with alpha forced to 1, into whatever framebuffer is bound
 * when it is called. The viewport comes from the surface size in ScreenParam, set through
 * updateParam, and processData draws nothing until a param arrives. init compiles the program and
 * clears both input texture slots; destroy deletes the program.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class ScreenFilter extends BaseFilter {
	private final String TAG = ScreenFilter.class.getSimpleName();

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
	 * Alpha is fixed at 1.0 whatever the texture holds, so transparent source pixels draw opaque.
	 */
	public static final String FRAGMENT_SHADER = "" +
			"varying highp vec2 textureCoordinate;\n" +
			"uniform sampler2D inputImageTexture;\n" +
			"void main()\n" +
			"{\n" +
			"     gl_FragColor = vec4(texture2D(inputImageTexture, textureCoordinate).rgb, 1.0);\n" +

			"}";


	/** OpenGL编程ID */
	private int mGLProgId;

	private int mGLAttribPosition;
	private int mGLUniformTexture;
	private int mGLAttribTextureCoordinate;

	public ScreenFilter() {
		super();
		mFilterType = 106;
		mBaseParam = new ScreenParam();
	}

	@Override
	public void updateParam(BaseParam baseParam) {
		// Values are copied into this filter's own param object; a null param is ignored and
		// leaves mParamIsSet unchanged.
		if(baseParam != null) {
			((ScreenParam)mBaseParam).copyValueFrom((ScreenParam)baseParam);

			mParamIsSet = true;
		}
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

		mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
		mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
		mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");

		// Both input slots are reset to no texture and no data; processData reads only
		// mediaData.mTextureId.
		mTextureDataInput[0].textureID = -1;
		mTextureDataInput[0].data = null;
		mTextureDataInput[1].textureID = -1;
		mTextureDataInput[1].data = null;

		mIsInit = true;
	}

	@Override
	public void destroy() {
		GLES20.glDeleteProgram(mGLProgId);
		mIsInit = false;
	}

	@Override
	public void processData(MediaData mediaData) {
		if(!mIsInit || mediaData == null) {
			MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
			return;
		}

		if(mParamIsSet) {
			OpenGlUtils.checkGlError(TAG + " processData begin");

			// The viewport uses the surface size from the param, not mTextureWidth/mTextureHeight,
			// so the drawing follows the surface dimensions.
			GLES20.glViewport(0, 0, ((ScreenParam)mBaseParam).mSurfaceWidth, ((ScreenParam)mBaseParam).mSurfaceHeight);

			// No framebuffer is bound here; output goes to whatever target the caller left bound.
			GLES20.glUseProgram(mGLProgId);

			GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false,
					0, OpenGlUtils.VERTEXCOORD_BUFFER);
			GLES20.glEnableVertexAttribArray(mGLAttribPosition);

			GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false,
					0, OpenGlUtils.TEXTURECOORD_BUFFER);
			GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mediaData.mTextureId);
			GLES20.glUniform1i(mGLUniformTexture, 0);

			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glDisableVertexAttribArray(mGLAttribPosition);
			GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);

			// Unbinds the texture so later GL calls do not sample or modify it by accident.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

			OpenGlUtils.checkGlError(TAG + " processData end");
		}
	}
}
