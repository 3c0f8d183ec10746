/*
 * Renders one frame of a zoom-and-blur transition. A progress value from 0 to 1 is mapped through
 * one of two Bezier curves to a scale factor and a blur strength. The input texture then goes
 * through a scale filter into one owned texture and through a blur filter into a second. init must
 * run first to create both engine filters and both textures, and destroy frees them. The inherited
 * mFilterParam and mTextureDataInput objects are rewritten before each engine call and reused by
 * both passes.
 */
package com.zaltatro.shortvideo.media.effect.transition;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.effect.BaseFilter;
import com.zaltatro.shortvideo.media.effect.base.BezierCurve;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.base.TextureData;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/**
 * 放大+模糊转场滤镜
 * 
 */
public class ScaleTransitionFilter extends BaseFilter {

	private final String TAG = ScaleTransitionFilter.class.getSimpleName();
	private int mScaleFilterID = 0;
	private int mBlurFilterID = 0;
	/**
	 * Second render target: the blur pass writes here while mTextureDataOutput holds the scaled
	 * result, so neither pass reads and writes the same texture.
	 */
	private TextureData mTextureDataOutput1 = new TextureData();

	/**
	 * The in curve shapes the first half of the transition and the out curve the second; both are
	 * read with yoffsetAt at a position from 0 to 1.
	 */
	private BezierCurve mBezierCurveIn = null;
	private BezierCurve mBezierCurveOut = null;
	
	public ScaleTransitionFilter() {
		mBezierCurveIn = new BezierCurve(0.55, 0.0, 0.81, 0.44);						//凹函数
		mBezierCurveOut = new BezierCurve(0.22, 0.39, 0.3, 1);
	}
	
	@Override
	public void init(int nTextureWidth, int nTextureHeight,
			MediaEffectAPI mediaEffectAPI) {
		// Invalid sizes or a null API return early without setting mIsInit, leaving the filter
		// uninitialised.
		if (nTextureWidth <= 0 || nTextureHeight <= 0 || mediaEffectAPI == null) {
			return;
		}
		
		mTextureWidth = nTextureWidth;
		mTextureHeight = nTextureHeight;
		mMediaEffectAPI = mediaEffectAPI;
		
		mFilterInitParam.nTextureWidth = mTextureWidth;
		mFilterInitParam.nTextureHeight = mTextureHeight;
		//33: 缩放滤镜，34: 模糊滤镜
		mScaleFilterID = mMediaEffectAPI.createFilter(33, mFilterInitParam);
		mBlurFilterID = mMediaEffectAPI.createFilter(34, mFilterInitParam);
		
		// -1 marks the input slot as empty until a render call supplies a texture.
		mTextureDataInput[0].textureID = -1;
		mTextureDataInput[0].data = null;
		
		//3553: GL_TEXTURE_2D
		mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
		mTextureDataOutput.data = null;
		
		// Both targets match the input size, so the blur pass reads and writes at the same
		// resolution.
		mTextureDataOutput1.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
		mTextureDataOutput1.data = null;
		
		mIsInit = true;
		MediaEffectLog.i(TAG, "init textureWidth=" + nTextureWidth 
				+ " textureHeight=" + nTextureHeight 
				+ " mScaleFilterID=" + mScaleFilterID
				+ " mBlurFilterID=" +mBlurFilterID);
	}

	@Override
	public void destroy() {
		// An ID of 0 means no engine filter is held; resetting to 0 makes a repeated destroy skip
		// the call.
		if (mScaleFilterID != 0) {
			mMediaEffectAPI.destroyFilter(mScaleFilterID);
			mScaleFilterID = 0;
		}
		
		if (mBlurFilterID != 0) {
			mMediaEffectAPI.destroyFilter(mBlurFilterID);
			mBlurFilterID = 0;
		}
		
		// -1 marks a texture that was never created or is already deleted.
		if (mTextureDataOutput.textureID != -1) {
			OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
			mTextureDataOutput.textureID = -1;
		}
		
		if (mTextureDataOutput1.textureID != -1) {
			OpenGlUtils.deleteTexture(mTextureDataOutput1.textureID);
			mTextureDataOutput1.textureID = -1;
		}
		
		mIsInit = false;
	}
	
	/**
	 * Runs the scale pass and then the blur pass. Any nonzero engine result is logged and returns
	 * -1 at once, skipping the remaining steps; success returns the blur output texture ID.
	 */
	private int transitionRender(float scale, float blur, int inputTexture) {
		int result = 0;
		//缩放
		mFilterParam.fValueArray[0] = scale; 
		result = mMediaEffectAPI.setFilterParam(mScaleFilterID, mFilterParam);
		if (result != 0) {
			MediaEffectLog.e(TAG, "setFilterParam error mScaleFilterID=" + mScaleFilterID
					+ " result=" + result);
			return -1;
		}
		
		mTextureDataInput[0].textureID = inputTexture;
		mTextureDataInput[0].data = null;
		result = mMediaEffectAPI.renderFilter(mScaleFilterID, mTextureDataInput, 1, 
				mTextureDataOutput, mRenderParam);
		if (result != 0) {
			MediaEffectLog.e(TAG, "renderFilter error mScaleFilterID=" + mScaleFilterID 
					+ " result=" + result);
			return -1;
		}
		
		//模糊
		mFilterParam.fValueArray[0] = blur; 
		result = mMediaEffectAPI.setFilterParam(mBlurFilterID, mFilterParam);
		if (result != 0) {
			MediaEffectLog.e(TAG, "setFilterParam error mBlurFilterID=" + mBlurFilterID
					+ " result=" + result);
			return -1;
		}
		
		// The blur pass reads the scaled texture written by the first pass.
		mTextureDataInput[0].textureID = mTextureDataOutput.textureID;
		mTextureDataInput[0].data = null;
		result = mMediaEffectAPI.renderFilter(mBlurFilterID, mTextureDataInput, 1, 
				mTextureDataOutput1, mRenderParam);
		if (result != 0) {
			MediaEffectLog.e(TAG, "renderFilter error mBlurFilterID=" + mBlurFilterID
					+ " result=" + result);
			return -1;
		}
		return mTextureDataOutput1.textureID;
	}

	/**
	 * 
	 * @param inputTexture 输入纹理
	 * @param progress		转场进度(0~1.0)
	 * @return 输出纹理ID，失败返回-1
	 */
	public int renderScaleTransition(int inputTexture, float progress) {
		int ret;
		float scale, blur;
		//纹理数据输入源为纹理ID
		mTextureDataInput[0].textureID = inputTexture;
		mTextureDataInput[0].data = null;
		//纹理数据输出源
		mTextureDataOutput.data = null;

		// First half: progress is stretched to 0..1, e.g. 0.25 gives p = 0.5. With curve value o,
		// scale = 1 + 0.3o and blur = o, so o = 0.5 gives scale 1.15 and blur 0.5.
		if (progress <= 0.5) {
			float p = progress / 0.5f;
			float offset = (float) mBezierCurveIn.yoffsetAt(p);
			scale = 1 + 0.3f * offset; 
			blur = offset;
		} else {
			// Second half: with curve value o, scale = 0.6 + 0.4o and blur = 1 - o, so o = 0.5
			// gives scale 0.8 and blur 0.5.
			float offset = (float) mBezierCurveOut.yoffsetAt((progress - 0.5f) / 0.5f);
			scale = 0.6f + (1 - 0.6f) * offset;
			blur = 1 - offset;
		}
		
		ret = transitionRender(scale, blur, inputTexture);
		return ret;
	}

}
