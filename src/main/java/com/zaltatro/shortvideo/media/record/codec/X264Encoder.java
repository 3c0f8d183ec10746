/*
 * Encodes video in software. The currently bound GL framebuffer is read as RGBA, converted to I420
 * and passed to a native encoder, and each packet the native side writes into the shared
 * VideoEncodeDataWrapper goes to the data callback. initialized() must run first; encode() and
 * canEncode() accept frames only between start() and the end-of-stream flush.
 */
package com.zaltatro.shortvideo.media.record.codec;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;
import com.zaltatro.shortvideo.media.utils.YuvUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class X264Encoder {
    public static final String TAG = X264Encoder.class.getSimpleName();
    private int mWidth = 0;
    private int mHeight = 0;

    private VideoStreamFormat mFormat;
    private IEncoderDataCallback mEncoderCallback = null;
    private boolean mStartRecording;
    private ByteBuffer mRawBuffer;
    private byte[] mYUVArray;
    VideoEncodeDataWrapper mVideoEncodeDataWrapper;

    public boolean initialized(VideoStreamFormat videoStreamFormat) {
        mFormat = videoStreamFormat;
        mWidth = videoStreamFormat.width;
        mHeight = videoStreamFormat.height;
        // Sizes the scratch buffers for one frame: at 720x1280, RGBA needs 3,686,400 bytes and
        // I420 needs 1,382,400 (a full luma plane plus two quarter-size chroma planes).
        mRawBuffer = ByteBuffer.allocate(mWidth * mHeight * 4).order(ByteOrder.nativeOrder());
        mYUVArray = new byte[mWidth * mHeight * 3 / 2];
        mVideoEncodeDataWrapper = new VideoEncodeDataWrapper(mWidth, mHeight);
        nativeCreateEncoder();
        nativeInitEncoder(mFormat);
        mStartRecording = false;
        // The result is false whether or not native setup worked.
        return false;
    }

    public void start() {
        mStartRecording = true;
    }

    public void encode(boolean endOfStream, long timestamp) {
        if (!mStartRecording) {
            return;
        }
        if (endOfStream) {
            // flush remaining frames until the native encoder returns no data
            while (true) {
                mVideoEncodeDataWrapper.clear();
                nativeEncode(null, timestamp, mVideoEncodeDataWrapper);
                if (mVideoEncodeDataWrapper.dataLen > 0) {
                    // Every packet this class forwards, flushed or not, is flagged as a key frame.
                    mEncoderCallback.encoderDataCallback(mVideoEncodeDataWrapper.encodedData.array(),
                            mVideoEncodeDataWrapper.encodedData.arrayOffset(), mVideoEncodeDataWrapper.dataLen,
                            mWidth, mHeight, true, mVideoEncodeDataWrapper.pts);
                    SVLog.i(TAG, "endOfStream not null");
                } else {
                    SVLog.i(TAG, "endOfStream null");
                    break;
                }
            }
            mStartRecording = false;
        } else {
            mRawBuffer.clear();
            // Reads from whichever framebuffer is bound, starting at (0, 0); ByteBuffer.allocate
            // gives a heap buffer, so array() exposes the pixels for conversion.
            GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mRawBuffer);
            mRawBuffer.position(0);
            YuvUtils.rgbaToI420(mRawBuffer.array(), mYUVArray, mWidth, mHeight);
            mVideoEncodeDataWrapper.clear();
            nativeEncode(mYUVArray, timestamp, mVideoEncodeDataWrapper);
            if (mVideoEncodeDataWrapper.dataLen > 0) {
                mEncoderCallback
                        .encoderDataCallback(mVideoEncodeDataWrapper.encodedData.array(),
                                mVideoEncodeDataWrapper.encodedData.arrayOffset(), mVideoEncodeDataWrapper.dataLen,
                                mWidth, mHeight, true, mVideoEncodeDataWrapper.pts);
            }
        }
    }

    public void setEncoderDataCallback(IEncoderDataCallback callback) {
        mEncoderCallback = callback;
    }

    public void release() {
        nativeRelease();
    }

    public long getFormatInfo(byte[] spsInfo, byte[] ppsInfo) {
        long infoLen = 0;
        byte[] spsByte = nativeGetSps();
        byte[] ppsByte = nativeGetPps();
        if (ppsByte != null && spsByte != null) {
            System.arraycopy(spsByte, 0, spsInfo, 0, spsByte.length);
            System.arraycopy(ppsByte, 0, ppsInfo, 0, ppsByte.length);
            // Packs lengths the same way as VideoEncoderCore.getFormatInfo, but returns 0 instead
            // of -1 when SPS or PPS is unavailable.
            infoLen = ((long) spsByte.length << 32) + (long) ppsByte.length;
        }
        return infoLen;
    }

    public boolean canEncode(long timestamp) {
        // The timestamp is ignored; only the started state decides.
        return mStartRecording;
    }


    private native void nativeCreateEncoder();

    private native void nativeInitEncoder(VideoStreamFormat format);

    private native void nativeEncode(byte[] data, long timestamp, VideoEncodeDataWrapper dataWrapper);

    private native void nativeRelease();

    private native byte[] nativeGetSps();

    private native byte[] nativeGetPps();
}
