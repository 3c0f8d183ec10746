/*
 * Runs engine filter type 19 over each frame, feeding it 106-point face landmarks. init stores the
 * API, then creates the engine filter and an output texture. updateParam copies the range into
 * mBaseParam and, when the range is positive, marks the filter ready and sends it as
 * fValueArray[0]. processData renders only when the filter is initialized, configured and has at
 * least one detected face. Before calling renderFilter, it flattens the landmarks into
 * mRenderParam.facePoints.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/**
 * 大眼滤镜，基于人脸/106点模型的滤镜
 */
public class BigEyeFilter extends BaseFilter {
    /**
     * TAG
     */
    private final String TAG = BigEyeFilter.class.getSimpleName();
    /**
     * 滤镜ID
     */
    private int mBigEyeID = 0;
    /**
     * Face count the facePoints array was last sized for; a change triggers reallocation.
     */
    private int mCurrentFaceCount = 0;

    public BigEyeFilter() {
        mFilterType = 19;
        mBaseParam = new BigEyeParam();
        // Each face in facePoints is described by this many x,y pairs.
        mRenderParam.pointCount = 106;
    }

    /**
     * 更新滤镜参数
     *
     * @param param 更新的滤镜参数
     */
    @Override
    public void updateParam(BaseParam param) {
        if (null != param) {
            ((BigEyeParam) mBaseParam).copyValueFrom((BigEyeParam) param);

            // A range of zero or less turns the effect off without contacting the engine.
            if (((BigEyeParam) mBaseParam).range <= 0) {
                mParamIsSet = false;
            } else {
                mParamIsSet = true;
                mFilterParam.fValueArray[0] = ((BigEyeParam) mBaseParam).range;
                int result = mMediaEffectAPI.setFilterParam(mBigEyeID, mFilterParam);
                if (result != 0) {
                    MediaEffectLog.e(TAG, "setFilterParam error mBigEyeID=" + mBigEyeID + " result=" + result);
                }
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
        //创建大眼滤镜
        mBigEyeID = mMediaEffectAPI.createFilter(19, mFilterInitParam);
        //创建渲染输入、输出结构
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
        mTextureDataOutput.data = null;
        // Unlike the beauty filter, init does not replay stored parameters, so updateParam must be
        // called after init for rendering to start.
        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth +
                " textureHeight=" + textureHeight +
                " mBigEyeID=" + mBigEyeID);
    }

    /**
     * 销毁滤镜
     */
    @Override
    public void destroy() {
        if (0 != mBigEyeID) {
            mMediaEffectAPI.destroyFilter(mBigEyeID);
            mBigEyeID = 0;
        }
        if (mTextureDataOutput.textureID != -1) {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            mTextureDataOutput.textureID = -1;
        }
        mIsInit = false;
    }

    private boolean checkDetectResult(MediaData data) {
        // Frames with no detected faces are skipped so the engine never receives an empty landmark
        // array.
        if (data.mCurrentFaceCount < 1 ||
                data.mFaceDetectResult == null ||
                data.mFaceDetectResult.length < 1) {
            return false;
        }
        return true;
    }

    /**
     * Fills mRenderParam.faceCount and facePoints; each of the first faceCount detection results
     * must hold at least 106 points.
     */
    private void updateDetectResult(MediaData data) {
        int currentFaceCount = data.mCurrentFaceCount;
        //目前106点模型，最多支持5个人脸
        if (currentFaceCount > 5) {
            // Example: 7 detected faces render with only the first 5.
            currentFaceCount = 5;
        }
        mRenderParam.faceCount = currentFaceCount;

        if (mCurrentFaceCount != currentFaceCount) {
            mCurrentFaceCount = currentFaceCount;
            // Reallocated only when the clamped count changes, so a steady face count reuses one
            // array across frames.
            mRenderParam.facePoints = new float[mCurrentFaceCount * 106 * 2];
        }
        //拷贝点的坐标值
        for (int i = 0; i < currentFaceCount; i++) {
            for (int j = 0; j < 106; j++) {
                float x = data.mFaceDetectResult[i].facePoints[j].x;
                float y = data.mFaceDetectResult[i].facePoints[j].y;
                // Faces are packed back to back, 212 floats each, x before y; face 1 point 3 lands
                // at 212 + 6 = 218 and 219.
                mRenderParam.facePoints[i * 106 * 2 + j * 2] = x;
                mRenderParam.facePoints[i * 106 * 2 + j * 2 + 1] = y;
            }
        }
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
        // Returns before touching render state, so a frame without faces keeps its input texture.
        if (!checkDetectResult(data)) {
            return;
        }

        mTextureDataInput[0].textureID = data.mTextureId;
        mTextureDataInput[0].data = null;
        mTextureDataOutput.data = null;
        mRenderParam.pts = data.mTimestampMs;

        // Must precede renderFilter because the landmarks travel in mRenderParam.
        updateDetectResult(data);

        int result = mMediaEffectAPI.renderFilter(mBigEyeID, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
        if (result != 0) {
            MediaEffectLog.e(TAG, "renderFilter error mBigEyeID=" + mBigEyeID + " result=" + result);
        } else {
            // Later stages now read this filter's output texture, which is overwritten on the next
            // rendered frame.
            data.mTextureId = mTextureDataOutput.textureID;
        }
    }
}
