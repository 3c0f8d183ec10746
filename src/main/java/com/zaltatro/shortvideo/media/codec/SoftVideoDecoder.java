/*
 * Software H.264 decoder for IDecoder. A background loop reads packets from FfmpegExtractor into
 * one reused input FrameInfo. It decodes each packet through FfmpegDecoder into a pooled output
 * FrameInfo and queues filled slots as used. The consumer fetches them with dequeueVideoFrame and
 * getVideoFrame, then returns them with releaseOutputBuffer. At input end of stream, flushVideo
 * drains the decoder. stop ends the loop through a volatile flag. release destroys the native
 * decoder under the same lock the loop holds while decoding.
 */
package com.zaltatro.shortvideo.media.codec;

import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.FormatInfo;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;

import java.nio.ByteBuffer;

public class SoftVideoDecoder implements IDecoder {
    public static final String TAG = SoftVideoDecoder.class.getSimpleName();

    private static final int INVALID_INDEX = -1;
    /**
     * Same value as MediaCodec.BUFFER_FLAG_END_OF_STREAM.
     */
    private static final int BUFFER_FLAG_END_OF_STREAM = 4;

    private BufferInfoPool mFrameBufferInfoPool = null;
    private FfmpegExtractor mExtractor;
    private FfmpegDecoder mFfmpegDecoder = new FfmpegDecoder();
    /**
     * Single input packet, cleared and refilled for every read, so only the worker thread may
     * touch it.
     */
    private FrameInfo mVideoPacket;
    /**
     * Written by stop on the caller's thread and read by the worker thread.
     */
    volatile boolean mNeedStop;

    @Override
    public boolean init(FfmpegExtractor extractor, FormatInfo formatInfo, Surface surface) { //surface never used
        Log.i(TAG, "init");
        mExtractor = extractor;
        // Pool of 10 frame slots sized width*height*2. For example, 1280x720 gives 1,843,200.
        mFrameBufferInfoPool = new BufferInfoPool(10, formatInfo.width * formatInfo.height * 2);
        mVideoPacket = new FrameInfo();
        // Packet buffer of width*height*4 bytes. For example, 1280x720 gives 3,686,400.
        mVideoPacket.data = ByteBuffer.allocateDirect(formatInfo.width * formatInfo.height * 4);
        // Four-byte Annex B start code, placed before both SPS and PPS.
        byte perfix[] = new byte[]{0, 0, 0, 1};
        byte[] sps = formatInfo.sps;
        byte[] pps = formatInfo.pps;

        ByteBuffer bSPS = ByteBuffer.allocate(sps.length + perfix.length);
        ByteBuffer bPPS = ByteBuffer.allocate(pps.length + perfix.length);

        bSPS.put(perfix);
        bSPS.put(sps);
        // Flipping sets limit to the written length, so the put into extraData copies exactly
        // start code plus parameter set.
        bSPS.flip();

        bPPS.put(perfix);
        bPPS.put(pps);
        bPPS.flip();

        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", formatInfo.width, formatInfo.height);
        mediaFormat.setInteger("width", formatInfo.width);
        mediaFormat.setInteger("height", formatInfo.height);

        // extra-data is laid out as start code, SPS, start code, PPS.
        ByteBuffer extraData = ByteBuffer.allocateDirect(bSPS.capacity() + bPPS.capacity());
        extraData.clear();
        extraData.put(bSPS);
        extraData.put(bPPS);

        mediaFormat.setByteBuffer("extra-data", extraData);
        mFfmpegDecoder.create(6, mediaFormat);
        // A native decoder that wasn't made decodes nothing (decode returns -1, flush does nothing).
        return true;
    }

    @Override
    public int dequeueVideoFrame() {
        // Returns -1 when the pool is missing or no decoded frame is waiting.
        if (mFrameBufferInfoPool != null && mFrameBufferInfoPool.getUsedBufferSize() > 0) {
            return mFrameBufferInfoPool.dequeueUsedByteBuffer();
        } else {
            return -1;
        }
    }

    @Override
    public FrameInfo getVideoFrame(int index) {
        return mFrameBufferInfoPool == null ? null : mFrameBufferInfoPool.getBuffer(index);
    }

