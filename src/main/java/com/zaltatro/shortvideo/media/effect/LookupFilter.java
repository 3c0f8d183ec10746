/*
 * Applies up to two colour lookup tables to a frame texture and blends the results. updateParam
 * copies and checks two path/range pairs plus a slide value. processData runs each usable table
 * through its own native filter, on the same input texture, into its own output texture. When both
 * renders succeed, TwoTextureMerge combines the two outputs weighted by slideValue. init creates
 * both native filters, both output textures and the merger, and destroy frees them.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.base.TextureData;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.io.File;

/*
 * 颜色查找表滤镜
 */
public class LookupFilter extends BaseFilter {
    private final String TAG = LookupFilter.class.getSimpleName();
    private int mLookupFilterID = 0;
    /**
     * Second native filter, used for path1/range1 so the two tables are set and rendered
     * independently.
     */
    private int mLookupFilterID1 = 0;
    private TextureData mTextureDataOutput1 = new TextureData();
    private TwoTextureMerge mTwoTextureMerge;
    
    /**
     * Last range and path pushed to each native filter, indexed 0 and 1; filterRender uses them to
     * skip setFilterParam when nothing changed.
     */
    private float[] mCurrentRange = new float[2];
    private String[] mCurrentPath = new String[2];

    public LookupFilter() {
        mFilterType = 18;
        mBaseParam = new LookupParam();
        mTwoTextureMerge = new TwoTextureMerge();
    }
    
    /**
     * Rejects the set when neither path is usable, when both ranges are at or below zero, or when
     * slideValue is negative, and also when a non-empty path names a file that does not exist. For
     * example path "a.png" with range 0.8 and path1 null with range1 0 passes if a.png exists.
     */
    private boolean checkParam(LookupParam param) {
        if (((null == param.path && null == param.path1) 
                || ("".equals(param.path) && null == param.path1) 
                || (null == param.path && "".equals(param.path1))
                || ("".equals(param.path) && "".equals(param.path1)))
                || (param.range <= 0.0f && param.range1 <= 0.0f) || param.slideValue < 0) {
            return false;
        }
        if (!"".equals(param.path) && null != param.path) {
            File file = new File(param.path);
            if (!file.exists()) {
                MediaEffectLog.e(TAG, "checkParam lookupParam.path=" + param.path + " is no exists");
                return false;
            }
        }
        if (!"".equals(param.path1) && null != param.path1) {
            File file1 = new File(param.path1);
            if (!file1.exists()) {
                MediaEffectLog.e(TAG, "checkParam lookupParam.path1=" + param.path1 + " is no exists");
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public void updateParam(BaseParam param) {
        if (null == param) {
            return;
        }

        LookupParam lookupParam = (LookupParam)param;
        ((LookupParam)mBaseParam).copyValueFrom(lookupParam);
        if (!checkParam((LookupParam)mBaseParam)) {
            mParamIsSet = false;

            return;
        }

        // Unlike the logo and lyric filters, nothing is pushed here; filterRender sends path and
        // range on the next frame.
        mParamIsSet = true;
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
        mLookupFilterID = mMediaEffectAPI.createFilter(mFilterType, mFilterInitParam);
        mLookupFilterID1 = mMediaEffectAPI.createFilter(mFilterType, mFilterInitParam);
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
        mTextureDataOutput.data = null;
        mTextureDataOutput1.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
        mTextureDataOutput1.data = null;
        mTwoTextureMerge.init(textureWidth, textureHeight, mediaEffectAPI);
        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight + " mLookupFilterID=" + mLookupFilterID + " mLookupFilterID1=" + mLookupFilterID1);
    }

    @Override
    public void destroy() {
        if (!mIsInit) {
            return;
        }
        if (0 != mLookupFilterID) {
            mMediaEffectAPI.destroyFilter(mLookupFilterID);
            mLookupFilterID = 0;
        }
        if (0 != mLookupFilterID1) {
            mMediaEffectAPI.destroyFilter(mLookupFilterID1);
            mLookupFilterID1 = 0;
        }
        if (null != mTwoTextureMerge) {
            mTwoTextureMerge.destroy();
            mTwoTextureMerge = null;
        }
        if (-1 != mTextureDataOutput.textureID) {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            mTextureDataOutput.textureID = -1;
        }
        if (-1 != mTextureDataOutput1.textureID) {
            OpenGlUtils.deleteTexture(mTextureDataOutput1.textureID);
            mTextureDataOutput1.textureID = -1;
        }
        mIsInit = false;
    }

    /**
     * Renders one table. It returns -1 when range is not positive, when path is null, or when
     * either native call fails; otherwise it returns the output texture id, which it also writes
     * into mediaData. Parameters are pushed only when range or path differs from the last pair
     * pushed for this index. The path check compares references, so an equal but distinct String
     * also causes a push.
     */
    private int filterRender(float range, String path, int filterID, TextureData textureDataOutput, int index, MediaData mediaData) {
        if (range > 0.0f && path != null) { 
            if (mCurrentRange[index] != range || mCurrentPath[index] != path) {
                mCurrentRange[index] = range;
                mCurrentPath[index] = path;
                mFilterParam.fValueArray[0] = range;
                mFilterParam.sPathArray[0] = path;
                int result = mMediaEffectAPI.setFilterParam(filterID, mFilterParam);
                if (result != 0) {
                    MediaEffectLog.e(TAG, "setFilterParam error filterID=" + filterID + " result=" + result);
                    
                    return -1;
                }
            }
            // Reads mTextureDataInput, which processData set to the frame's original texture, so
            // the second call filters the original frame and not the first table's output.
            int result = mMediaEffectAPI.renderFilter(filterID, mTextureDataInput, 1, textureDataOutput, mRenderParam);
            if (result != 0) {
                MediaEffectLog.e(TAG, "filterRender error filterID=" + filterID + " result=" + result);
                
                return -1;
            } else {
                mediaData.mTextureId = textureDataOutput.textureID;
                
                return textureDataOutput.textureID;
            }
        }
        
        return -1;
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
        mTextureDataOutput1.data = null;
        mRenderParam.pts = mediaData.mTimestampMs;
        LookupParam param = (LookupParam)mBaseParam;
        float range = param.range;
        String path = param.path;
        float range1 = param.range1;
        String path1 = param.path1;
        float slideValue = param.slideValue;
        
        // Each call overwrites mediaData.mTextureId on success. With only the first table usable
        // (say range1 is 0), the frame ends up holding mTextureDataOutput and no merge happens;
        // with only the second, it holds mTextureDataOutput1.
        int putId = filterRender(range, path, mLookupFilterID, mTextureDataOutput, 0, mediaData);
        int putId1 = filterRender(range1, path1, mLookupFilterID1, mTextureDataOutput1, 1, mediaData);
        // The merge runs only when both tables rendered; if one fails, the frame keeps whichever
        // output succeeded, or its original texture if neither did.
        if (putId != -1 && putId1 != -1) {
            mediaData.mTextureId = mTwoTextureMerge.twoTextureMerge(putId, putId1, slideValue);
        }
    }
    
}
