/*
 * Gaussian blur built on one native filter created through MediaEffectAPI. init creates that
 * filter plus an output texture of the given size. updateParam scales the stored blur value and
 * pushes it to the native filter. processData renders the frame's texture into the output texture
 * and swaps that texture into the frame. Frames pass through untouched until a parameter push has
 * succeeded.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/**
 * 高斯模糊滤镜
 */
public class GaussFilter extends BaseFilter {

    private final String TAG = GaussFilter.class.getSimpleName();

    /**
     * Handle returned by createFilter; 0 means no native filter is held, which destroy checks
     * before releasing.
     */
    private int mGaussFilterID = 0;

    public GaussFilter() {
        mFilterType = 24;
        mBaseParam = new GaussParam();
    }

    @Override
    public void updateParam(BaseParam param) {
        // param must be a GaussParam, or the casts throw ClassCastException; a null param is
        // ignored.
        if (param != null) {
            ((GaussParam) mBaseParam).copyValueFrom((GaussParam) param);

            GaussParam tmpParam = (GaussParam) mBaseParam;
            // The stored value is multiplied by 25 before going into slot 0, e.g. 0.4 becomes
            // 10.0.
            mFilterParam.fValueArray[0] = tmpParam.mGaussParam * 25.0f;

            int result = mMediaEffectAPI.setFilterParam(mGaussFilterID, mFilterParam);
            if (result != 0) {
                MediaEffectLog.e(TAG, "setFilterParam error filterID=" + mGaussFilterID + " result=" + result);
            } else {
                // Rendering is enabled only once the native call returns 0; a failed push leaves
                // mParamIsSet as it was.
                mParamIsSet = true;
            }
        }
    }

    @Override
    public BaseParam getParam() {
        return mBaseParam;
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        // A non-positive size or a null API leaves mIsInit false, so processData and destroy then
        // do nothing.
        if (textureWidth > 0 && textureHeight > 0 && mediaEffectAPI != null) {
            mTextureWidth = textureWidth;
            mTextureHeight = textureHeight;

            mMediaEffectAPI = mediaEffectAPI;

            mFilterInitParam.nTextureWidth = mTextureWidth;
            mFilterInitParam.nTextureHeight = mTextureHeight;

            mGaussFilterID = mMediaEffectAPI.createFilter(24, mFilterInitParam);

            mTextureDataInput[0].textureID = -1;
            mTextureDataInput[0].data = null;
            mTextureDataInput[1].textureID = -1;
            mTextureDataInput[1].data = null;

            mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
            mTextureDataOutput.data = null;

            mIsInit = true;

            MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight + " mGaussFilterID=" + mGaussFilterID);
        }
    }

    @Override
    public void destroy() {
        if (mIsInit) {
            if (mGaussFilterID != 0) {
                mMediaEffectAPI.destroyFilter(mGaussFilterID);
                mGaussFilterID = 0;
            }

            if (mTextureDataOutput.textureID != -1) {
                OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
                mTextureDataOutput.textureID = -1;
            }

            mIsInit = false;
        }
    }

    @Override
    public void processData(MediaData mediaData) {
        if (mIsInit && mediaData != null && -1 != mediaData.mTextureId && mParamIsSet) {
            mTextureDataInput[0].textureID = mediaData.mTextureId;
            mTextureDataInput[0].data = null;

            mTextureDataOutput.data = null;

            mRenderParam.pts = mediaData.mTimestampMs;
            // Only the first input slot is used (count 1). On success the frame's texture becomes
            // this filter's single output texture, which every frame reuses, so the next render
            // overwrites it.
            int result = mMediaEffectAPI.renderFilter(mGaussFilterID, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
            if (result != 0) {
                MediaEffectLog.e(TAG, "filterRender error filterID=" + mGaussFilterID + " result=" + result);
            } else {
                mediaData.mTextureId = mTextureDataOutput.textureID;
            }
        }
    }

}
