/*
 * Applies a skin smoothing and whitening effect by driving engine filter type 14 through
 * MediaEffectAPI. init must run first: it stores the API, creates the engine filter and an output
 * texture of the input size, then replays the stored parameters through updateParam. updateParam
 * copies the settings into mBaseParam and validates them. It then pushes blur and white to the
 * engine, and pushes the lookup image path only when it changed. processData renders only while
 * both mIsInit and mParamIsSet are true, and then points the frame at the filter's own output
 * texture.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.io.File;

/**
 * 美肤滤镜，基础滤镜，附带美肤、以及美白特效
 */
public class BeautyFaceFilter extends BaseFilter {
    private final String TAG = BeautyFaceFilter.class.getSimpleName();

    /**
     * 滤镜ID
     */
    private int mBeautyFaceID = 0;
    /**
     * 上一次的美白参数路径
     */
    private String mLookupImagePath = null;

    public BeautyFaceFilter() {
        mFilterType = 14;
        mBaseParam = new BeautyFaceParam();
    }

    /**
     * 更新滤镜参数
     *
     * @param param 更新的滤镜参数
     */
    @Override
    public void updateParam(BaseParam param) {
        if (null != param) {
            ((BeautyFaceParam) mBaseParam).copyValueFrom((BeautyFaceParam) param);

            // Both strengths at zero means the effect is off, so processData passes frames through
            // untouched.
            if (0 == ((BeautyFaceParam) mBaseParam).blur && 0 == ((BeautyFaceParam) mBaseParam).white) {
                mParamIsSet = false;
            } else if (((BeautyFaceParam) mBaseParam).blur < 0 ||
                    ((BeautyFaceParam) mBaseParam).white < 0 ||
                    ((BeautyFaceParam) mBaseParam).lookupImagePath == null ||
                    true == ((BeautyFaceParam) mBaseParam).lookupImagePath.equals("")) {
                mParamIsSet = false;
            } else {
                // Cleared each time so an unchanged path is not sent again; the engine only gets a
                // path when it differs from mLookupImagePath.
                mFilterParam.sPathArray[0] = null;
                String lookupImagePath = ((BeautyFaceParam) mBaseParam).lookupImagePath;
                //只需要在图片路径发生变化的时候进行处理
                if (null == mLookupImagePath || !(lookupImagePath.equals(mLookupImagePath))) {
                    // A missing file leaves mParamIsSet false and returns before setFilterParam,
                    // so frames pass through unrendered.
                    File file = new File(lookupImagePath);
                    if (!file.exists()) {
                        MediaEffectLog.e(TAG, "checkParam lookupImagePath=" + lookupImagePath + " is no exists");
                        mParamIsSet = false;
                        return;
                    }
                    mLookupImagePath = lookupImagePath;
                    mFilterParam.sPathArray[0] = mLookupImagePath;
                }
                // Slot 1 carries blur and slot 2 white; slot 0 of fValueArray is left as it was.
                mFilterParam.fValueArray[1] = ((BeautyFaceParam) mBaseParam).blur;
                mFilterParam.fValueArray[2] = ((BeautyFaceParam) mBaseParam).white;

                int ret = mMediaEffectAPI.setFilterParam(mBeautyFaceID, mFilterParam);
                if (ret != 0) {
                    MediaEffectLog.e(TAG, "setFilterParam error mBeautyFaceID=" + mBeautyFaceID + " result=" + ret);
                    // Forgetting the cached path makes the next successful update resend it;
                    // mParamIsSet keeps its earlier value here.
                    mLookupImagePath = null;
                } else {
                    mParamIsSet = true;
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
        //创建美肤滤镜
        mBeautyFaceID = mMediaEffectAPI.createFilter(14, mFilterInitParam);
        //创建渲染输入、输出结构
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
        mTextureDataOutput.data = null;
        mIsInit = true;
        // Replays whatever is already in mBaseParam so the newly created engine filter receives
        // the current blur, white and path.
        updateParam(mBaseParam);
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth +
                " textureHeight=" + textureHeight +
                " mBeautyFaceID=" + mBeautyFaceID);
    }

    /**
     * 销毁滤镜
     */
    @Override
    public void destroy() {
        if (0 != mBeautyFaceID) {
            mMediaEffectAPI.destroyFilter(mBeautyFaceID);
            mBeautyFaceID = 0;
        }
        if (mTextureDataOutput.textureID != -1) {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            mTextureDataOutput.textureID = -1;
        }
        // Forgetting the path makes the next init resend it to the new engine filter.
        mLookupImagePath = null;
        mParamIsSet = false;
        mIsInit = false;
    }

    /**
     * 处理数据
     *
     * @param data 输入参数
     */
    @Override
    public void processData(MediaData data) {
        // Any failed check returns with data unchanged, so the frame keeps its input texture.
        if (!mIsInit || null == data || -1 == data.mTextureId || !mParamIsSet) {
            return;
        }

        mTextureDataInput[0].textureID = data.mTextureId;
        mTextureDataInput[0].data = null;
        mTextureDataOutput.data = null;
        mRenderParam.pts = data.mTimestampMs;

        // Passes 1 as the input count, matching the single slot filled above; the result is
        // written into the texture created in init.
        int result = mMediaEffectAPI.renderFilter(mBeautyFaceID, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
        if (result != 0) {
            MediaEffectLog.e(TAG, "renderFilter error mBeautyFaceID=" + mBeautyFaceID + " result=" + result);
        } else {
            // The same output texture is reused every frame, so a later stage must consume it
            // before this filter renders again.
            data.mTextureId = mTextureDataOutput.textureID;
        }
    }
}
