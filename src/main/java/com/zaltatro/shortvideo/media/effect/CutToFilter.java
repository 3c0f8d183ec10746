/*
 * Renders a two-input transition through MediaEffectAPI. init creates a native filter handle and
 * an output texture, updateParam deep-copies a list of time intervals, and processData renders the
 * frame's two textures into the output when the frame time falls inside an interval. processData
 * does nothing until init has succeeded and a param has been set. destroy releases the handle and
 * the texture and clears the init flag.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

//转场
public class CutToFilter extends BaseFilter{
    private final String TAG = CutToFilter.class.getSimpleName();
    /**
     * Handle returned by createFilter; 0 means no native filter exists, and destroy uses that to
     * skip the release.
     */
    private int mCutToFilterID = 0;

    public CutToFilter() {
        super();
        mFilterType = 17;
        mBaseParam = new CutToParam();
    }

    @Override
    public void updateParam(BaseParam baseParam) {
        // A null param is ignored and leaves mParamIsSet unchanged. The copy is deep, so later
        // edits to the caller's object do not reach the filter. Any other BaseParam subtype fails
        // the cast with ClassCastException.
        if (baseParam != null) {
            ((CutToParam)mBaseParam).copyValueFrom((CutToParam)baseParam);
            mParamIsSet = true;
        }
    }

    @Override
    public BaseParam getParam() {
        // Returns the live internal object, not a copy, so edits to it change what processData
        // reads.
        return mBaseParam;
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        // A non-positive size or a null API skips the whole setup, which leaves mIsInit false so
        // processData stays a no-op.
        if (textureWidth > 0 && textureHeight > 0 && mediaEffectAPI != null) {
            mTextureWidth = textureWidth;
            mTextureHeight = textureHeight;
            mMediaEffectAPI = mediaEffectAPI;
            mFilterInitParam.nTextureWidth = mTextureWidth;
            mFilterInitParam.nTextureHeight = mTextureHeight;
            mCutToFilterID = mMediaEffectAPI.createFilter(mFilterType, mFilterInitParam);

            mTextureDataInput[0].textureID = -1;
            mTextureDataInput[0].data = null;
            mTextureDataInput[1].textureID = -1;
            mTextureDataInput[1].data = null;

            // 3553 = GL_TEXTURE_2D
            mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
            mTextureDataOutput.data = null;

            mIsInit = true;
            MediaEffectLog.i(TAG, "init textureWidth="+textureWidth+" textureHeight="+textureHeight+
             " mCutToFilterID="+mCutToFilterID);
        }
    }

    @Override
    public void destroy() {
        if (mCutToFilterID != 0) {
            mMediaEffectAPI.destroyFilter(mCutToFilterID);
            mCutToFilterID = 0;
        }
        if (mTextureDataOutput.textureID != -1) {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            mTextureDataOutput.textureID = -1;
        }
        mIsInit = false;
    }

    @Override
    public void processData(MediaData mediaData) {
        // Both source textures must be valid (not -1); otherwise the frame passes through
        // unchanged.
        if (mIsInit && mediaData != null && -1 != mediaData.mTextureId && -1 != mediaData.mTextureId1
                && mParamIsSet) {
            mTextureDataInput[0].textureID = mediaData.mTextureId;
            mTextureDataInput[0].data = null;
            mTextureDataInput[1].textureID = mediaData.mTextureId1;
            mTextureDataInput[1].data = null;

            mTextureDataOutput.data = null;

            mRenderParam.pts = mediaData.mTimestampMs;

            CutToParam cutToParam = (CutToParam) mBaseParam;
            int len = cutToParam.mCutToInternalParams.size();
            // The inputs are set once, before this loop. If several intervals contain the frame
            // time, each render reads the same two source textures, and the last successful render
            // decides the output.
            for (int i = 0; i < len; i++) {
                CutToParam.CutToInternalParam cutToInternalParam = cutToParam.mCutToInternalParams.get(i);
                float startTime = cutToInternalParam.startTime;
                float endTime = cutToInternalParam.endTime;

                // Interval bounds are in seconds and the timestamp is in milliseconds. For
                // example, 2500 ms gives pts 2.5; with startTime 2.0 and endTime 3.0, the progress
                // in slot 1 is 0.5. Both bounds are inclusive, so progress runs from 0 to 1.
                float pts = mediaData.mTimestampMs / 1000.0f;
                if (pts >= startTime && pts <= endTime) {
                    mFilterParam.fValueArray[0] = cutToInternalParam.filterType;
                    mFilterParam.fValueArray[1] = (pts - startTime) / (endTime - startTime);
                    MediaEffectLog.i(TAG, "processData mFilterParam.fValueArray[1]=" + mFilterParam.fValueArray[1] + " pts=" + pts + " startTime="
                     + startTime + " endTime="+endTime);

                    int result = mMediaEffectAPI.setFilterParam(mCutToFilterID, mFilterParam);
                    if (result != 0) {
                        MediaEffectLog.e(TAG, "setFilterParam error mCutToFilterID=" + mCutToFilterID + " result=" + result);
                        return;                        //参数设置失败，不做下面的渲染
                    }

                    result = mMediaEffectAPI.renderFilter(mCutToFilterID, mTextureDataInput, 2, mTextureDataOutput, mRenderParam);
                    if (result != 0) {
                        MediaEffectLog.e(TAG, "renderFilter error mCutToFilterID=" + mCutToFilterID + " result=" + result);
                        return;
                    }

                    // Only a successful render replaces the frame's texture; on either error the
                    // early return leaves mTextureId as it was.
                    mediaData.mTextureId = mTextureDataOutput.textureID;
                }
            }
        }
    }
}
