/*
 * Applies a face-thinning pass through the native effect API to each frame that has detected
 * faces. init creates the native filter and an output texture at the frame size. updateParam
 * stores the strength and enables rendering only while it is positive. processData packs the face
 * landmarks into the render parameters, renders the input texture into the output texture and, on
 * success, makes the frame carry the output texture id.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class ThinFaceFilter extends BaseFilter{
	private final String TAG = ThinFaceFilter.class.getSimpleName();
	/**
	 * Handle returned by createFilter; 0 means no native filter exists, and destroy frees the
	 * handle only when it is non-zero.
	 */
	private int mThinFaceID = 0;
	/**
	 * Face count that the facePoints array is currently sized for, so the array is reallocated
	 * only when the count changes.
	 */
	private int mCurrentFaceCount = 0;

	public ThinFaceFilter(){
		mFilterType = 20;
		mBaseParam = new ThinFaceParam();
		// Each face carries 106 landmark points, the same count the loops in updateDetectResult
		// copy.
		mRenderParam.pointCount = 106;
	}

	@Override
	public void updateParam(BaseParam param) {
		if(null != param){
			((ThinFaceParam)mBaseParam).copyValueFrom((ThinFaceParam)param);
			// A strength at or below zero turns the pass off: processData returns early and the
			// value is never sent to the native filter.
			if(((ThinFaceParam)mBaseParam).range <= 0.0f){
				mParamIsSet =false;
			} else {
				mParamIsSet =true;
				//参数设置
				mFilterParam.fValueArray[0] = ((ThinFaceParam)mBaseParam).range;
				int result = mMediaEffectAPI.setFilterParam(mThinFaceID, mFilterParam);
				if(result != 0) {
					MediaEffectLog.e(TAG, "setFilterParam error mThinFaceID="+ mThinFaceID + " result="+result);
				}
			}
		}
	}

	@Override
	public BaseParam getParam() {
		return mBaseParam;
	}
	
	@Override
	public void init(int nWidth, int nHeight, MediaEffectAPI mediaEffectAPI) {
		// With a non-positive size or a null API nothing is set up and mIsInit stays false, so
		// processData does nothing.
		if(nWidth > 0 && nHeight >0 && null !=mediaEffectAPI) {
			mTextureWidth = nWidth;
			mTextureHeight = nHeight;
			mMediaEffectAPI = mediaEffectAPI;
			
			mFilterInitParam.nTextureWidth = mTextureWidth;
			mFilterInitParam.nTextureHeight = mTextureHeight;
			mThinFaceID = mMediaEffectAPI.createFilter(20, mFilterInitParam);

			// Both input slots are cleared, but only slot 0 is filled per frame and renderFilter
			// is told there is one input.
			mTextureDataInput[0].textureID = -1;
			mTextureDataInput[0].data = null;
			mTextureDataInput[1].textureID = -1;
			mTextureDataInput[1].data = null;
			

			mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);// 创建纹理失败，后面会失败
			mTextureDataOutput.data = null;
			
			mIsInit = true;
			MediaEffectLog.i(TAG, "init textureWidth="+nWidth + " textureHeight="+nHeight + " mThinFaceID="+mThinFaceID);
		} 
	}

	@Override
	public void destroy() {
		// Reset to 0 and -1 so a second destroy call releases nothing twice.
		if(mThinFaceID != 0){
			mMediaEffectAPI.destroyFilter(mThinFaceID);
			mThinFaceID = 0;
		}
		
		if(mTextureDataOutput.textureID != -1) {
			OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
			mTextureDataOutput.textureID = -1; 
		}
		
		mIsInit = false;
	}
	
	/**
	 * Frames with no faces, or with a missing or empty result array, skip the pass entirely.
	 */
	private boolean checkDetectResult(MediaData data) {
		if(data.mCurrentFaceCount <= 0)
			return false;
		if(data.mFaceDetectResult == null || data.mFaceDetectResult.length < 1)
			return false;
		
		return true;
	}
	
	private void updateDetectResult(MediaData data) {
		int faceCount = data.mCurrentFaceCount;
		//当前只能处理5个脸，超过的不做处理
		faceCount = faceCount>5?5:faceCount;
		mRenderParam.faceCount = faceCount;
		
		// A frame with the same face count as the last one reuses the existing array.
		if(mCurrentFaceCount != faceCount) {
			mCurrentFaceCount = faceCount;
			//FIXME: 只处理106个点
			mRenderParam.facePoints = new float[mCurrentFaceCount*106*2];
		}
		
		for(int i=0; i<faceCount; ++i) {
			for(int j=0; j<106; ++j) {
				float x = data.mFaceDetectResult[i].facePoints[j].x;
				float y = data.mFaceDetectResult[i].facePoints[j].y;
				// Flat x,y layout, 212 floats per face: face i, point j sits at i*212 + j*2, so
				// face 1, point 3 puts x at 218 and y at 219.
				mRenderParam.facePoints[(i*106*2) + j*2] = x;
				mRenderParam.facePoints[(i*106*2) + j*2 + 1] = y;
			}
		}
	}
	
	@Override
	public void processData(MediaData data) {
		// Any unmet condition leaves data.mTextureId untouched, so the frame passes through
		// unthinned.
		if (!mIsInit || null == data || -1 == data.mTextureId || false == mParamIsSet || !checkDetectResult(data)){
			return;
		}
		
		mTextureDataInput[0].textureID = data.mTextureId;
		mTextureDataInput[0].data = null;

		mTextureDataOutput.data = null;
		
		mRenderParam.pts = data.mTimestampMs;
		updateDetectResult(data);
		
		int ret = mMediaEffectAPI.renderFilter(mThinFaceID, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
		if(ret != 0) {
			MediaEffectLog.e(TAG, "renderFilter error mThinFaceID="+ mThinFaceID + " result="+ret);
		} else {
			// Later filters in the chain read this output texture instead of the original input.
			data.mTextureId = mTextureDataOutput.textureID;
		}
	}
}
