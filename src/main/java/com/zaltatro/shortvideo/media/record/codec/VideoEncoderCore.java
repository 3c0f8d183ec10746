/*
 * Wraps a hardware H.264 MediaCodec encoder whose input is a Surface: callers render a frame into
 * getInputSurface(), then call encode(). encode() records the frame's timestamp and drains
 * whatever compressed output is ready to the data callback. Timestamps enter a FIFO queue in
 * encode() and leave it one per output packet, so packets carry input timestamps in order. The
 * output-format change supplies SPS and PPS and sets mInited, which wakes a thread blocked in
 * getFormatInfo(). Frames encoded before that are counted, and once start() has been called
 * canEncode() returns false for an equal number of later frames.
 */
package com.zaltatro.shortvideo.media.record.codec;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoEncoderCore {

    static String mCodecName = "video/avc";

    private MediaCodec.BufferInfo mBufferInfo = null;
    private Surface mSurface;
    private MediaCodec mEncoder;
    private MediaFormat mFormat;
    private int mWidth = 0;
    private int mHeight = 0;
    private ByteBuffer[] mOutputBuffers;
    /**
     * Reused copy buffer for output packets, starting at 50 KiB and grown to the largest packet
     * seen.
     */
    private int mDatalen = 50 * 1024;
    private byte[] mData = new byte[mDatalen];
    private byte[] mSPS;
    private byte[] mPPS;
    private IEncoderDataCallback mEncoderCallback = null;
    private Object mReadyFence = new Object();
    /**
     * Set once the output format, and with it SPS and PPS, is known; written under mReadyFence,
     * which getFormatInfo waits on.
     */
    private volatile boolean mInited = false;
    /**
     * Number of frames submitted before mInited was set; canEncode later skips this many frames.
     */
    private int mInitPicCount = 0;
    private volatile boolean mStartEncode = false;
    private final String TAG = VideoEncoderCore.class.getSimpleName();
    /**
     * Input timestamps still waiting for an output packet, one entry per encode() call; accessed
     * under mTimeQueueLock.
     */
    private volatile Queue<Long> mTimeQueue = new LinkedBlockingQueue<>();
    private int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
    private Object mTimeQueueLock = new Object();

    @SuppressLint("NewApi")
    public boolean initialized(VideoStreamFormat videoStreamFormat) {
        Log.i(TAG, "videoStreamFormat:" + videoStreamFormat.toString());
        try {
            // A creation failure returns false; exceptions from the later configuration steps
            // propagate to the caller.
            mEncoder = MediaCodec.createEncoderByType(mCodecName);
        } catch (IOException e) {
            SVLog.e(TAG, "initialized exception:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        mFormat = MediaFormat.createVideoFormat(mCodecName, videoStreamFormat.width, videoStreamFormat.height);
        mWidth = videoStreamFormat.width;
        mHeight = videoStreamFormat.height;
        // Constant-quality bitrate mode is requested only when the codec reports support; any
        // error while querying capabilities is logged and the codec's default mode stays.
        try {
            MediaCodecInfo info = mEncoder.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(mCodecName);
            MediaCodecInfo.EncoderCapabilities encoderCapabilities = capabilities.getEncoderCapabilities();
            boolean supportCQ = encoderCapabilities
                    .isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
            if (supportCQ) {
                mFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                        MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
            }
        } catch (Throwable t) {
            SVLog.e(TAG, "supportCQ judge failed，" + t.getMessage());
        }
        // COLOR_FormatSurface makes the codec take input from the Surface created below instead of
        // from byte buffers.
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoStreamFormat.bitRate);
        mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoStreamFormat.frameRate);
        int i_frame_rate = getIFrameInternal();
        mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, i_frame_rate);
        SVLog.i(TAG, "mediaformat:" + mFormat.toString());
        mEncoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        mSurface = mEncoder.createInputSurface();
        mEncoder.start();
        mBufferInfo = new MediaCodec.BufferInfo();
        mOutputBuffers = mEncoder.getOutputBuffers();
        return true;
    }

    public Surface getInputSurface() {
        return mSurface;
    }

    public void setEncoderDataCallback(IEncoderDataCallback callback) {
        mEncoderCallback = callback;
    }

    public void start() {
        mStartEncode = true;
    }

    public boolean canEncode(long timestamp) {
        boolean encode = true;
        // Before the format is known every frame is accepted. After that, frames are refused until
        // start(), and then the first mInitPicCount frames are skipped, each skipped timestamp
        // replacing the oldest queued one. Example: with two early frames and queue [t1, t2],
        // canEncode(t3) leaves [t2, t3] and a count of 1, then canEncode(t4) leaves [t3, t4] and a
        // count of 0.
        if (mInited) {
            if (mStartEncode) {
                if (mInitPicCount > 0) {
                    Log.i(TAG, "need lost frame!" + mInitPicCount);
                    mInitPicCount--;
                    encode = false;
                    synchronized (mTimeQueueLock) {
                        mTimeQueue.poll();
                        mTimeQueue.offer(timestamp);
                    }
                }
            } else {
                encode = false;
            }
        }
        return encode;
    }

    public void encode(boolean endOfStream, long timestamp) {
        if (endOfStream) {
            Log.d(TAG, "sending EOS to encoder");
            // The end-of-stream call still pushes its timestamp, then keeps draining until the
            // codec emits the end-of-stream flag.
            mEncoder.signalEndOfInputStream();
        }
        if (!mInited) {
            mInitPicCount++;
        }
        synchronized (mTimeQueueLock) {
            mTimeQueue.offer(timestamp);
        }
        while (true) {
            int encoderStatus;
            try {
                // Waits up to 10 ms (10000 microseconds) for output; a codec exception ends this
                // drain pass.
                encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);
            } catch (Exception e) {
                SVLog.e(TAG, "encode error:" + e.getMessage());
                break;
            }
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Outside end of stream, having no output ready just ends this pass; at end of
                // stream the loop keeps polling until the flagged buffer arrives.
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    Log.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                mOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                MediaFormat newFormat = mEncoder.getOutputFormat();
                // Updates dimensions, colour format, SPS and PPS, and releases getFormatInfo
                // waiters.
                changeFormatInfo(newFormat);
                SVLog.i(TAG, "encoder output format changed: " + newFormat.toString());
            } else if (encoderStatus < 0) {
                // let's ignore it
                SVLog.e(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                ByteBuffer encodedData = mOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                // Codec-config buffers are not forwarded because SPS and PPS come from the output
                // format; the buffer is released and this drain pass ends.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    mEncoder.releaseOutputBuffer(encoderStatus, false);
                    break;
                } else {
                    if (mBufferInfo.size != 0) {
                        // adjust the ByteBuffer values to match BufferInfo
                        encodedData.position(mBufferInfo.offset);
                        // Limits the buffer to the packet bytes so the copy below takes exactly
                        // mBufferInfo.size bytes.
                        encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                        boolean keyframe = false;
                        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) { // 是否I帧
                            keyframe = true;
                        }
                        // Grows the copy buffer only when a packet exceeds its current size; it
                        // never shrinks.
                        if (mDatalen < mBufferInfo.size) {
                            mData = new byte[mBufferInfo.size];
                            mDatalen = mBufferInfo.size;
                        }


                        encodedData.get(mData, 0, mBufferInfo.size);
                        long tm;
                        synchronized (mTimeQueueLock) {
                            // Takes the oldest queued input timestamp to stamp this packet,
                            // pairing inputs and outputs in order.
                            tm = mTimeQueue.poll();
                        }

                        mEncoderCallback
                                .encoderDataCallback(mData, 0, mBufferInfo.size, mWidth, mHeight, keyframe, tm);
                    }
                    // Each dequeued output buffer goes back to the codec, empty ones included.
                    mEncoder.releaseOutputBuffer(encoderStatus, false);

                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w(TAG, "reached end of stream unexpectedly");
                        } else {
                            Log.d(TAG, "end of stream reached");
                        }
                        break;
                    }
                }
            }
        }
    }

    private void changeFormatInfo(MediaFormat newFormat) {
        // The codec's stride and slice-height take priority over the nominal size, so the reported
        // dimensions follow the codec's buffer layout.
        if (newFormat.containsKey("stride")) {
            mWidth = newFormat.getInteger("stride");
        } else if (newFormat.containsKey("height")) {
            mWidth = newFormat.getInteger("width");
        }
        if (newFormat.containsKey("slice-height")) {
            mHeight = newFormat.getInteger("slice-height");
        } else if (newFormat.containsKey("height")) {
            mHeight = newFormat.getInteger("height");
        }
        if (newFormat.containsKey("color-format")) {
            mColorFormat = newFormat.getInteger("color-format");
        }
        synchronized (mReadyFence) {
            if (newFormat.containsKey("csd-0")) {
                ByteBuffer tmp = newFormat.getByteBuffer("csd-0");
                // Copies csd-0 and csd-1, minus their first four bytes, into mSPS and mPPS; the
                // length copied comes from the buffer's capacity.
                mSPS = new byte[tmp.capacity() - 4];
                tmp.position(4);
                tmp.get(mSPS, 0, mSPS.length);
            }
            if (newFormat.containsKey("csd-1")) {
                ByteBuffer tmp = newFormat.getByteBuffer("csd-1");
                mPPS = new byte[tmp.capacity() - 4];
                tmp.position(4);
                tmp.get(mPPS, 0, mPPS.length);
            }
            // Set and notified under the lock getFormatInfo waits on, so a woken waiter sees the
            // SPS and PPS written just above.
            mInited = true;
            mReadyFence.notify();
        }
    }

    public void release() {
        synchronized (mReadyFence) {
            // Wakes a getFormatInfo caller still waiting for a format that has not arrived; since
            // SPS and PPS are then missing, that caller gets -1.
            if (!mInited) {
                mReadyFence.notify();
            }
        }
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
            mEncoderCallback = null;
        }
    }

    public long getFormatInfo(byte[] spsInfo, byte[] ppsInfo) {
        long infoLen = -1;
        synchronized (mReadyFence) {
            // Waits once until changeFormatInfo or release notifies; the caller's arrays must be
            // at least as long as the SPS and PPS.
            if (!mInited) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mSPS != null && mPPS != null) {
                System.arraycopy(mSPS, 0, spsInfo, 0, mSPS.length);
                System.arraycopy(mPPS, 0, ppsInfo, 0, mPPS.length);
                // The SPS length goes in the high 32 bits and the PPS length in the low 32: for 15
                // and 4 bytes this is (15 << 32) + 4 = 64424509444. The result stays -1 when
                // either is missing.
                infoLen = ((long) mSPS.length << 32) + (long) mPPS.length;
            }
        }
        return infoLen;
    }

    public void handleSyncFrame() {
        // Requests an immediate key frame; below M nothing is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mEncoder.setParameters(params);
        }
    }

    /**
     * 设置I帧间隔
     */
    private int getIFrameInternal() {
        // Key-frame interval in seconds: 0 below M, 1 from M on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        return 1;
    }
}
