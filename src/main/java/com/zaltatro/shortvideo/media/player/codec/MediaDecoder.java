/*
 * Decodes one MediaExtractor track through an ICodec and hands each output buffer back as a pooled
 * FrameInfo. queueSampleToCodec moves samples from the extractor into codec input buffers,
 * dequeueDecodedFrame polls one output buffer, and decodeFrame alternates the two until a frame
 * appears or output ends. The constructor only creates the codec, so reinitCodec must run before
 * decoding: it configures and starts the codec and builds the buffer wrapper and BufferInfo, which
 * start out null. The input and output end-of-stream flags and the decoding PTS are shared state.
 * reinitCodec and seekTo reset them, and subclasses hook in through configureCodec,
 * shouldDecodeAnotherFrame and onOutputFormatChanged.
 */
package com.zaltatro.shortvideo.media.player.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.mediacodec.CodecBufferCompatWrapper;
import com.zaltatro.shortvideo.media.mediacodec.ICodec;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaCodec解码
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class MediaDecoder {
    
    /**
     * Replaced in the constructor by the runtime subclass name, so logs show the concrete decoder.
     */
    protected String TAG = MediaDecoder.class.getSimpleName();

    public static final int INDEX_NONE = -1;

    public static final long PTS_NONE = Long.MIN_VALUE;
    public static final long PTS_EOS = Long.MAX_VALUE;
    /**
     * Zero makes every dequeue call return at once instead of blocking, so callers must loop, as
     * decodeFrame does.
     */
    private static final long TIMEOUT_US = 0;
    
    private MediaExtractor mExtractor = null;
    private int mTrackIndex = -1;
    private MediaFormat mFormat = null;
    
    protected ICodec mCodec = null;
    /**
     * Gives access to the codec's input and output buffers by index; it is rebuilt on reinit and
     * when the codec reports that its output buffers changed.
     */
    CodecBufferCompatWrapper mCodecBufferCompatWrapper = null;
    private MediaCodec.BufferInfo mBufferInfo = null;
    private boolean mInputEos = false;
    private boolean mOutputEos  = false;

    /**
     * PTS of the last non-EOS frame dequeued; it is Long.MIN_VALUE until the first frame and again
     * after each reinit.
     */
    private long mDecodingPTS;
    
    protected FrameInfo mCurrentFrameInfo = null;
    private FrameInfoPool mFrameInfoPool = null;
    
    /**
     * Reads the track format and creates the codec from its MIME type but does not configure or
     * start it; an extractor that is null or a track index of -1 throws IllegalArgumentException.
     */
    public MediaDecoder(MediaExtractor extractor, int extractorTrackIndex, int codecTypeStrategy)
            throws IllegalStateException, IOException {
        
        TAG = getClass().getSimpleName();
        if (extractor == null || extractorTrackIndex == -1) {
            SVLog.e(TAG, "extractor is: " + extractor + " trackIndex is: "
                    + extractorTrackIndex + " codecType is: " + codecTypeStrategy);
            throw new IllegalArgumentException("no track specified");
        }
        
        mExtractor = extractor;
        mTrackIndex = extractorTrackIndex;

        mFormat = mExtractor.getTrackFormat(mTrackIndex);

        mCodec = DecoderFactory.createDecoderByType(
                mFormat.getString(MediaFormat.KEY_MIME), codecTypeStrategy);

        mDecodingPTS = Long.MIN_VALUE;
        mFrameInfoPool = new FrameInfoPool();
    }
    
    protected void configureCodec(ICodec codec, MediaFormat format) {
        codec.configure(format, null, null, 0);
    }

    /**
     * Stops the codec, reconfigures it with a fresh copy of the track format, starts it again and
     * clears both EOS flags. If configure or start throws, the codec is released and the exception
     * is rethrown, so the decoder cannot be used after that.
     */
    protected final void reinitCodec() {
        try {
            long time = SystemClock.elapsedRealtime();
            mDecodingPTS = Long.MIN_VALUE;
            // Refreshed before configureCodec runs, because subclasses read sizes from getFormat()
            // while configuring.
            mFormat = mExtractor.getTrackFormat(mTrackIndex);
            mCodec.stop();
            configureCodec(mCodec, mFormat);
            mCodec.start();

            mCodecBufferCompatWrapper = new CodecBufferCompatWrapper(mCodec);
            mBufferInfo = new MediaCodec.BufferInfo();
            mInputEos = false;
            mOutputEos = false;
            
            SVLog.i(TAG, "reinitCodec " + (SystemClock.elapsedRealtime() - time) + "ms");
        } catch (IllegalArgumentException e) {
            mCodec.release();
            Log.e(TAG, "reinitCodec: invalid surface or format");
            throw e;
        } catch (IllegalStateException e) {
            mCodec.release();
            Log.e(TAG, "reinitCodec: illegal state");
            throw e;
        }
    }
    
    /**
     * Points the decoder at another extractor or track, then does a full reinit so the codec
     * matches that track's format.
     */
    public void reinitCodec(final MediaExtractor extractor, final int trackIndex) {
        if (extractor == null || trackIndex == -1) {
            throw new IllegalArgumentException("no track specified");
        }

        mExtractor = extractor;
        mTrackIndex = trackIndex;

        reinitCodec();
    }
    
    protected final MediaFormat getFormat() {
        return mFormat;
    }
    
    protected final ICodec getCodec() {
        return mCodec;
    }

    protected final boolean isInputEos() {
        return mInputEos;
    }

    public boolean isOutputEos() {
        return mOutputEos;
    }

    /**
     * if extractor's next sample isn't our track, skip it.
     */
    public final void skipToNextSample() {
        // Advances past samples of other tracks and stops at end of data (index -1), at this
        // track's next sample, or once input EOS has been seen.
        while (true) {
            int trackIndex = mExtractor.getSampleTrackIndex();
            if (trackIndex == -1 || trackIndex == mTrackIndex || mInputEos)
                break;
            mExtractor.advance();
        }
    }

    /**
     * Input throttle for subclasses; because the default returns true, input is limited only by
     * free codec buffers.
     */
    protected boolean shouldDecodeAnotherFrame() {
        return true;
    }
    
    /**
     * fill one buffer into codec, forward extractor.
     */
    public final boolean queueSampleToCodec(boolean pipeAllSampleInCodec) {
        // Returns true only when one of this track's samples was queued, or when another track's
        // sample was skipped with pipeAllSampleInCodec set and advance succeeded. decodeFrame
        // keeps calling while the result is true, so a false result ends each fill pass.
        boolean result = false;
        if (mInputEos || !shouldDecodeAnotherFrame())
            return result;
        
        try {
            // skip samples from other tracks.
            if (mExtractor.getSampleTrackIndex() != -1
                    && mExtractor.getSampleTrackIndex() != mTrackIndex) {
                // Without piping, the foreign sample is left in place and false is returned, so
                // this track gets no input until something else advances the extractor.
                if (pipeAllSampleInCodec)
                    result = mExtractor.advance();

                return result;
            }
        } catch (IllegalStateException e) {
            SVLog.e(TAG, "queueSampleToCodec error:"+e.getMessage());
            e.printStackTrace();
            return result;
        }
        result = false;
            
        // A negative index means that no input buffer is free right now, and false is returned.
        int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer buffer = mCodecBufferCompatWrapper.getInputBuffer(index);
            int sampleSize = mExtractor.readSampleData(buffer, 0);
            long presentationTimeUs = 0;

            // A negative size or a sample time of -1 marks the end of the track. An empty buffer
            // is still queued with the end-of-stream flag so the codec drains the frames it still
            // holds.
            if (sampleSize < 0 || mExtractor.getSampleTime() == -1) {
                SVLog.i(TAG, "EOS input");
                mInputEos = true;
                sampleSize = 0;
            } else {
                presentationTimeUs = mExtractor.getSampleTime();
                result = true;
            }

            mCodec.queueInputBuffer(index, 0, sampleSize, presentationTimeUs,
                    mInputEos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                
            // At end of stream there is no further sample, so the extractor is advanced only after
            // real data.
            if (!mInputEos) {
                mExtractor.advance();
            }
        }
        return result;
    }

    /**
     * poll a frame from codec.
     * 
     * @return A {@link FrameInfo} object associated with this buffer.
     *         Returns null if no new output data is received yet.
     */
    public FrameInfo dequeueDecodedFrame() {
        // Returns null when no buffer is ready, when the output buffers changed, when the format
        // changed, or once output EOS has been reached.
        FrameInfo frameInfo = null;
        if (!mOutputEos) {
            /*
             * get the buffer index
             */
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            // The buffer that carries the EOS flag is still returned as a FrameInfo with
            // endOfStream set; later calls return null.
            mOutputEos = (index >= 0 && (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0);
            /*
             * set the FrameInfo
             */
            if (index >= 0) {
                ByteBuffer data = mCodecBufferCompatWrapper.getOutputBuffer(index);
                // Limits the ByteBuffer to the bytes the codec filled; a zero-size buffer, such as
                // an empty EOS buffer, is left untouched.
                if (data != null && mBufferInfo.size != 0) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                }

                // The FrameInfo holds the codec buffer index, so the caller must hand it to
                // releaseFrame, renderFrame or dismissFrame to return the buffer to the codec.
                frameInfo = mFrameInfoPool.newFrameInfo();
                frameInfo.bufferIndex = index;
                frameInfo.data = data;
                frameInfo.ptsUs = mBufferInfo.presentationTimeUs;
                frameInfo.unityPtsUs = mBufferInfo.presentationTimeUs;
                frameInfo.endOfStream = mOutputEos;
                frameInfo.surfaceindex = -1;
                frameInfo.needShowImage = true;

                // The EOS frame does not update mDecodingPTS, which keeps the PTS of the last real
                // frame.
                if (frameInfo.endOfStream)
                    SVLog.i(TAG, "EOS output");
                else
                    mDecodingPTS = frameInfo.ptsUs;
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The old wrapper's buffers are no longer valid, so it is rebuilt before the next
                // index is looked up.
                mCodecBufferCompatWrapper = new CodecBufferCompatWrapper(mCodec);
                SVLog.i(TAG, "output buffers have changed.");
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mCodec.getOutputFormat();
                SVLog.i(TAG, "output format has changed to " + format);
                onOutputFormatChanged(format);
            }
        }
        return frameInfo;
    }
    
    public long getCurrentDecodingPTS() {
        return mDecodingPTS;
    }
    
    /**
     * Puts only the FrameInfo back into the pool; the codec buffer is not released here.
     */
    public final void releaseFrameInfo(final FrameInfo frameInfo) {
        mFrameInfoPool.freeByteBuffer(frameInfo);
    }

    /**
     * Returns the codec buffer without rendering, then recycles the FrameInfo; a null frame does
     * nothing.
     */
    public void releaseFrame(FrameInfo frameInfo) {
        if (frameInfo != null) {
            mCodec.releaseOutputBuffer(frameInfo.bufferIndex, false);
            releaseFrameInfo(frameInfo);
        }
    }

    /**
     * There is no surface to draw on in the base class, so rendering is the same as releasing.
     */
    public void renderFrame(FrameInfo frameInfo) {
        releaseFrame(frameInfo);
    }
    
    public void renderFrame() {
        if (mCurrentFrameInfo != null) {
            renderFrame(mCurrentFrameInfo);
        }
    }

    public void dismissFrame(FrameInfo frameInfo) {
        releaseFrame(frameInfo);
    }

    public void dismissFrame() {
        if (mCurrentFrameInfo != null) {
            dismissFrame(mCurrentFrameInfo);
        }
    }

    protected void onOutputFormatChanged(MediaFormat format) {
    }

    /**
     * decoding one frame.
     * 
     * @param pipeAllSampleInCodec
     *            whether samples of other tracks are skipped while filling
     *            data into codec.
     * @param retryTillOutputFrame
     *            if <code>true</code>, this method block until one frame
     *            available, otherwise, this method call return
     *            <code>null</code> if no output frame is available.
     * @return A {@link FrameInfo} object represent the frame.
     *         If <code>retryTillOutputFrame</code> is
     *         <code>false</code> this method may return <code>null</code> if
     *         no output frame is available.
     */
    public final FrameInfo decodeFrame(boolean pipeAllSampleInCodec,
            boolean retryTillOutputFrame) {
        // Each pass first polls one output buffer, then fills inputs for as long as samples are
        // accepted. With retryTillOutputFrame false, the method returns null after a single pass
        // that yields no frame.
        FrameInfo frameInfo = null;
        while (!mOutputEos) {
            frameInfo = dequeueDecodedFrame();
            while (queueSampleToCodec(pipeAllSampleInCodec)) {
            }

            if (frameInfo != null) {
                mCurrentFrameInfo = frameInfo;
                return mCurrentFrameInfo;

            } else if (!retryTillOutputFrame) {
                return null;
            }
        }
        // Reached only once output EOS is set while no frame was returned in the same pass, so
        // frameInfo is null here.
        SVLog.i(TAG, "EOS NULL");

        return frameInfo;
    }
    
    /**
     * seek to specified time with {@link MediaExtractor#SEEK_TO_PREVIOUS_SYNC}
     * mode.
     * 
     * @return A {@link FrameInfo} object associated with the decoded frame.
     *         If seek to EOS, it returns the last frame.
     * @throws IOException
     */
    public final FrameInfo seekTo(long seekTargetTimeUs) throws IOException {
        // The frame from the seek becomes the current frame used by renderFrame() and
        // dismissFrame().
        mCurrentFrameInfo = seekTo(seekTargetTimeUs, mExtractor, mCodec);
        return mCurrentFrameInfo;
    }
    
    /**
     * seeking to the target time with {@link MediaExtractor#SEEK_TO_PREVIOUS_SYNC} mode.
     * @return FrameInfo : The frame that be seek to the target time. return null for the audio decoder.
     */
    protected FrameInfo seekTo(long seekTargetTimeUs, MediaExtractor extractor, ICodec codec) throws IOException {
        
        SVLog.i(TAG, "seeking to:                 " + seekTargetTimeUs);
        SVLog.i(TAG, "extractor current position: " + extractor.getSampleTime());
        
        // SEEK_TO_PREVIOUS_SYNC places the extractor on the sync sample at or before the target,
        // so the first frame decoded can be earlier than requested.
        extractor.seekTo(seekTargetTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        SVLog.i(TAG, "extractor new position: " + extractor.getSampleTime()+","+((this instanceof AudioDecoder)?"audio":"video"));
        // Both EOS flags are cleared and the codec is flushed so that samples and frames from
        // before the seek are dropped; buffer indices held from before become invalid.
        mInputEos = false;
        mOutputEos = false;
        codec.flush();

        // The audio decoder only repositions; other decoders block until the first frame after the
        // sync point is out.
        return this instanceof AudioDecoder ? null : decodeFrame(true, true);
    }

    /**
     * stop and release a codec.
     */
    public void release() {
        // Stop comes before release, leaving the codec unusable afterwards.
        mCodec.stop();
        mCodec.release();

        SVLog.i(TAG, "decoder released");
    }
}
