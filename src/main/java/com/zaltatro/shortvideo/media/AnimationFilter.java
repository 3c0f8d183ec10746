/*
 * Overlays a time-keyed animation texture on each video frame using OpenGL ES 2.0. updateParam
 * copies the settings and rebuilds a single offscreen framebuffer whenever the surface size
 * changes. init compiles a pass-through texture shader. processData asks the ResourceLoad for the
 * overlay texture at the frame's timestamp, draws the video and then the blended overlay into the
 * framebuffer, and swaps the frame's texture id for the framebuffer texture. Because every call
 * touches GL state, all of them must run on the thread that owns the GL context.
 */
package com.zaltatro.shortvideo.media;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.effect.BaseFilter;
import com.zaltatro.shortvideo.media.effect.BaseParam;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class AnimationFilter extends BaseFilter {
	private final String TAG = AnimationFilter.class.getSimpleName();

	/**
	 * Surface size last applied from the parameters; updateParam compares against it to decide
	 * whether the framebuffer must be rebuilt.
	 */
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;
	
    public static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Samples the bound texture unchanged at the interpolated coordinate; the overlay effect comes
     * from GL blending in renderFront, not from this shader.
     */
    public static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Set in init and shared by both render passes: the program handle plus its attribute and
     * uniform locations.
     */
    private int mGLProgId;
    private int mGLAttribPosition;
    private int mGLUniformTexture;
    private int mGLAttribTextureCoordinate;

    /**
     * Supplies the overlay texture for a timestamp and source index; processData treats a result
     * of -1 as nothing to draw.
     */
    ResourceLoad mResourceLoad = null;

	public AnimationFilter(final ResourceLoad resourceLoad) {
		// 动画滤镜类型
		mFilterType = 108;
		mBaseParam = new AnimationParam();
		mResourceLoad = resourceLoad;
	}

	@Override
	public void updateParam(BaseParam param) {
		if (param != null) {
			// Cleared first so the filter stays off unless every check below passes.
			mParamIsSet = false;
			((AnimationParam)mBaseParam).copyValueFrom((AnimationParam)param);
			
			// 分辨率变化，释放之前的资源
			if (mSurfaceWidth != ((AnimationParam)mBaseParam).mSurfaceWidth || mSurfaceHeight != ((AnimationParam)mBaseParam).mSurfaceHeight) {
				// Reached only when the size differs, e.g. going from 720x1280 to 1080x1920 frees
				// the old framebuffer and creates one at the new size. An unchanged size keeps the
				// existing one.
				mSurfaceWidth = ((AnimationParam)mBaseParam).mSurfaceWidth;
				mSurfaceHeight = ((AnimationParam)mBaseParam).mSurfaceHeight;
				if (mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
					OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
					mFBOLen = 0;
					mFramebuffers = null;
					mFramebufferTextures = null;
				}
				// Both arrays are null after the release above, and also before the first
				// allocation, so one framebuffer with one colour texture is created at the new
				// size.
				if (mFramebuffers == null && mFramebufferTextures == null) {
					mFBOLen = 1;
					mFramebuffers = new int[mFBOLen];
					mFramebufferTextures = new int[mFBOLen];
					OpenGlUtils.createFrameBuffer(mSurfaceWidth, mSurfaceHeight, mFramebuffers, mFramebufferTextures, mFBOLen);
				}
			}
			
			// 参数有效时打开滤镜
			if (((AnimationParam)mBaseParam).mAnimationInternalParamList != null && 
					((AnimationParam)mBaseParam).mAnimationInternalParamList.size() > 0 &&
					mSurfaceWidth > 0 && 
					mSurfaceHeight > 0 &&
					mFramebuffers != null && 
					mFramebufferTextures != null) {
				// Enabled only with at least one animation entry, a positive surface size and an
				// allocated framebuffer. Otherwise processData leaves every frame untouched.
				mParamIsSet = true;
			}
		}
	}

	@Override
	public BaseParam getParam() {
		// Returns a deep copy, so callers cannot alter the filter's active parameters through it.
		AnimationParam param = new AnimationParam();
		param.copyValueFrom((AnimationParam)mBaseParam);
		
		return param;
	}

	@Override
	public void init(int textureWidth, int textureHeight, MediaEffectAPI api) {
		// 创建GL程序
		if (textureWidth > 0 && textureHeight > 0 && api != null) {
			mTextureWidth = textureWidth;
            mTextureHeight = textureHeight;
            mMediaEffectAPI = api;
            
            mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
            mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
            mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");

            
            mTextureDataInput[0].textureID = -1;
            mTextureDataInput[0].data = null;
            mTextureDataInput[1].textureID = -1;
            mTextureDataInput[1].data = null;
            mIsInit = true;
		}
	}

	@Override
	public void setTextureSize(int textureWidth, int textureHeight) {
		// Only records the size; the framebuffer is sized from the surface size in the parameters,
		// not from these values.
		mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
	}
	
	@Override
	public void destroy() {
		GLES20.glDeleteProgram(mGLProgId);
		
		// 释放FBO
		if (mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
			OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
			mFBOLen = 0;
			mFramebuffers = null;
			mFramebufferTextures = null;
		}
		
		// Zeroing the size makes the next updateParam with any positive size count as a change,
		// which rebuilds the framebuffer.
		mSurfaceWidth = 0;
		mSurfaceHeight = 0;
		mParamIsSet = false;
		mIsInit = false;
	}
	
	/**
	 * Draws the video texture over the full viewport into the currently bound framebuffer without
	 * blending, covering the cleared contents.
	 */
	private void renderVideo(int videoTextureID) {
        OpenGlUtils.checkGlError(TAG + " renderVideo begin");
        
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        
        GLES20.glUseProgram(mGLProgId);

        // Two floats are supplied per vertex; GL fills the missing z and w of the vec4 attribute
        // with 0 and 1.
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.VERTEXCOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.TEXTURECOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoTextureID);
        GLES20.glUniform1i(mGLUniformTexture, 0);

        // Four vertices drawn as a triangle strip form the full-viewport quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        OpenGlUtils.checkGlError(TAG + " renderVideo end");
    }
	/**
	 * Draws the overlay texture on top of the video using TEXTURECOORD_BUFFER_UPDOWN instead of
	 * the coordinates renderVideo uses, with source-alpha blending.
	 */
	private void renderFront(int videoTextureID) {
        OpenGlUtils.checkGlError(TAG + " renderVideo end");
        
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        
        GLES20.glUseProgram(mGLProgId);

        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.VERTEXCOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.TEXTURECOORD_BUFFER_UPDOWN);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoTextureID);
        GLES20.glUniform1i(mGLUniformTexture, 0);

        GLES20.glEnable(GLES20.GL_BLEND);
		// For example, an overlay pixel with alpha 0.25 gives 0.25 times the overlay colour plus
		// 0.75 times the video colour already in the framebuffer.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Blending is switched off again so later GL passes start unaffected.
        GLES20.glDisable(GLES20.GL_BLEND);
    }
	
	@Override
	public void processData(MediaData data) {
		// A missing init or a null frame is only logged, and the frame is left as it is.
		if (!mIsInit || data == null) {
			MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
		}
		else if (mParamIsSet) {			
			OpenGlUtils.checkGlError(TAG + " processData begin");
			long time_ms = 0;
			// Negative timestamps are looked up as 0.
			if (data.mTimestampMs >= 0) {
				time_ms = data.mTimestampMs;
			}
			
			int textureID = mResourceLoad.GetTexture(time_ms, data.mSourceIndex);
			// When the loader returns -1, the frame keeps its original texture and nothing is
			// drawn.
			if (textureID != -1) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
				GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
				// The target is cleared to opaque black before the video is drawn into it.
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				
				renderVideo(data.mTextureId);
				renderFront(textureID);
				
				// The default framebuffer is rebound so that later drawing does not land in this
				// filter's target.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				
				// Later stages now read the composited texture. The same framebuffer texture is
				// overwritten by the next processed frame.
				data.mTextureId = mFramebufferTextures[0];
			}

			OpenGlUtils.checkGlError(TAG + " processData end");
		}
		
	}
}
