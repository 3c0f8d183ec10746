/*
 * Animates each frame with one of twelve effect types chosen per source clip. updateParam copies a
 * list whose entries are indexed by the frame's source index, and init creates two native filters
 * from the MediaEffectAPI and an output texture. processData checks the entry for the frame's
 * source and restarts its timing whenever the source index changes. It then renders the frame
 * through one of the two filters with the type, speed and progress, replacing data.mTextureId with
 * the output texture.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class UnityPictureDynamicFilter extends BaseFilter {

    private final String TAG = UnityPictureDynamicFilter.class.getSimpleName();

    /**
     * Handle for types 0 to 7; 0 means not created.
     */
    private int mPictureDynamic8 = 0;
    /**
     * Handle for types 8 to 11; 0 means not created.
     */
    private int mPictureDynamic4 = 0;
    /**
     * Source index of the previous frame; a new value restarts the progress timer.
     */
    private int mCurrentSourceIndex = -1;
    /**
     * Timestamp in ms of the first frame seen for the current source.
     */
    private long mStartPts = -1;

    public UnityPictureDynamicFilter()
    {
        mFilterType = 110;
        mBaseParam = new UnityPictureDynamicParam();
    }

    @Override
    public void updateParam(BaseParam param)
    {
        if(param != null) {
            ((UnityPictureDynamicParam)mBaseParam).copyValueFrom((UnityPictureDynamicParam)param);
            mParamIsSet = true;
        }
    }

    @Override
    public BaseParam getParam()
    {
        return mBaseParam;
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI api)
    {
        if(textureWidth <= 0 || textureHeight <= 0 || api == null)
        {
            return ;
        }
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI = api;
        mFilterInitParam.nTextureWidth = mTextureWidth;
        mFilterInitParam.nTextureHeight = mTextureHeight;
        mPictureDynamic8 = mMediaEffectAPI.createFilter(28, mFilterInitParam);
        mPictureDynamic4 = mMediaEffectAPI.createFilter(29, mFilterInitParam);
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
        mTextureDataOutput.data = null;

        mIsInit = true;

        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight
                + " mPictureDynamic8=" + mPictureDynamic8 + " mPictureDynamic4=" + mPictureDynamic4);
    }

    @Override
    public void destroy()
    {
        if(mPictureDynamic8 != 0)
        {
            mMediaEffectAPI.destroyFilter(mPictureDynamic8);
            mPictureDynamic8 = 0;
        }

        if(mPictureDynamic4 != 0)
        {
            mMediaEffectAPI.destroyFilter(mPictureDynamic4);
            mPictureDynamic4 = 0;
        }

        if(mTextureDataOutput.textureID != -1)
        {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            mTextureDataOutput.textureID = -1;
        }

        mIsInit = false;

    }

    @Override
    public void processData(MediaData data)
    {
        if (mIsInit == false || data == null || -1 == data.mTextureId || mParamIsSet == false)
        {
            return;
        }

        mTextureDataInput[0].textureID = data.mTextureId;
        mTextureDataInput[0].data = null;
        mTextureDataOutput.data = null;
        mRenderParam.pts = data.mTimestampMs;

        UnityPictureDynamicParam unityPictureDynamicParam = ((UnityPictureDynamicParam)mBaseParam);
        int len = unityPictureDynamicParam.mUnityPictureDynamicInternalParamList.size();

        // Frames from a source with no list entry, or with a negative timestamp, pass through
        // unchanged.
        if(data.mSourceIndex<0 || data.mSourceIndex>=len)
        {
            return ;
        }

        if(data.mTimestampMs<0)
        {
            return ;
        }


        UnityPictureDynamicParam.UnityPictureDynamicInternalParam node = unityPictureDynamicParam.mUnityPictureDynamicInternalParamList.get(data.mSourceIndex);
        int type = node.type;
        int speed = node.speed;
        long nodeDuration = node.duration;


        // Entries left at their -1 defaults fail these checks and are skipped.
        if(type < 0 || type>11)
        {
            return ;
        }

        if(speed <0 || speed>2)
        {
            return ;
        }

        if(nodeDuration <= 0)
        {
            return ;
        }

        // Progress is measured from the first frame of each run of a source, so switching back to
        // an earlier source starts it again from 0.
        if(mCurrentSourceIndex != data.mSourceIndex)
        {
            mCurrentSourceIndex = data.mSourceIndex;
            mStartPts = data.mTimestampMs;
        }

        int filterID = mPictureDynamic8;
        int filterType = 28;
        mFilterParam.fValueArray[0] = (float)type;
        // Types 8 to 11 are renumbered 0 to 3 for the second filter, e.g. type 10 goes to
        // mPictureDynamic4 as 2.
        if(type>=8)
        {
            mFilterParam.fValueArray[0] = (float)(type - 8);
            filterID = mPictureDynamic4;
            filterType = 29;
        }
        mFilterParam.fValueArray[1] = (float)speed;
        // Progress is elapsed time over duration: start 5000 ms, duration 2000 ms and a frame at
        // 6000 give 0.5, while 8000 gives 1.5, clamped to 1.0 on the next line. Only the upper
        // bound is clamped.
        mFilterParam.fValueArray[2] = (float)(data.mTimestampMs - mStartPts) / (float)nodeDuration;
        mFilterParam.fValueArray[2] = (mFilterParam.fValueArray[2])>1.0f?1.0f:mFilterParam.fValueArray[2];
        int ret = mMediaEffectAPI.setFilterParam(filterID, mFilterParam);
        if(ret != 0)
        {
            MediaEffectLog.e(TAG, "setFilterParam error filterID=" + filterID + " filterType=" + filterType + " result=" + ret);
            return ;
        }
        // Only mTextureDataInput[0] is read, as the count argument is 1.
        ret  = mMediaEffectAPI.renderFilter(filterID, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
        if(ret != 0)
        {
            MediaEffectLog.e(TAG, "renderFilter error filterID=" + filterID + " filterType=" + filterType + " result=" + ret);
            return ;
        }
        // The frame now points at this filter's shared output texture, which the next rendered
        // frame overwrites.
        data.mTextureId = mTextureDataOutput.textureID;

    }
}
