/*
 * Per-frame record passed between media stages: source and output texture ids, two transform
 * arrays, frame sizes and strides, an input YUV buffer, output byte arrays, face-detection results
 * and rotation settings. Every field is public and mutable, and the defaults mark what a stage has
 * not filled in yet, such as -1 ids and null buffers. CopyInstance moves most of the fields from
 * another frame into this one.
 */
package com.zaltatro.shortvideo.media.common;

import com.zaltatro.shortvideo.media.effect.FaceDetectResult;

import java.nio.ByteBuffer;

public class MediaData {
    //source info
    public boolean mIsOESTexture = false;
    public int mTextureId = -1;
    public int mTextureId1 = -1;
    public int mOutputTexture = -1;

    /**
     * Sized for 16 floats. CopyInstance replaces this reference instead of filling the existing
     * array.
     */
    public float[] mTransform = new float[16];
    public float[] mTransform1 = new float[16];
    public long mTimestampMs = 0;
    public int mSourceIndex = -1;

    //data width and height;
    public int mWidth;
    public int mHeight;
    public int mWidth1;
    public int mHeight1;

    public int mStrideWidth;
    public int mStrideHeight;

    //input
    public ByteBuffer mInputYuvBuffer = null;

    //output
    public byte[] mOutputNV21Array = null;
    public byte[] mOutputRgbaArray = null;

    //deal result
    public FaceDetectResult[] mFaceDetectResult = null;
    public int mCurrentFaceCount = 0;

    public byte[] mDataBytes=null;
    //data coordinate transform
    public int mDataCoordTransformType = -1;
    public int mRotateAngle = 0;

    public void CopyInstance(MediaData mediaData) {
        this.mIsOESTexture = mediaData.mIsOESTexture;
        this.mTextureId = mediaData.mTextureId;
        this.mTextureId1 = mediaData.mTextureId1;
        this.mOutputTexture = mediaData.mOutputTexture;

        this.mTimestampMs = mediaData.mTimestampMs;
        this.mSourceIndex = mediaData.mSourceIndex;

        this.mWidth = mediaData.mWidth;
        this.mHeight = mediaData.mHeight;
        this.mWidth1 = mediaData.mWidth1;
        this.mHeight1 = mediaData.mHeight1;

        this.mStrideWidth = mediaData.mStrideWidth;
        this.mStrideHeight = mediaData.mStrideHeight;

        // Copies references only, so after this call both objects share the same transform arrays,
        // YUV buffer and output arrays, and a write through one shows up in the other.
        this.mTransform = mediaData.mTransform;
        this.mTransform1 = mediaData.mTransform1;

        this.mInputYuvBuffer = mediaData.mInputYuvBuffer;
        this.mOutputNV21Array = mediaData.mOutputNV21Array;
        this.mOutputRgbaArray = mediaData.mOutputRgbaArray;

        this.mDataCoordTransformType = mediaData.mDataCoordTransformType;
        // mFaceDetectResult, mCurrentFaceCount and mDataBytes are not copied and keep this
        // object's own values.
        this.mRotateAngle = mediaData.mRotateAngle;

    }
}
