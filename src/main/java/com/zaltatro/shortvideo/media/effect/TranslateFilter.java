/*
 * Applies one time-windowed transition to each video frame. Callers copy a list of windows in
 * through updateParam, and init creates five native filters from the MediaEffectAPI, an output
 * texture and a ScaleTransitionFilter. processData does nothing until both init and updateParam
 * have run. It rebuilds everything when the frame size changes, finds the first window that
 * contains the frame time, turns that time into a 0..1 progress and renders the frame through the
 * filter the window selects. The result replaces data.mTextureId. destroy releases what init made.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.effect.transition.ScaleTransitionFilter;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class TranslateFilter extends BaseFilter {

    private final String TAG = TranslateFilter.class.getSimpleName();

    /**
     * Native filter handles indexed by a window's filterType 0 to 4; destroy skips entries that
     * are 0.
     */
    private int [] mTranslatesFilterID = new int[5];
    /**
     * Handles filterType 5 windows; created in init and released in destroy.
     */
    private ScaleTransitionFilter mScaleTransitionFilter = null;

    public TranslateFilter()
    {
        mFilterType = 105;
        mBaseParam = new TranslateParam();
    }

    @Override
    public void updateParam(BaseParam param)
    {
        if(param !=null)
        {
            ((TranslateParam)mBaseParam).copyValueFrom((TranslateParam)param);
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
        // Invalid sizes or a null API leave the filter uninitialised, so processData keeps
        // returning early.
        if(textureWidth <= 0 || textureHeight <= 0 || api == null)
        {
            return ;
        }
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI = api;
        mFilterInitParam.nTextureWidth = mTextureWidth;
        mFilterInitParam.nTextureHeight = mTextureHeight;
        mTranslatesFilterID[0] = mMediaEffectAPI.createFilter(25, mFilterInitParam);
        mTranslatesFilterID[1] = mMediaEffectAPI.createFilter(26, mFilterInitParam);
        mTranslatesFilterID[2] = mMediaEffectAPI.createFilter(27, mFilterInitParam);
        mTranslatesFilterID[3] = mMediaEffectAPI.createFilter(35, mFilterInitParam);
        mTranslatesFilterID[4] = mMediaEffectAPI.createFilter(36, mFilterInitParam);
        // The input slot stays empty until processData puts the frame's texture into it.
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        // Every filterType 0 to 4 renders into this one texture, so its contents are replaced on
        // each rendered frame.
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
        mTextureDataOutput.data = null;

        mScaleTransitionFilter = new ScaleTransitionFilter();
        mScaleTransitionFilter.init(textureWidth, textureHeight, api);

        mIsInit = true;

        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight
                + " mTranslatesFilterID[0]=" + mTranslatesFilterID[0] + "mTranslatesFilterID[1]="
                + mTranslatesFilterID[1] + "mTranslatesFilterID[2]=" + mTranslatesFilterID[2]);
    }

    @Override
    public void destroy()
    {
        for(int i=0;i<mTranslatesFilterID.length;i++)
        {
            if(mTranslatesFilterID[i] != 0)
            {
                mMediaEffectAPI.destroyFilter(mTranslatesFilterID[i]);
            }
        }

        if(mTextureDataOutput.textureID != -1)
        {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            mTextureDataOutput.textureID = -1;
        }

        if(mScaleTransitionFilter != null)
        {
            mScaleTransitionFilter.destroy();
            mScaleTransitionFilter = null;
        }

        mIsInit = false;

    }

    /**
     * Rebuilding is the only way to resize: destroy frees the native filters, output texture and
     * scale filter, then init recreates them at the frame's size with the same API. Equal sizes do
     * nothing.
     */
    private void reInit(int textureWidth, int textureHeight)
    {
        if(mTextureWidth != textureWidth || mTextureHeight != textureHeight)
        {
            destroy();
            init(textureWidth, textureHeight, mMediaEffectAPI);
        }
    }

    @Override
    public void processData(MediaData data)
    {
        if (mIsInit == false || data == null || -1 == data.mTextureId || mParamIsSet == false)
        {
            return;
        }

        // 检查宽高是否相同，必要的时候重新初始化滤镜
        reInit(data.mWidth, data.mHeight);
        mTextureDataInput[0].textureID = data.mTextureId;
        mTextureDataInput[0].data = null;
        mTextureDataOutput.data = null;
        mRenderParam.pts = data.mTimestampMs;

        TranslateParam param = ((TranslateParam)mBaseParam);
        int len = param.mTranslateInternalParamList.size();
        for(int i=0;i<len;i++)
        {
            TranslateParam.TranslateInternalParam node = param.mTranslateInternalParamList.get(i);
            float startTime = node.startTime;
            float endTime = node.endTime;
            // Frame times arrive in milliseconds while window bounds are compared in seconds, e.g.
            // 2500 ms becomes 2.5.
            float curTime = data.mTimestampMs / 1000.0f;
            // Bounds are inclusive and only the first matching window is used; the break at the
            // end of this block stops the search even when no texture was produced.
            if(curTime >=startTime && curTime <= endTime && node.filterType>=0 && node.filterType<=5)
            {
                // Linear progress through the window: start 1.0, end 3.0 and time 2.5 give (2.5 -
                // 1.0) / (3.0 - 1.0) = 0.75.
                float percent = (curTime-startTime)/(endTime-startTime);
                int textureID = -1;
                switch (node.filterType)
                {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // The progress is the only value passed to the native filter.
                        mFilterParam.fValueArray[0] = percent;
                        int ret = mMediaEffectAPI.setFilterParam(mTranslatesFilterID[node.filterType], mFilterParam);
                        if(ret != 0) {
                            MediaEffectLog.e(TAG, "setFilterParam error mTranslatesFilterID[translateInternalParam.filterType]=" + mTranslatesFilterID[node.filterType]+ " result=" + ret);
                            // On a failure the frame keeps its original texture and later windows
                            // are not tried.
                            return ;
                        }
                        ret = mMediaEffectAPI.renderFilter(mTranslatesFilterID[node.filterType], mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
                        if(ret != 0) {
                            MediaEffectLog.e(TAG, "renderFilter error mTranslatesFilterID[translateInternalParam.filterType]=" + mTranslatesFilterID[node.filterType]+ " result=" + ret);
                            return ;
                        }
                        textureID = mTextureDataOutput.textureID;
                        break;
                    case 5:
                        // The scale filter takes the frame's own texture id rather than
                        // mTextureDataInput.
                        textureID = mScaleTransitionFilter.renderScaleTransition(data.mTextureId, percent);
                        break;
                    default:break;
                }
                // A -1 result leaves the frame's texture unchanged.
                if(textureID!=-1)
                {
                    data.mTextureId = textureID;
                }
                break;
            }
        }
    }

}
