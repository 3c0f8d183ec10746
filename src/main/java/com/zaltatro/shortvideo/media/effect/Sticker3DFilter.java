/*
 * Applies a 3D sticker to frames with detected faces through the effect engine behind
 * MediaEffectAPI. init asks the engine for a filter and allocates an output texture at the input
 * size. updateParam validates the sticker's JSON paths and passes them to that filter. processData
 * sends the frame texture, timestamp and up to five faces' landmarks to renderFilter and replaces
 * the frame texture with the output. updateParam uses the id stored by init, so init must run
 * first or the paths go to id 0.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.io.File;

public class Sticker3DFilter extends BaseFilter {

    private final String TAG = Sticker3DFilter.class.getSimpleName();
    private int mSticker3DFilterID = 0;
    /**
     * Holds the clamped face count of the last rendered frame; a change triggers reallocating the
     * landmark array.
     */
    private int mCurrentFaceCount = 0; //保存前几帧人脸个数
    public Sticker3DFilter() {
        mFilterType = 23;
        mBaseParam = new Sticker3DParam();
    }
    /**
     * Both paths must be non-empty and the file at jsonPath must exist; jsonParentPath is only
     * checked for emptiness.
     */
    private boolean checkParam(Sticker3DParam slideValue){
        boolean isCorrect = false;
        if(slideValue.jsonPath != null && !slideValue.jsonPath.isEmpty() &&
                slideValue.jsonParentPath != null && !slideValue.jsonParentPath.isEmpty()){
            File file = null;
            if (slideValue.jsonPath != null && !slideValue.jsonPath.isEmpty()){
                file = new File(slideValue.jsonPath);
                if(!file.exists()){
                    return  isCorrect;
                }
            }
            isCorrect = true;
        }
        return isCorrect;
    }

    @Override
    public void updateParam(BaseParam baseParam){
        if (baseParam != null){
            // mParamIsSet goes true before validation and back to false on any failure, so a
            // rejected update stops sticker rendering rather than keeping the old sticker.
            mParamIsSet = true;
            ((Sticker3DParam)mBaseParam).copyValueFrom((Sticker3DParam)baseParam);
            if (!checkParam((Sticker3DParam) mBaseParam)){
                mParamIsSet = false;
                return;
            }
            // Index 0 takes jsonPath and index 1 takes jsonParentPath.
            mFilterParam.sPathArray[0] = ((Sticker3DParam) mBaseParam).jsonPath;
            mFilterParam.sPathArray[1] = ((Sticker3DParam) mBaseParam).jsonParentPath;
            int ret = mMediaEffectAPI.setFilterParam(mSticker3DFilterID, mFilterParam);
            // After a nonzero result the filter stays disabled until a later update succeeds.
            if (ret != 0){
                MediaEffectLog.e(TAG, "setFilterParam error mSticker3DFilterID=" + mSticker3DFilterID + " result=" + ret);
                mParamIsSet = false;
                return;
            }
        }
    }

    @Override
    public BaseParam getParam(){
        // Hands out the stored instance itself rather than a copy, so caller edits change the
        // stored values directly.
        return mBaseParam;
    }

    @Override
    public void init(final int width, final int height, final MediaEffectAPI mediaEffectAPI) {
        // Bad arguments return early, so nothing is created and mIsInit stays false.
        if (width <=0 ||
                height <=0 ||
                mediaEffectAPI == null) return;
        mTextureWidth = width;
        mTextureHeight = height;
        mMediaEffectAPI = mediaEffectAPI;
        mFilterInitParam.nTextureWidth = mTextureWidth;
        mFilterInitParam.nTextureHeight = mTextureHeight;
        // Every later engine call uses this id, and destroy skips the engine release when the id
        // is 0.
        mSticker3DFilterID = mMediaEffectAPI.createFilter(23, mFilterInitParam);
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;
        // Engine output lands in this texture. It becomes the frame's texture after a successful
        // render and is deleted in destroy.
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D,
                mTextureWidth, mTextureHeight);
        mTextureDataOutput.data = null;
        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + width + " textureHeight=" + height + " mSticker3DFilterID=" + mSticker3DFilterID);
    }

    @Override
    public void destroy() {
        // Does nothing unless the filter is initialized. The ids are reset to 0 and -1, so
        // repeating destroy has no effect.
        if(mIsInit) {
            if (mSticker3DFilterID != 0) {
                mMediaEffectAPI.destroyFilter(mSticker3DFilterID);
                mSticker3DFilterID = 0;
                mIsInit = false;
            }
            if (mTextureDataOutput.textureID != -1) {
                OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
                mTextureDataOutput.textureID = -1;
            }
            mIsInit = false;
        }
    }

    private boolean checkDetectResult(final MediaData mediaData) {
        boolean detectOk = false;
        // Rejects frames with a non-positive face count or an empty detect result.
        if (mediaData.mCurrentFaceCount <= 0 ||
                mediaData.mFaceDetectResult == null ||
                mediaData.mFaceDetectResult.length < 1) {
            return detectOk;
        }
        detectOk = true;
        return detectOk;
    }

    @Override
    public void processData(MediaData mediaData) {
        // An uninitialized filter or a null frame returns without logging.
        if(!mIsInit || mediaData == null ) return;
        // A frame with no texture, no valid params or no faces keeps its texture.
        if(-1 == mediaData.mTextureId
                || !mParamIsSet
                || !checkDetectResult(mediaData)) return;
        mTextureDataInput[0].textureID = mediaData.mTextureId;
        mTextureDataInput[0].data = null;
        mTextureDataOutput.data = null;
        mRenderParam.pts = mediaData.mTimestampMs;
        updateDetectResult(mediaData);
        // Only input slot 0 is filled, so the input count is 1.
        int ret = mMediaEffectAPI.renderFilter(mSticker3DFilterID, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
        // A failed render is logged and the frame keeps its input texture.
        if (ret != 0){
            MediaEffectLog.e(TAG, "renderFilter error mSticker3DFilterID=" + mSticker3DFilterID + " result=" + ret);
            return;
        }
        mediaData.mTextureId = mTextureDataOutput.textureID;
    }

    /**
     *
     * @param mediaData face相关人脸关键点数据 只使用前5个
     */
    private void updateDetectResult(final MediaData mediaData) {
        int faceCount = mediaData.mCurrentFaceCount;
        // Clamps to five faces; for example, 8 detected faces send faceCount 5.
        if (faceCount > 5) {
            faceCount = 5;
        }

        mRenderParam.faceCount = faceCount;
        // The array is reused while the clamped count stays the same, and each frame overwrites
        // all faceCount*212 entries.
        if (mCurrentFaceCount != faceCount) {
            mCurrentFaceCount = faceCount;
            mRenderParam.facePoints = new float[mCurrentFaceCount * 106 * 2];
        }
        // This reads faceCount results of 106 points each, so mFaceDetectResult must hold at least
        // that many.
        for (int i = 0; i < faceCount; ++i) {
            for (int j = 0; j < 106; ++j) {
                float x = mediaData.mFaceDetectResult[i].facePoints[j].x;
                float y = mediaData.mFaceDetectResult[i].facePoints[j].y;
                // Points are stored as interleaved x, y pairs, 212 floats per face; for example,
                // face 2 point 10 lands at 2*212+20 = 444 and 445.
                mRenderParam.facePoints[i * 106 * 2 + j * 2] = x;
                mRenderParam.facePoints[i * 106 * 2 + j * 2 + 1] = y;
            }
        }
    }

}
