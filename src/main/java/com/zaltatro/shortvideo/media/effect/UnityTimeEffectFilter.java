/*
 * Applies at most one time-ranged effect to each frame: it walks a list of time windows, takes the
 * first window whose range holds the frame's timestamp, and renders the frame through the native
 * filter for that window's type. init creates six native filters through the effect API, plus one
 * output texture that they all share. updateParam copies the window list in and enables
 * processing. processData does nothing until both init and updateParam have run. destroy releases
 * the native filters and the output texture.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class UnityTimeEffectFilter extends BaseFilter {
    private final String TAG = UnityTimeEffectFilter.class.getSimpleName();
    /**
     * Native filter handles, indexed by the window's filterType (0 to 5) and filled by init.
     */
    private int[] mTimeFiltersID = new int[6];

    public UnityTimeEffectFilter() {
        mFilterType = 102;
        mBaseParam = new UnityTimeEffectParam();
    }

    @Override
    public void updateParam(BaseParam param) {
        // A null param keeps the previous windows and the current mParamIsSet value.
        if (param != null) {
            ((UnityTimeEffectParam)mBaseParam).copyValueFrom((UnityTimeEffectParam)param);
            mParamIsSet = true;
        }
    }

    @Override
    public BaseParam getParam() {
        return mBaseParam;
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        // Bad sizes or a missing API leave mIsInit false, so processData passes every frame
        // through unchanged.
        if(textureWidth <= 0 || textureHeight <= 0 || mediaEffectAPI == null){
            return;
        }
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI = mediaEffectAPI;

        mFilterInitParam.nTextureWidth = mTextureWidth;
        mFilterInitParam.nTextureHeight = mTextureHeight;

        // index in mTimeFiltersID is the filterType of UnityTimeEffectInternalParam
        mTimeFiltersID[0] = mMediaEffectAPI.createFilter(2, mFilterInitParam);
        // The native types are not in index order, for example index 2 creates type 6 and index 5
        // creates type 7, so reordering these lines changes which effect a filterType selects.
        mTimeFiltersID[1] = mMediaEffectAPI.createFilter(3, mFilterInitParam);
        mTimeFiltersID[2] = mMediaEffectAPI.createFilter(6, mFilterInitParam);
        mTimeFiltersID[3] = mMediaEffectAPI.createFilter(4, mFilterInitParam);
        mTimeFiltersID[4] = mMediaEffectAPI.createFilter(5, mFilterInitParam);
        mTimeFiltersID[5] = mMediaEffectAPI.createFilter(7, mFilterInitParam);

        // Only slot 0 is fed, because renderFilter is called with an input count of 1.
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data      = null;

        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data      = null;

        // One output texture serves every time filter; its id replaces the frame's texture after a
        // successful render.
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
        mTextureDataOutput.data      = null;

        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight
                + " mTimeFiltersID[0]=" + mTimeFiltersID[0] + " mTimeFiltersID[1]=" + mTimeFiltersID[1]
                + " mTimeFiltersID[2]=" + mTimeFiltersID[2] + " mTimeFiltersID[3]=" + mTimeFiltersID[3]
                + " mTimeFiltersID[4]=" + mTimeFiltersID[4] + " mTimeFiltersID[5]=" + mTimeFiltersID[5]);
    }

    @Override
    public void destroy() {
        // Slots holding handle 0 are skipped.
        for(int i=0;i<mTimeFiltersID.length;i++){
            if(mTimeFiltersID[i] != 0){
                mMediaEffectAPI.destroyFilter(mTimeFiltersID[i]);
            }
        }

        // The id is reset to -1 so a repeated destroy does not delete the texture twice.
        if(mTextureDataOutput.textureID != -1) {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            mTextureDataOutput.textureID = -1;
        }

        mIsInit = false;
    }

    @Override
    public void processData(MediaData mediaData) {
        // Without params the frame keeps its original texture.
        if(!mIsInit || mediaData == null
                || -1 == mediaData.mTextureId || !mParamIsSet){
            return;
        }
        mTextureDataInput[0].textureID = mediaData.mTextureId;
        mTextureDataInput[0].data      = null;

        mTextureDataOutput.data = null;

        mRenderParam.pts = mediaData.mTimestampMs;
        UnityTimeEffectParam unityTimeEffectParam = (UnityTimeEffectParam)mBaseParam;
        int len = unityTimeEffectParam.mUnityTimeEffectInternalParams.size();
        // Windows are checked in list order and the first match wins. For example, with [0,1000]
        // type 1 and [500,2000] type 3, a frame at 700 gets type 1 only.
        for(int i=0;i<len;i++) {
            UnityTimeEffectParam.UnityTimeEffectInternalParam unityTimeEffectInternalParam = unityTimeEffectParam.mUnityTimeEffectInternalParams.get(i);
            float startTime = unityTimeEffectInternalParam.startTime;
            float endTime = unityTimeEffectInternalParam.endTime;
            int filterType = unityTimeEffectInternalParam.filterType;

            float pts = mediaData.mTimestampMs;
            // startTime and endTime both -1 means the effect covers the whole duration
            if ((pts >= startTime && pts <= endTime) || ((-1 == startTime) && (-1 == endTime))) {
                // An out-of-range type ends the search for this frame, so later windows are not
                // tried and the frame stays unchanged.
                if (filterType < 0 || filterType > 5) {
                    return;
                }
                int result = mMediaEffectAPI.renderFilter(mTimeFiltersID[filterType], mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
                // On a render failure the frame keeps its input texture.
                if (result != 0) {
                    MediaEffectLog.e(TAG, "renderFilter error mTimeFiltersID[filterType]=" + mTimeFiltersID[filterType] + " filterType=" + filterType + " result=" + result);
                    return;
                }
                mediaData.mTextureId = mTextureDataOutput.textureID;
                return;
            }
        }
    }
}