    @Override
    public void start() {
        ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
            @Override
            public void run() {
                // The loop holds on to one free slot across iterations until a decoded frame fills
                // it. A failed read or a decode with no output keeps the same slot for the next
                // packet.
                int putVideoFrameBufferIndex = INVALID_INDEX;
                while ((!mNeedStop) && mFrameBufferInfoPool != null) {
                    if (mFrameBufferInfoPool != null && putVideoFrameBufferIndex == INVALID_INDEX) {
                        putVideoFrameBufferIndex = mFrameBufferInfoPool.dequeueUnusedByteBuffer();
                    }
                    if (mFrameBufferInfoPool != null && putVideoFrameBufferIndex != INVALID_INDEX) {
                        FrameInfo videoFrame = mFrameBufferInfoPool.getBuffer(putVideoFrameBufferIndex);
                        mVideoPacket.clear();
                        // Only a result of 1 counts as a packet read. Anything else sleeps 10 ms
                        // and retries.
                        int nRet = mExtractor.readVideoPacket(mVideoPacket, false, true);
                        if (nRet == 1) {
                            //decode;
                            int ret;
                            // Decoding under the instance lock keeps release from destroying the
                            // native decoder mid-call. A null decoder means release already ran.
                            synchronized (SoftVideoDecoder.this) {
                                if (mFfmpegDecoder == null) {
                                    break;
                                }
                                ret = mFfmpegDecoder.decode(mVideoPacket, videoFrame);
                            }
                            // A positive result means videoFrame now holds a frame, so the slot is
                            // published and a new one will be taken.
                            if (ret > 0) {
                                int flag = videoFrame.flags;
                                SVLog.i(TAG, "videoFrame pts " + videoFrame.ptsUs + " flag: " + flag);
                                mFrameBufferInfoPool.queueUsedByteBuffer(putVideoFrameBufferIndex);
                                putVideoFrameBufferIndex = INVALID_INDEX;
                                // Decoder signalled end of stream: nothing more will come out, so
                                // the loop ends.
                                if ((flag & BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    SVLog.i(TAG, "decode BUFFER_FLAG_END_OF_STREAM");
                                    break;
                                }
                                // Input reached end of stream: frames the decoder still holds are
                                // drained before stopping.
                                if ((mVideoPacket.flags & BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    flushVideo(
                                    );
                                    break;
                                }
                            } else {
                                SVLog.i(TAG, "decoder error ret:" + ret);
                                if ((mVideoPacket.flags & BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    flushVideo();
                                    break;
                                }
                            }

                        } else  {
                            SVLog.i(TAG, "read no data,result:" + nRet);
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                    }
                }
                // A slot still held when the loop ends goes back to the free queue so the pool
                // does not shrink.
                if (mFrameBufferInfoPool != null && putVideoFrameBufferIndex != INVALID_INDEX) {
                    mFrameBufferInfoPool.queueUnusedByteBuffer(putVideoFrameBufferIndex);
                }
            }
        });
    }

    /**
     * Drains the decoder by feeding the cleared, empty packet until no frame comes out. Each frame
     * that does come out is published like in the main loop.
     */
    private void flushVideo() {
        int putVideoFrameBufferIndex = INVALID_INDEX;
        while ((!mNeedStop) && mFrameBufferInfoPool != null) {
            if (mFrameBufferInfoPool != null && putVideoFrameBufferIndex == INVALID_INDEX) {
                putVideoFrameBufferIndex = mFrameBufferInfoPool.dequeueUnusedByteBuffer();
            }
            if (mFrameBufferInfoPool != null && putVideoFrameBufferIndex != INVALID_INDEX) {
                FrameInfo videoFrame = mFrameBufferInfoPool.getBuffer(putVideoFrameBufferIndex);
                mVideoPacket.clear();
                int ret;
                synchronized (SoftVideoDecoder.this) {
                    if (mFfmpegDecoder == null) {
                        break;
                    }
                    ret = mFfmpegDecoder.decode(mVideoPacket, videoFrame);
                }
                if (ret > 0) {
                    int flag = videoFrame.flags;
                    SVLog.i(TAG, "videoFrame pts " + videoFrame.ptsUs);
                    mFrameBufferInfoPool.queueUsedByteBuffer(putVideoFrameBufferIndex);
                    putVideoFrameBufferIndex = INVALID_INDEX;
                    if ((flag & BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.i(TAG, "decode BUFFER_FLAG_END_OF_STREAM");
                        break;
                    }
                } else {
                    FrameInfo tempVideoFrame = videoFrame;
                    tempVideoFrame.flags = BUFFER_FLAG_END_OF_STREAM;

                    mFrameBufferInfoPool.queueUsedByteBuffer(putVideoFrameBufferIndex);
                    putVideoFrameBufferIndex = INVALID_INDEX;
                    break;
                }
            }
        }
        if (mFrameBufferInfoPool != null && putVideoFrameBufferIndex != INVALID_INDEX) {
            mFrameBufferInfoPool.queueUnusedByteBuffer(putVideoFrameBufferIndex);
        }
    }

    @Override
    public void stop() {
        // Only requests the stop. The worker exits at its next loop check, and this call does not
        // wait for it.
        mNeedStop = true;
    }

    @Override
    public void flush() {
        mFfmpegDecoder.flush();
    }

    @Override
    public void release() {
        System.gc();
        synchronized (this) {
            // Nulling under the lock makes the worker's null check break out instead of decoding
            // on a destroyed decoder.
            if (mFfmpegDecoder != null) {
                mFfmpegDecoder.destroy();
                mFfmpegDecoder = null;
            }
        }
    }

    @Override
    public void releaseOutputBuffer(FrameInfo videoFrame, boolean render) {
        if (mFrameBufferInfoPool != null) {
            // Uses videoFrame.index, so the frame passed in must carry its pool index, as frames
            // from getVideoFrame do.
            mFrameBufferInfoPool.queueUnusedByteBuffer(videoFrame.index);
        }
    }

}
