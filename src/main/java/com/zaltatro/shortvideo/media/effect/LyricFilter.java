/*
 * Draws lyrics onto frame textures through one native filter of MediaEffectAPI. updateParam copies
 * and checks a lyric file path, an offset time and size, position and background dimensions, then
 * pushes them to the native filter. processData renders each frame's texture into a filter-owned
 * output texture, passing the frame timestamp as pts. Frames pass through unchanged until a push
 * succeeds, and destroy frees the native filter and the output texture.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/*
 * 歌词滤镜
 */
public class LyricFilter extends BaseFilter {
    private final String TAG = LyricFilter.class.getSimpleName();
    /**
     * Native handle from createFilter; 0 means not created.
     */
    private int mLyricFilterID = 0;

    public LyricFilter() {
        mFilterType = 8;
        mBaseParam = new LyricParam();
    }
    
    /**
     * Path must be non-empty and every numeric field non-negative; zero is accepted, so w = 0
     * passes while ox = -1 fails.
     */
    private boolean checkParam(LyricParam param) {
        if (null == param.path || "".equals(param.path) 
                || param.w < 0 || param.h < 0 || param.ox < 0 || param.oy < 0
                || param.bgWidth < 0 || param.bgHeight < 0 || param.offsettime < 0) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public void updateParam(BaseParam param) {
        if (null == param) {
            return;
        }

        // Values land in mBaseParam before the check, so rejected values still show through
        // getParam.
        LyricParam iParam = (LyricParam)param;
        ((LyricParam)mBaseParam).copyValueFrom(iParam);
        if (!checkParam((LyricParam)mBaseParam)) {
            mParamIsSet = false;

            return;
        }
        
        iParam = (LyricParam)mBaseParam;
        // Slot order is what the native filter receives: path in sPathArray[0], then offsettime,
        // w, h, ox, oy, bgWidth and bgHeight in fValueArray[0] to fValueArray[6].
        mFilterParam.sPathArray[0] = iParam.path;
        mFilterParam.fValueArray[0] = iParam.offsettime;
        mFilterParam.fValueArray[1] = iParam.w;
        mFilterParam.fValueArray[2] = iParam.h;
        mFilterParam.fValueArray[3] = iParam.ox;
        mFilterParam.fValueArray[4] = iParam.oy;
        mFilterParam.fValueArray[5] = iParam.bgWidth;
        mFilterParam.fValueArray[6] = iParam.bgHeight;
        // Depends on init having set mMediaEffectAPI and mLyricFilterID; a failure is logged and
        // leaves mParamIsSet as it was.
        int result = mMediaEffectAPI.setFilterParam(mLyricFilterID, mFilterParam);
        if (result != 0) {
            MediaEffectLog.e(TAG, "setFilterParam error filterID=" + mLyricFilterID + " result=" + result);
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
        mLyricFilterID = mMediaEffectAPI.createFilter(mFilterType, mFilterInitParam);
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;
        // The output texture matches the frame size and is reused for every frame until destroy.
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
        mTextureDataOutput.data = null;
        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight + " mLyricFilterID=" + mLyricFilterID);
    }

    @Override
    public void destroy() {
        if (!mIsInit) {
            return;
        }
        if (0 != mLyricFilterID) {
            mMediaEffectAPI.destroyFilter(mLyricFilterID);
            mLyricFilterID = 0;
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
        // On failure mediaData keeps its input texture, and the frame passes on without lyrics.
        int result = mMediaEffectAPI.renderFilter(mLyricFilterID, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
        if (result != 0) {
            MediaEffectLog.e(TAG, "filterRender error filterID=" + mLyricFilterID + " result=" + result);
        } else {
            // Later stages now read the shared output texture, which the next processData call
            // overwrites.
            mediaData.mTextureId = mTextureDataOutput.textureID;
        }
    }
    
}
