/*
 * Hardware-decodes H.264 video onto a Surface through a MediaCodec wrapper. init builds an AVC
 * format from the stream's SPS and PPS and starts the codec. start then runs a background loop
 * that reads packets from the extractor, feeds them to codec input buffers, and records each
 * decoded output buffer index in a slot taken from a frame pool. Consumers take filled slots with
 * dequeueVideoFrame and getVideoFrame, then hand them back through releaseOutputBuffer, which
 * renders or drops the frame and frees the slot. stop only ends the loop, and release tears down
 * the codec.
 */
package com.zaltatro.shortvideo.media.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.shortvideo.media.codec.BufferInfoPool;
import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.codec.IDecoder;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.FormatInfo;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MediacodecVideoDecoder implements IDecoder {

    private final String TAG = MediacodecVideoDecoder.class.getSimpleName();

    private FfmpegExtractor mExtractor;

    private MediaCodecWrapper mMediaCodecWrapper;   //MediaCodec 视频解码器
    private MediaFormat mFormat;                    //MediaFormat 视频格式信息
    /**
     * Reused by the decode loop for every output dequeue, so its values are copied into the frame
     * slot right away.
     */
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    CodecBufferCompatWrapper mCodecBufferCompatWrapper;             //硬解码器buffer

    /**
     * Single staging packet shared by the decode loop and tryConsumePacket. It is refilled only
     * after the previous packet has been queued.
     */
    private FrameInfo mVideoPacket;                 //解码Packet对象
    /**
     * Volatile because stop sets it on the caller's thread while the background loop reads it.
     */
    private volatile boolean mNeedStop = false;
    /**
     * True while a read packet is still waiting for a free codec input buffer. The loop retries
     * that packet instead of reading a new one.
     */
    private boolean mPacketAvailable;

    BufferInfoPool mOutputFrameBufferPool;          //解码完成的帧Buffer队列

    public MediacodecVideoDecoder() {
    }

    @Override
    public int dequeueVideoFrame() {
        return mOutputFrameBufferPool.dequeueUsedByteBuffer();
    }

    @Override
    public FrameInfo getVideoFrame(int index) {
        return mOutputFrameBufferPool.getBuffer(index);
    }

    @Override
    public boolean init(final FfmpegExtractor extractor, FormatInfo formatInfo, Surface decoderSurface) {
        Log.i(TAG, "init");

        mExtractor = extractor;
        mBufferInfo = new MediaCodec.BufferInfo();
        mOutputFrameBufferPool = new BufferInfoPool(10, 1);
        mVideoPacket = new FrameInfo();
        // Four bytes per pixel bounds the largest packet it can hold. For example, 1920x1080 gives
        // 8,294,400 bytes.
        mVideoPacket.data = ByteBuffer.allocateDirect(formatInfo.width * formatInfo.height * 4).order(ByteOrder.nativeOrder());

        // Each parameter set gets an Annex-B start code in front. A 10-byte SPS becomes a 14-byte
        // csd-0 buffer, and flip leaves position 0 and limit 14 so the codec reads all of it.
        byte[] H264_NAIL = {0, 0, 0, 1};
        byte[] mSps = formatInfo.sps;
        byte[] mPps = formatInfo.pps;

        ByteBuffer bSps = ByteBuffer.allocate(mSps.length + H264_NAIL.length);
        ByteBuffer bPps = ByteBuffer.allocate(mPps.length + H264_NAIL.length);
        bSps.put(H264_NAIL);
        bSps.put(mSps);
        bSps.flip();
        bPps.put(H264_NAIL);
        bPps.put(mPps);
        bPps.flip();

        mFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, formatInfo.width, formatInfo.height);
        mFormat.setByteBuffer("csd-0", bSps);
        mFormat.setByteBuffer("csd-1", bPps);
        // Output is decoded straight to decoderSurface, so a surface color format is requested.
        mFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        try {
            Log.i(TAG, "MediaFormat :" + mFormat.toString());
            mMediaCodecWrapper = new MediaCodecWrapper(MediaFormat.MIMETYPE_VIDEO_AVC);
            mMediaCodecWrapper.configure(mFormat, decoderSurface, null, 0);
            mMediaCodecWrapper.start();
            mCodecBufferCompatWrapper = new CodecBufferCompatWrapper(mMediaCodecWrapper);
        } catch (Throwable e) {
            // Any failure while creating, configuring or starting the codec tears down whatever
            // was built, and the caller sees false.
            Log.i(TAG, "createVideoDecoder error:" + e.getMessage());
            release();
            bSps.clear();
            bPps.clear();
            return false;
        }
        return true;
    }

    private void tryConsumePacket() {
        // A timeout of 0 makes this non-blocking. With no free input buffer, mPacketAvailable
        // stays true and the same packet is retried on the next loop pass.
        int inputBufIndex = mMediaCodecWrapper.dequeueInputBuffer(0);
        if (inputBufIndex >= 0) {
            if (mVideoPacket.size > 0) {
                // Treats the bytes written before the current position as the packet. A 5000-byte
                // packet ends at position 5000, so limit becomes 5000 and position 0, and put
                // copies exactly those bytes.
                mVideoPacket.data.limit(mVideoPacket.data.position());
                mVideoPacket.data.position(0);
                ByteBuffer buf = getInputBuffer(inputBufIndex);

                buf.put(mVideoPacket.data);
            }
            // Packets of size 0 are still queued, so their flags, such as end of stream, reach the
            // codec.
            queueInputBuffer(inputBufIndex, mVideoPacket.size, mVideoPacket.ptsUs, mVideoPacket.flags);
            mPacketAvailable = false;
        }
    }

    @Override
    public void start() {
        // Cleared here so a decoder that was stopped can be started again.
        mNeedStop = false;
        ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {

            @Override
            public void run() {
                int outputBufferindex;
                // -1 means the loop holds no pool slot.
                int videoOutputFrameIndex = -1;
                mPacketAvailable = false;
                while (!mNeedStop) {
                    if (!mPacketAvailable) {
                        mVideoPacket.clear();
                        // A result of 1 means a packet was read. Any other result is only logged,
                        // and the loop keeps polling.
                        int ret = mExtractor.readVideoPacket(mVideoPacket, false, true);
                        // 1 表示读到了一个数据包
                        if (ret == 1) {
                            mPacketAvailable = true;
                            tryConsumePacket();
                        } else {
                            SVLog.i(TAG, "read no data,result:" + ret);
                        }
                    } else {
                        tryConsumePacket();
                    }

                    // A slot is held until an output frame fills it. If the pool has no free slot,
                    // no output is dequeued, so decoding stalls until consumers return frames.
                    if (videoOutputFrameIndex == -1) {
                        videoOutputFrameIndex = mOutputFrameBufferPool.dequeueUnusedByteBuffer();
                    }

                    if ((videoOutputFrameIndex) != -1) {
                        outputBufferindex = mMediaCodecWrapper.dequeueOutputBuffer(mBufferInfo, 0);

                        // Any negative result means nothing was ready, so the loop sleeps 10 ms
                        // rather than spin.
                        if (outputBufferindex >= 0) {
                            FrameInfo videoFrame = mOutputFrameBufferPool.getBuffer(videoOutputFrameIndex);
                            // Storing the codec index lets releaseOutputBuffer render or drop this
                            // exact frame later.
                            videoFrame.bufferIndex = outputBufferindex;
                            videoFrame.ptsUs = mBufferInfo.presentationTimeUs;
                            videoFrame.flags = mBufferInfo.flags;
                            videoFrame.size = mBufferInfo.size;
                            // 已解码,将输出缓冲区加入队列
                            mOutputFrameBufferPool.queueUsedByteBuffer(videoOutputFrameIndex);
                            videoOutputFrameIndex = -1;
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // The end-of-stream frame has already been queued to consumers before the
                        // loop exits.
                        if (outputBufferindex >= 0 && (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                            SVLog.i(TAG, "dequeueOutputBuffer BUFFER_FLAG_END_OF_STREAM");
                            break;
                        }
                    }
                }
                // Returns a slot taken but never filled, so the pool does not lose it.
                if (videoOutputFrameIndex != -1) {
                    // 有暂未入队的输出缓冲区
                    mOutputFrameBufferPool.queueUnusedByteBuffer(videoOutputFrameIndex);
                }
            }
        });
    }


    @Override
    public void stop() {
        // Only ends the decode loop at its next check. The codec keeps running until release.
        mNeedStop = true;
    }


    private void queueInputBuffer(int inputBufIndex, int size, long presentationTimeUs, int flag) {
        if (size != 0) {
            mMediaCodecWrapper.queueInputBuffer(inputBufIndex, 0, size, presentationTimeUs, flag);
        } else {
            mMediaCodecWrapper.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs, flag);
        }

        if ((flag & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
            Log.i(TAG, "queueInputBuffer BUFFER_FLAG_END_OF_STREAM");
        }
    }

    @Override
    public void releaseOutputBuffer(FrameInfo frameInfo, boolean render) {
        // A negative codec index skips the codec call, but the pool slot is still freed.
        if (frameInfo.bufferIndex >= 0) {
            mMediaCodecWrapper.releaseOutputBuffer(frameInfo.bufferIndex, render);
        }
        // 将帧Buffer加入可使用队列
        mOutputFrameBufferPool.queueUnusedByteBuffer(frameInfo.index);
    }

    @Override
    public void flush() {
        Log.i(TAG, "flush");
        // Clears pending codec buffers only. Pool slots already queued keep their old codec
        // indices.
        mMediaCodecWrapper.flush();
    }

    @Override
    public void release() {
        Log.i(TAG, "release");
        try {
            if (mMediaCodecWrapper != null) {
                // Also called from init on failure, when the codec may only be partly set up.
                // Fields are cleared in finally even if teardown throws.
                mMediaCodecWrapper.flush();
                mMediaCodecWrapper.stop();
                mMediaCodecWrapper.release();
            }
        } catch (Exception e) {
            SVLog.e(TAG, "release error:" + e.getMessage());
        } finally {
            mMediaCodecWrapper = null;
            mFormat = null;
            mBufferInfo = null;
            mCodecBufferCompatWrapper = null;
        }
    }


    private ByteBuffer getInputBuffer(int index) {
        ByteBuffer inputBuffer = mCodecBufferCompatWrapper.getInputBuffer(index);
        // Resets position to 0 and limit to capacity so the packet is copied from the buffer
        // start.
        inputBuffer.clear();
        return inputBuffer;
    }
}
