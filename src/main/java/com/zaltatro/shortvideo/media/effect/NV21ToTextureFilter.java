/*
 * Converts a frame's NV21 byte array into a texture through one native filter of MediaEffectAPI.
 * init only creates the native filter. updateParam takes the scaled output size and recreates the
 * output texture at that size. processData pushes that size plus the frame's rotation, renders the
 * NV21 bytes, and rewrites MediaData's texture id, width and height. Until updateParam has run,
 * processData returns without doing anything.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/*
 * NV21数据转纹理滤镜
 */
public class NV21ToTextureFilter extends BaseFilter {
    private final String TAG = NV21ToTextureFilter.class.getSimpleName();
    private int mNV21ToTextureFilterID = 0;
    private int mScaledTextureWidth = 0;        // 计算纹理宽度
    private int mScaledTextureHeight = 0;       // 计算纹理高度
    
    public NV21ToTextureFilter() {
        mFilterType = 10;
        mBaseParam = new NV21ToTextureParam();
    }

    @Override
    public void updateParam(BaseParam param) {
        if (null == param) {
            return;
        }

        // Each call deletes the previous output texture and allocates a new one at the scaled
        // size, so a size change takes effect on the next frame.
        NV21ToTextureParam nv21TotextureParam = (NV21ToTextureParam)param;
        ((NV21ToTextureParam)mBaseParam).copyValueFrom(nv21TotextureParam);
        mScaledTextureWidth = (((NV21ToTextureParam)mBaseParam).mScaledTextureWidth);
        mScaledTextureHeight = ((NV21ToTextureParam)mBaseParam).mScaledTextureHeight;
        if (-1 != mTextureDataOutput.textureID) {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
        }
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mScaledTextureWidth, mScaledTextureHeight);
        mTextureDataOutput.data = null;
        mParamIsSet = true;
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
        // No output texture is created here; that waits for updateParam, which does not depend on
        // init having run.
        mNV21ToTextureFilterID = mMediaEffectAPI.createFilter(mFilterType, mFilterInitParam);
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;
        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight + " mNV21ToTextureFilterID=" + mNV21ToTextureFilterID);
    }

    @Override
    public void destroy() {
        // No mIsInit guard: the native filter is freed only if a handle exists, and the output
        // texture is freed even if only updateParam ran.
        if (0 != mNV21ToTextureFilterID) {
            mMediaEffectAPI.destroyFilter(mNV21ToTextureFilterID);
            mNV21ToTextureFilterID = 0;
        }
        
        if (-1 != mTextureDataOutput.textureID) {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            mTextureDataOutput.textureID = -1;
        }
        mIsInit = false;
    }

    @Override
    public void processData(MediaData mediaData) {
        // Input here is mOutputNV21Array, not a texture id, so a missing array is logged as an
        // error instead of being skipped quietly.
        if (!mIsInit || null == mediaData || null == mediaData.mOutputNV21Array) {
            MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit);
            
            return;
        }
        
        if (!mParamIsSet) {
            return;
        }
        
        // Parameters are pushed every frame because the rotation comes from each frame's
        // mRotateAngle; for example a 720x1280 scaled size with mRotateAngle 90 sends 720, 1280,
        // 90.
        mFilterParam.fValueArray[0] = mScaledTextureWidth;
        mFilterParam.fValueArray[1] = mScaledTextureHeight;
        mFilterParam.fValueArray[2] = mediaData.mRotateAngle;
        int result = mMediaEffectAPI.setFilterParam(mNV21ToTextureFilterID, mFilterParam);
        if (result != 0) {
            MediaEffectLog.e(TAG, "setFilterParam error filterID=" + mNV21ToTextureFilterID + " result=" + result);
            
            return;
        }
        // The NV21 bytes travel in the data field of input slot 0, whose textureID stays -1 from
        // init.
        mTextureDataInput[0].data = mediaData.mOutputNV21Array;
        mRenderParam.pts = mediaData.mTimestampMs;
        result = mMediaEffectAPI.renderFilter(mNV21ToTextureFilterID, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
        if (result != 0) {
            MediaEffectLog.e(TAG, "renderFilter error mNV21ToTextureFilterID=" + mNV21ToTextureFilterID + " result=" + result);
        } else {
            // Width and height become the scaled size, so later stages see the texture's real
            // dimensions; on failure all three fields stay as they were.
            mediaData.mTextureId = mTextureDataOutput.textureID;
            mediaData.mWidth = mScaledTextureWidth;
            mediaData.mHeight = mScaledTextureHeight;
        }
    }
    
}
