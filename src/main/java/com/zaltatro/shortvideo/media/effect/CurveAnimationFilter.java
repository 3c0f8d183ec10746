/*
 * Computes six per-frame values from the frame's position within its source entry and sends them
 * to engine filter type 32 before rendering. updateParam copies the entry list and builds
 * mStartPtsArray, the cumulative start time of each entry. processData uses data.mSourceIndex to
 * pick the entry and measures how far data.mTimestampMs is past that entry's start. It then fills
 * fValueArray, easing the first three slots from an offset toward zero with getCurveValue.
 * Parameters are set on every frame, so setFilterParam and renderFilter run back to back.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.List;

/**
 * 曲线动画滤镜
 */
public class CurveAnimationFilter extends BaseFilter {
    private final String TAG = CurveAnimationFilter.class.getSimpleName();

    private int mPictureDynamicID = 0;         //滤镜ID
    /**
     * Start time of each entry in the parameter list, on the mTimestampMs scale, rebuilt on every
     * updateParam.
     */
    private long mStartPtsArray[] = null;

    public CurveAnimationFilter() {
        mFilterType = 32;
        mBaseParam = new CurveAnimationParam();
    }

    /**
     * 更新滤镜参数
     *
     * @param param 更新的滤镜参数
     */
    @Override
    public void updateParam(BaseParam param) {
        if (null != param) {
            ((CurveAnimationParam) mBaseParam).copyValueFrom((CurveAnimationParam) param);

            List<CurveAnimationParam.CurveAnimationInternalParam> paramList = ((CurveAnimationParam) mBaseParam).mCurveAnimationInternalParamList;
            if (paramList == null || paramList.size() <= 0) {
                mParamIsSet = false;
            } else {
                // Each start is the sum of the earlier durations: durations 3000, 1500, 2000 give
                // starts 0, 3000, 4500, and the last duration is not summed.
                int len = paramList.size();
                mStartPtsArray = new long[len];
                mStartPtsArray[0] = 0;
                long tempPts = 0;
                for (int i = 1; i < len; i++) {
                    CurveAnimationParam.CurveAnimationInternalParam internalParam = paramList.get(i - 1);
                    tempPts += internalParam.duration;
                    mStartPtsArray[i] = tempPts;
                }
                mParamIsSet = true;
            }
        }
    }

    /**
     * 获取滤镜参数
     *
     * @return 返回滤镜参数
     */
    @Override
    public BaseParam getParam() {
        return mBaseParam;
    }

