/*
 * Draws a watermark through one native filter configured with a path string and an id string.
 * updateParam checks the strings, stores them in mFilterParam and pushes them to the native
 * filter. init creates that filter and reapplies any params accepted earlier. processData renders
 * each frame into an output texture the filter owns and hands that texture on. Frames pass through
 * unchanged until params are accepted.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class WatermarkFilter extends BaseFilter {
    private final String TAG = WatermarkFilter.class.getSimpleName();

    private int mWatermarkFilterID = 0;

    public WatermarkFilter() {
        mFilterType = 9;
        mBaseParam = new WatermarkParam();
    }

    /**
     * Valid only when both path and id are non-null and non-empty.
     */
    private boolean checkParam(WatermarkParam watermarkParam) {
        return null != watermarkParam.path && !watermarkParam.path.isEmpty()
                && null != watermarkParam.id && !watermarkParam.id.isEmpty();
    }

    @Override
    public void updateParam(BaseParam param) {
        if (param == null) {
            return;
        }
        ((WatermarkParam)mBaseParam).copyValueFrom((WatermarkParam)param);
        if (!checkParam((WatermarkParam)mBaseParam)) {
            mParamIsSet = false;
            return;
        }

        WatermarkParam watermarkParam = (WatermarkParam)mBaseParam;
        // Slot 0 holds the path and slot 1 the id. mFilterParam keeps them so init can reapply
        // them.
        mFilterParam.sPathArray[0] = watermarkParam.path;
        mFilterParam.sPathArray[1] = watermarkParam.id;
        int result = mMediaEffectAPI.setFilterParam(mWatermarkFilterID, mFilterParam);
        // On failure mParamIsSet keeps whatever value it had before.
        if (result != 0) {
            MediaEffectLog.e(TAG, "setFilterParam error filterID=" + mWatermarkFilterID + " result=" + result);
            return;
        }

        mParamIsSet = true;
    }

    @Override
    public BaseParam getParam() {
        return mBaseParam;
    }

    @Override
    public void init(int width, int height, MediaEffectAPI mediaEffectAPI) {
        if (width <= 0 || height <= 0 || mediaEffectAPI == null) {
            return;
        }

        mTextureWidth = width;
        mTextureHeight = height;

        mMediaEffectAPI = mediaEffectAPI;

        mFilterInitParam.nTextureWidth = mTextureWidth;
        mFilterInitParam.nTextureHeight = mTextureHeight;
        // Handle 0 counts as no filter in destroy.
        mWatermarkFilterID = mMediaEffectAPI.createFilter(9, mFilterInitParam);
        // A new native filter starts without params, so apply the last accepted ones again.
        if (mParamIsSet) {
            // If reapplying fails, the flag is cleared so frames pass through until a later
            // updateParam succeeds.
            int result = mMediaEffectAPI.setFilterParam(mWatermarkFilterID, mFilterParam);
            if (result != 0) {
                MediaEffectLog.e(TAG, "setFilterParam error filterID=" + mWatermarkFilterID + " result=" + result);
                mParamIsSet = false;
            }
        }

        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data      = null;

        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data      = null;

        // Output texture owned by this filter; every rendered frame reuses it.
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
        mTextureDataOutput.data      = null;

        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + width + " textureHeight=" + height + " mWatermarkFilterID=" + mWatermarkFilterID);
    }

    @Override
    public void destroy() {
        // Without init there is nothing to release.
        if(!mIsInit){
            return;
        }

        if(mWatermarkFilterID != 0) {
            mMediaEffectAPI.destroyFilter(mWatermarkFilterID);
            mWatermarkFilterID = 0;
        }

        if(mTextureDataOutput.textureID != -1) {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            mTextureDataOutput.textureID = -1;
        }

        mIsInit = false;
    }

    @Override
    public void processData(MediaData mediaData) {
        // Missing init, input texture or accepted params leave the frame untouched.
        if(!mIsInit || mediaData == null || mediaData.mTextureId == -1 || !mParamIsSet){
            return;
        }

        mTextureDataInput[0].textureID = mediaData.mTextureId;
        mTextureDataInput[0].data      = null;

        mTextureDataOutput.data = null;
        // The frame timestamp is passed on with the render call.
        mRenderParam.pts = mediaData.mTimestampMs;
        int result = mMediaEffectAPI.renderFilter(mWatermarkFilterID, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
        // On a render failure the frame keeps its input texture.
        if (result != 0) {
            MediaEffectLog.e(TAG, "filterRender error filterID=" + mWatermarkFilterID + " result=" + result);
            return;
        }

        mediaData.mTextureId = mTextureDataOutput.textureID;
    }
}
