/*
 * Draws the lyric quads that are visible at each frame's time onto a copy of that frame, through a
 * native filter of type 30 created via MediaEffectAPI. init must run first: it creates the native
 * filter and an output texture of the frame size. updateParam stores the settings and arms the
 * filter only when checkParam passes. processData adds the lyric offset to the frame time, gets
 * the row data from LyricLoad and copies the frame into the output texture. renderOneRowLyric then
 * sends the alpha and coordinates of each visible quad to the native filter and renders the quad.
 * Only if every render succeeds does the frame's texture id switch to the output texture. destroy
 * releases the filter and the output texture.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.BaseFilter;
import com.zaltatro.shortvideo.media.effect.BaseParam;
import com.zaltatro.shortvideo.media.effect.MediaEffectContext;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.List;

public class DynamicLyricFilter extends BaseFilter {
    private final String TAG = DynamicLyricFilter.class.getSimpleName();
    /**
     * Handle returned by createFilter. A value of 0 means no native filter, and destroy checks for
     * it.
     */
    private int		                  mDynamicLyricFilterID = 0;
    MediaEffectContext                mMediaEffectContext = null;
    private LyricLoad                 mLyricLoad = null;
    // Start time in ms of the row being drawn, used for the exit window.
    private double                    mRowStartTime = 0;

    public DynamicLyricFilter(MediaEffectContext mediaEffectContext, LyricLoad lyricLoad) {
        // The same type number that init passes to createFilter.
        mFilterType = 30;
        mBaseParam            = new DynamicLyricParam();
        mMediaEffectContext  = mediaEffectContext;
        mLyricLoad            = lyricLoad;
    }

    /**
     * The filter is armed only when the show flag is set and the offset is not negative. For
     * example, an offset of -10 leaves mParamIsSet false, so processData does nothing.
     */
    private boolean checkParam(DynamicLyricParam param) {
        return param.mLyricIsShow && (param.mLyricOffsetPts >= 0);
    }

    @Override
    public void updateParam(BaseParam param) {
        if (param == null) {
            return;
        }
        ((DynamicLyricParam)mBaseParam).copyValueFrom((DynamicLyricParam)param);
        if(!checkParam((DynamicLyricParam)mBaseParam)) {
            mParamIsSet = false;
        } else {
            mParamIsSet = true;
        }
    }

    @Override
    public BaseParam getParam(){
        return mBaseParam;
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        // On a bad size or a missing API, mIsInit stays false, so processData and destroy do
        // nothing.
        if (textureWidth <= 0 || textureHeight <= 0 || mediaEffectAPI == null) {	
            return;
        }
        mTextureWidth  = textureWidth;
	    mTextureHeight = textureHeight;
        mMediaEffectAPI	 = mediaEffectAPI;

	    mFilterInitParam.nTextureWidth  = mTextureWidth;
        mFilterInitParam.nTextureHeight = mTextureHeight;
	    // The native filter is created at the same size as the output texture. Its handle is used
	    // by setFilterParam, renderFilter and destroyFilter.
	    mDynamicLyricFilterID = mMediaEffectAPI.createFilter(30, mFilterInitParam);

        // Slot 0 is filled with the lyric texture for each quad during rendering. renderFilter is
        // called with an input count of 1, so slot 1 stays unused here.
        mTextureDataInput[0].textureID = (-1);
        mTextureDataInput[0].data      = null;

        mTextureDataInput[1].textureID = (-1);
	    mTextureDataInput[1].data = null;

        // Receives the copied frame and the lyric drawing, then becomes the frame's texture. Each
        // processData copies over it again.
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D,mTextureWidth,mTextureHeight);
        mTextureDataOutput.data = null;

        mIsInit = true;
	    MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight
                + " mDynamicLyricFilterID=" + mDynamicLyricFilterID);
    }

    @Override
    public void destroy() {
        // Running destroy a second time does nothing, because mIsInit is false by then.
        if(mIsInit){
            if (mDynamicLyricFilterID != 0) {
                mMediaEffectAPI.destroyFilter(mDynamicLyricFilterID);		
                mDynamicLyricFilterID = 0;
            }
            if (mTextureDataOutput.textureID != -1) {
                OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
                mTextureDataOutput.textureID = -1;
            }
            mIsInit = false;
        }
    }

    private boolean renderOneRowLyric(long currentPTS,
                                      List<RowInfo> rowInfoList,
                                      List<CurveType> curveTypeList,
                                      float rowTime,
                                      int lyricTextureID,
                                      int showMode){
        // A curveType of -1 means curveDeal gets no entry or exit curve for the quad.
        float offset = -1.0f;
        int curveType = -1;
        //全部绘制
        for (int j = 0; j < rowInfoList.size(); j++) {
            List<CoordInfo> coordInfoList = rowInfoList.get(j).mCoordInfoList;
            for (int i = 0; i < coordInfoList.size(); i++) {
                CoordInfo info = coordInfoList.get(i);
                // Both bounds are inclusive. A quad spanning 1000 to 1200 ms draws at 1000 and at
                // 1200 but not at 1201.
                if (currentPTS < info.mStartTime || currentPTS > info.mEndTime) {
                    continue;
                }
                // dis is the time in ms since this quad's own start. rowDis is the time since the
                // row's start, which the exit window is measured against.
                float dis = currentPTS - info.mStartTime;
                float rowDis = (float) (currentPTS - mRowStartTime);
                // Slot 0 is the quad's opacity. It is fully opaque unless the exit curve below
                // lowers it.
                mFilterParam.fValueArray[0] = 1.0f;
                curveType = -1;
                //提拉类型
                if (curveTypeList != null) {
                    int listSize = curveTypeList.size();
                    // Two curve types give only an entry curve (3) during the first 500 ms. Three
                    // types also give an exit curve (4) during the last 500 ms of rowTime. Any
                    // other count gives no curve. Example: rowTime 3000, rowDis 2750 gives offset
                    // (2750-2500)/500 = 0.5 and slot 0 = 0.5.
                    if(2 == listSize){
                        // Entry example: dis 250 gives offset 250/500 = 0.5 with curveType 3.
                        if(dis <= 500){
                            curveType = 3;
                            offset = dis / 500;
                        }
                    }else if(3 == listSize){
                        if(dis <= 500){
                            curveType = 3;
                            offset = dis / 500;
                        }else if(rowDis > (rowTime - 500)){
                            curveType = 4;
                            offset = (rowDis - (rowTime - 500)) / 500;
                            // Opacity falls linearly from 1 to 0 over the last 500 ms. For
                            // example, rowTime 3000 and rowDis 2900 give offset 0.8 and opacity
                            // 0.2.
                            mFilterParam.fValueArray[0] = 1.0f - offset;
                        }
                    }
                }
                // The quad's index and the quad count of its row go to curveDeal together with the
                // curve data. The returned coordinates, not the raw info, are the ones sent.
                CoordInfo coord = DynamicLyricTools.curveDeal(info, i, coordInfoList.size(), curveTypeList,
                        offset, curveType, showMode);
                // Slots 1-4 take the vertex left, right, top and down values, and slots 5-8 take
                // the texture values in the same order.
                mFilterParam.fValueArray[1] = coord.mVertexCoordLeft;
                mFilterParam.fValueArray[2] = coord.mVertexCoordRight;
                mFilterParam.fValueArray[3] = coord.mVertexCoordTop;
                mFilterParam.fValueArray[4] = coord.mVertexCoordDown;
                mFilterParam.fValueArray[5] = coord.mTextureCoordLeft;
                mFilterParam.fValueArray[6] = coord.mTextureCoordRight;
                mFilterParam.fValueArray[7] = coord.mTextureCoordTop;
                mFilterParam.fValueArray[8] = coord.mTextureCoordDown;
                // A nonzero result ends the whole pass with false, so the quads that remain are
                // not drawn.
                int result = mMediaEffectAPI.setFilterParam(mDynamicLyricFilterID, mFilterParam);
                if (result != 0) {
                    MediaEffectLog.e(TAG, "setFilterParam error filterID=" + mDynamicLyricFilterID + " result=" + result);
                    return false;
                }
                // The input is the lyric texture. The output texture already holds the frame copy,
                // so each quad is rendered on top of it.
                mTextureDataInput[0].textureID = lyricTextureID;
                mTextureDataInput[0].data = null;
                mTextureDataOutput.data = null;

                mRenderParam.pts = currentPTS;
                result = mMediaEffectAPI.renderFilter(mDynamicLyricFilterID, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
                if (result != 0) {
                    MediaEffectLog.e(TAG, "filterRender error filterID=" + mDynamicLyricFilterID + " result=" + result);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void processData(MediaData data) {
        // Each of these must hold for a frame to be touched. Otherwise data passes through
        // unchanged.
        if (mIsInit && data != null && -1 !=  data.mTextureId
                && mParamIsSet && mLyricLoad != null) {
            //显示状态
            int showMode = ((DynamicLyricParam)mBaseParam).mLyricShowMode;
            //偏移时间戳
            long offsetPTS = ((DynamicLyricParam)mBaseParam).mLyricOffsetPts;
            //当前时间戳 = 数据时间戳 + 偏移时间戳
            long currentPTS = data.mTimestampMs + offsetPTS;
            // A null result means there is no lyric at this time, and the frame keeps its texture.
            LyricRenderRowInfo lyricRowInfo = mLyricLoad.GetLyricRenderRowInfo(currentPTS);
            if (lyricRowInfo == null) {
                return;
            }
            List<RowInfo> rowInfoList = lyricRowInfo.rowInfoList;
            List<CurveType> curveTypeList = lyricRowInfo.curveTypeList;
            // The row's duration. For example, start 10000 and end 13000 give 3000, which sets
            // where the exit window begins.
            float rowTime = lyricRowInfo.endTime - lyricRowInfo.startTime;
            // Stored before rendering because renderOneRowLyric reads it to measure rowDis.
            mRowStartTime = lyricRowInfo.startTime;
            TextureInfo textureInfo = lyricRowInfo.textureInfo;
            // Returning here, before the copy, leaves the output texture untouched.
            if (rowInfoList == null || rowInfoList.size() <= 0) {
                return;
            }
            //把原数据拷贝到输出纹理上
		    mMediaEffectContext.copyTexture(data.mTextureId, mTextureDataOutput.textureID, 0,0,
                    mTextureWidth,mTextureHeight);
            //绘制单词歌词
            boolean isSuccess = renderOneRowLyric(currentPTS, rowInfoList, curveTypeList, rowTime, textureInfo.mTextureID, showMode);
            // If any render fails, data keeps its input texture and whatever was partly drawn into
            // the output is ignored.
            if(true == isSuccess){
                data.mTextureId = mTextureDataOutput.textureID;
            }
        }
    }
}