    /**
     * 初始化滤镜
     *
     * @param textureWidth 输入纹理宽
     * @param textureHeight 输入纹理高
     * @param mediaEffectApi 调用接口的指针
     */
    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectApi) {
        if (textureWidth <= 0 || textureHeight <= 0) {
            return;
        }
        if (null == mediaEffectApi) {
            return;
        }
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI = mediaEffectApi;

        mFilterInitParam.nTextureWidth = mTextureWidth;
        mFilterInitParam.nTextureHeight = mTextureHeight;
        //创建曲线动画滤镜
        mPictureDynamicID = mMediaEffectAPI.createFilter(32, mFilterInitParam);
        //创建渲染输入、输出结构
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
        mTextureDataOutput.data = null;
        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth +
                " textureHeight=" + textureHeight +
                " mPictureDynamicID=" + mPictureDynamicID);
    }

    /**
     * 销毁滤镜
     */
    @Override
    public void destroy() {
        if (0 != mPictureDynamicID) {
            mMediaEffectAPI.destroyFilter(mPictureDynamicID);
            mPictureDynamicID = 0;
        }
        if (mTextureDataOutput.textureID != -1) {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            mTextureDataOutput.textureID = -1;
        }
        mIsInit = false;
    }

    /**
     * Rises from 0 to 1 and overshoots on the way: input 0 gives sin(-π/2) + 1 = 0, input 0.5
     * gives about 1.125, and input 1 gives 2^-5 · sin(2π) + 1 = 1.
     */
    private double getCurveValue(double input) {
        double s = 0.4 / 4.0;
        return Math.pow(2, (-10) * input * 1 / 2) * Math.sin(((input * 1 / 2 - s) * 2 * Math.PI) / 0.4) + 1;
    }

    /**
     * 处理数据
     *
     * @param data 输入参数
     */
    @Override
    public void processData(MediaData data) {
        if (!mIsInit || null == data || -1 == data.mTextureId || !mParamIsSet) {
            return;
        }

        mTextureDataInput[0].textureID = data.mTextureId;
        mTextureDataInput[0].data = null;
        mTextureDataOutput.data = null;
        mRenderParam.pts = data.mTimestampMs;

        CurveAnimationParam tempParam = (CurveAnimationParam) mBaseParam;
        int len = tempParam.mCurveAnimationInternalParamList.size();

        // An index outside the list, or a negative timestamp, leaves the frame untouched.
        if (data.mSourceIndex < 0 || data.mSourceIndex >= len) {
            return;
        }
        if (data.mTimestampMs < 0) {
            return;
        }

        CurveAnimationParam.CurveAnimationInternalParam internalParam = tempParam.mCurveAnimationInternalParamList.get(data.mSourceIndex);
        // Disabled entries and non-positive durations skip this frame's render entirely.
        if (!internalParam.isEnable || internalParam.duration <= 0) {
            return;
        }
        long duration = internalParam.duration;
        if (duration > 2000) {
            duration = 2000;
        } else {
            duration = 400;
        }
        if (data.mSourceIndex >= mStartPtsArray.length) {
            return;
        }
        long startPts = mStartPtsArray[data.mSourceIndex];
        // Time since the current entry started, clamped at zero for frames stamped before it.
        float diffPts = data.mTimestampMs - startPts;
        if (diffPts < 0) {
            diffPts = 0;
        }
        mFilterParam.fValueArray[0] = 0.0f;
        mFilterParam.fValueArray[1] = 0.0f;
        mFilterParam.fValueArray[2] = 0.0f;
        // Grows with elapsed time for as long as the entry plays: 1000 ms past the start gives
        // 1.03.
        mFilterParam.fValueArray[3] = 1.0f + 0.00003f * diffPts;
        // Slots 4 and 5 carry the frame size from data, not the texture size given to init.
        mFilterParam.fValueArray[4] = data.mWidth;
        mFilterParam.fValueArray[5] = data.mHeight;
        // Past the easing window, the first three slots stay at the zeros set above.
        if (diffPts <= duration) {
            float curProgress = diffPts / duration;
            float curveValue = (float) getCurveValue(curProgress);
            // 1 - curveValue falls from 1 to 0 over the window, so with a 720-wide texture slot 0
            // starts at 216 and settles to 0. Slots 1 and 2 scale the same way, starting from -0.2
            // × height and -0.34906587.
            mFilterParam.fValueArray[0] = 0.3f * mTextureWidth * (1.0f - curveValue);
            mFilterParam.fValueArray[1] = -0.2f * mTextureHeight * (1.0f - curveValue);
            mFilterParam.fValueArray[2] = -0.34906587f * (1.0f - curveValue);
        }

        // A rejected parameter set skips rendering, so the frame keeps its input texture.
        int ret = mMediaEffectAPI.setFilterParam(mPictureDynamicID, mFilterParam);
        if (ret != 0) {
            MediaEffectLog.e(TAG, "setFilterParam error filterID=" + mPictureDynamicID + " result=" + ret);
        } else {
            mTextureDataInput[0].textureID = data.mTextureId;
            int result = mMediaEffectAPI.renderFilter(mPictureDynamicID, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
            if (result != 0) {
                MediaEffectLog.e(TAG, "renderFilter error filterID=" + mPictureDynamicID + " filterType=" + mFilterType + " result=" + result);
            } else {
                // The frame now refers to this filter's output texture, which is reused and
                // overwritten on each rendered frame.
                data.mTextureId = mTextureDataOutput.textureID;
            }
        }
    }
}
