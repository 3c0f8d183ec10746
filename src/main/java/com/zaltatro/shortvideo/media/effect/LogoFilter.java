/*
 * Wraps one native logo filter from MediaEffectAPI as a texture-in, texture-out step. init creates
 * the native filter and a frame-sized output texture. updateParam stores and checks a path and id
 * and pushes them to the native filter. processData renders each frame's texture into the output
 * texture and hands that texture back through MediaData. Frames pass through untouched until a
 * push has succeeded, and destroy frees the native filter and the texture.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/*
 * Logo滤镜
 */
public class LogoFilter extends BaseFilter {
    private final String TAG = LogoFilter.class.getSimpleName();
    /**
     * Handle returned by createFilter in init; 0 means none exists, and destroy resets it to 0 so
     * a second destroy skips it.
     */
    private int mLogoFilterID = 0;

    public LogoFilter() {
        mFilterType = 22;
        mBaseParam = new LogoParam();
    }
    
    /**
     * Both path and id must be non-null and non-empty; for example path "logo.png" with id "" is
     * rejected.
     */
    private boolean checkParam(LogoParam param) {
        if (null == param.path || "".equals(param.path) 
                || null == param.id || "".equals(param.id)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public void updateParam(BaseParam param) {
        if (null == param) {
            return;
        }

        // The incoming values are copied into mBaseParam before the check, so getParam returns
        // them even when they are rejected and mParamIsSet goes false.
        LogoParam logoParam = (LogoParam)param;
        ((LogoParam)mBaseParam).copyValueFrom(logoParam);
        if (!checkParam((LogoParam)mBaseParam)) {
            mParamIsSet = false;

            return;
        }
        
        logoParam = (LogoParam)mBaseParam;
        mFilterParam.sPathArray[0] = logoParam.path;
        mFilterParam.sPathArray[1] = logoParam.id;
        // Uses mMediaEffectAPI and mLogoFilterID from init, so init has to run first; a nonzero
        // result is logged and leaves mParamIsSet as it was.
        int result = mMediaEffectAPI.setFilterParam(mLogoFilterID, mFilterParam);
        if (result != 0) {
            MediaEffectLog.e(TAG, "setFilterParam error filterID=" + mLogoFilterID + " result=" + result);
        } else {
            mParamIsSet = true;
        }
    }

    @Override
    public BaseParam getParam() {
        return mBaseParam;
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        if (textureWidth <= 0 || textureHeight <= 0 || null == mediaEffectAPI) {
            return;
        }

        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI = mediaEffectAPI;
        mFilterInitParam.nTextureWidth = mTextureWidth;
        mFilterInitParam.nTextureHeight = mTextureHeight;
        mLogoFilterID = mMediaEffectAPI.createFilter(mFilterType, mFilterInitParam);
        // Only slot 0 of the input array is used by processData; both slots start with no texture
        // and no data.
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
        mTextureDataOutput.data = null;
        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight + " mLogoFilterID=" + mLogoFilterID);
    }

    @Override
    public void destroy() {
        if (!mIsInit) {
            return;
        }
        if (0 != mLogoFilterID) {
            mMediaEffectAPI.destroyFilter(mLogoFilterID);
            mLogoFilterID = 0;
        }
        if (-1 != mTextureDataOutput.textureID) {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            mTextureDataOutput.textureID = -1;
        }
        mIsInit = false;
    }

    @Override
    public void processData(MediaData mediaData) {
        if (!mIsInit || null == mediaData || -1 == mediaData.mTextureId 
                || !mParamIsSet) {
            return;
        }
        
        mTextureDataInput[0].textureID = mediaData.mTextureId;
        mTextureDataInput[0].data = null;
        mTextureDataOutput.data = null;
        mRenderParam.pts = mediaData.mTimestampMs;
        // Renders one input texture into the filter-owned output texture with the frame timestamp
        // as pts; on failure mediaData keeps its original texture, so the frame goes on
        // unfiltered.
        int result = mMediaEffectAPI.renderFilter(mLogoFilterID, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
        if (result != 0) {
            MediaEffectLog.e(TAG, "filterRender error filterID=" + mLogoFilterID + " result=" + result);
        } else {
            // The frame now points at mTextureDataOutput, which the next call overwrites and
            // destroy deletes.
            mediaData.mTextureId = mTextureDataOutput.textureID;
        }
    }
    
}
