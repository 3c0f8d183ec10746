/*
 * Decodes a video track straight onto a Surface borrowed from EditPlayerGLManager instead of into
 * byte buffers. configureCodec sizes the surface's SurfaceTexture for the track, swapping width
 * and height for 90 and 270 degrees, and registers a frame-available listener. renderFrame
 * releases the output buffer with rendering on, waits for that listener's signal through
 * mFrameSyncObject, then has the GL manager draw from the surface. Seeking decodes forward from
 * the previous sync frame to the target, and release returns the surface to the manager.
 */
package com.zaltatro.shortvideo.media.player.codec;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.mediacodec.ICodec;
import com.zaltatro.shortvideo.media.player.EditPlayerGLManager;

import java.io.IOException;

/**
 * MediaCodec 视频解码
 *
 */
public class VideoDecoder extends MediaDecoder implements IVideoDecoder {
    
    private EditPlayerGLManager mPlayerGLManager = null;
    /**
     * Taken from the GL manager in the constructor before reinitCodec, because configureCodec
     * needs its surface and texture.
     */
    EditPlayerGLManager.SurfaceWrapper mSurfaceWrapper = null;
    
    /**
     * Guarded by mFrameSyncObject; the frame-available callback sets it and awaitNewImage clears
     * it.
     */
    private boolean mFrameAvailable;
    private Object mFrameSyncObject = new Object();
	/**
	 * Filled into frames whose sourceIndex is still -1 when they are rendered.
	 */
	private int mSourceIndex = -1;
    
    /**
     * width in frame buffer.
     */
    @Override
    public int getWidth() {
        final MediaFormat format = getFormat();
        return format != null ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
    }

    /**
     * height in frame buffer.
     */
    @Override
    public int getHeight() {
        final MediaFormat format = getFormat();
        return format != null ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
    }

    /**
     * Rotation angle of frame buffer.
     * 
     * @return one of <code>0, 90, 180, 270</code>.
     */
    @SuppressLint("NewApi")
	@Override
    public int getRotateAngle() {
        // Negative rotations are brought into range by adding 360, so -90 becomes 270; a missing
        // key, a null format or a failed read gives 0.
        int rotationAngle = 0;
        MediaFormat format = getFormat();
        try {
			if (format != null) {
				if (format.containsKey("rotation-degrees")) {
					rotationAngle = format.getInteger("rotation-degrees");
				} else {
					rotationAngle = 0;
				}
			} else {
				rotationAngle = 0;
			}
		} catch (Exception e) {
			SVLog.e(TAG, "get rotation-degrees fail");
		}

        if (rotationAngle < 0)
            rotationAngle += 360;

        return rotationAngle;
    }
    
    public int getVideoRotation() {
    	// Returns the stored value without the adjustment that getRotateAngle makes.
    	int rotation = 0;
    	try {
			MediaFormat format = getFormat();
			if (format != null && format.containsKey("rotation-degrees")) {
				rotation = format.getInteger("rotation-degrees");
			}
		} catch (Exception e) {
			SVLog.e(TAG, "get rotation-degrees fail");
		}
    	return rotation;
    }
    
    public VideoDecoder(final MediaExtractor extractor,
            int trackIndex, EditPlayerGLManager playerGLManager, int sourceIndex) throws IOException {
    	super(extractor, trackIndex, 0);
		mSourceIndex = sourceIndex;
		mPlayerGLManager = playerGLManager;
		mSurfaceWrapper = mPlayerGLManager.getInputSurface();
        // Performs the first configure and start, since the base constructor only creates the
        // codec.
        reinitCodec(); // reinitialize codec
    }

    @Override
    protected void configureCodec(ICodec codec, MediaFormat format) {
    	// Example: a 1920x1080 track with rotation 90 gets a 1080x1920 texture buffer.
    	int width = getWidth();
    	int height = getHeight();
    	int rotateAngle = getVideoRotation();
    	if (rotateAngle == 90 || rotateAngle == 270) {
    		int temp = width;
    		width = height;
    		height = temp;
    	}
        mSurfaceWrapper.mSurfaceTexture.setDefaultBufferSize(width, height);
        mSurfaceWrapper.mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);
        codec.configure(format, mSurfaceWrapper.mSurface, null, 0);
    }

	@SuppressLint("NewApi")
	@Override
    public void renderFrame(FrameInfo frameInfo) {
    	int width = getWidth();
    	int height = getHeight();
    	int rotateAngle = getVideoRotation();
        /**
         * if rotateAngle == [90,270], width and height need swap
         */
        if (rotateAngle > 0 && rotateAngle != 180) {
			int temp = width;
			width = height;
			height = temp;
		}
        frameInfo.width = width;
        frameInfo.height = height;
        if (-1 == frameInfo.sourceIndex) {
        	frameInfo.sourceIndex = mSourceIndex;
        }
        // Releasing with rendering on pushes the frame to the surface. The wait makes sure the
        // texture holds that frame before the GL manager draws, and only then is the FrameInfo
        // recycled.
        releaseFrame(frameInfo, true);
        awaitNewImage();
        mPlayerGLManager.renderFrame(frameInfo, mSurfaceWrapper.mSurfaceIndex);
        releaseFrameInfo(frameInfo);
    }
    
    /**
     * With render false, the buffer is dropped without reaching the surface.
     */
    public void releaseFrame(FrameInfo frameInfo, boolean render) {
        getCodec().releaseOutputBuffer(frameInfo.bufferIndex, render);
    }

    @Override
    protected FrameInfo seekTo(long seekTargetTimeUs, MediaExtractor extractor, ICodec codec)
            throws IOException {
        
        // Frames are compared in whole milliseconds, so a target of 1000500 us is reached by a
        // frame at 1000200 us, since both are 1000 ms.
        long targetTimeMs = seekTargetTimeUs/1000;
        FrameInfo frameInfo = super.seekTo(seekTargetTimeUs, extractor, codec);
        if (frameInfo == null) {
            return null;
        }
        
        /**
         * decode until we reach target pts.
         */
        int skipCount = 0;
        long currentTimeMs = (frameInfo.ptsUs/1000);
        long prePTS = -1;
        // Drops decoded frames until one reaches the target millisecond; each dropped frame goes
        // back to both the codec and the pool.
        for (; (currentTimeMs<targetTimeMs); currentTimeMs=(frameInfo.ptsUs/1000)) {
            if (skipCount == 0)
                SVLog.i(TAG, "skipping frames...");
            ++skipCount;
            
            // Once output has ended, the target is pulled back to the current frame's PTS.
            if (isOutputEos()) {
                seekTargetTimeUs = frameInfo.ptsUs;
            	targetTimeMs = seekTargetTimeUs/1000;
            }
            
            if (frameInfo.endOfStream) {
                SVLog.i(TAG, "end of stream reached, seeking to last frame");
                releaseFrame(frameInfo, false);
                releaseFrameInfo(frameInfo);
                // On the EOS frame, the method seeks again to the PTS of the last real frame it
                // saw, or to the clamped target if the first frame was already EOS.
                frameInfo = (prePTS!=-1)?seekTo(prePTS, extractor, codec):seekTo(seekTargetTimeUs, extractor, codec);
                return frameInfo;
            }
            
            prePTS = frameInfo.ptsUs;
            releaseFrame(frameInfo, false);
            releaseFrameInfo(frameInfo);
            // Blocks until the next frame or end of stream, feeding the codec along the way.
            frameInfo = decodeFrame(true, true);
        }
        
        SVLog.i(TAG, "frame new position:         " + frameInfo.ptsUs);
        SVLog.i(TAG, "seeking finished, skipped " + skipCount + " frames");
        
        if (currentTimeMs == targetTimeMs)
            SVLog.i(TAG, "exact seek match!");

        // Set so the frame the seek lands on is shown.
        frameInfo.needShowImage = true;
        return frameInfo;
    }
    
    public void decodeFrame() {
    	decodeFrame(false, true);
    }
    
    public long getCurrentTimeUs() {
    	// Needs a frame from decodeFrame or seekTo first, because mCurrentFrameInfo starts out
    	// null.
    	return mCurrentFrameInfo.ptsUs;
    }
    
    /**
     * stop and release a codec, also release render surface
     */
    @Override
    public void release() {
        // The codec is stopped and released before its surface goes back to the manager.
        super.release();
        if (mPlayerGLManager != null) {
	        mPlayerGLManager.returnSurface(mSurfaceWrapper.mSurfaceIndex);
        }
    }
    
    public EditPlayerGLManager.SurfaceWrapper getSurfaceWrapper() {
    	return mSurfaceWrapper;
    }
    
    public void awaitNewImage() {
        synchronized (mFrameSyncObject) {
            // Waits at most once, for up to 70 ms: the break leaves after a single wait whether or
            // not the signal came. The flag is then cleared either way, so the next call waits for
            // a new frame.
            while (!mFrameAvailable) {
                try {
                    mFrameSyncObject.wait(70);
                    if (!mFrameAvailable)
                        SVLog.i(TAG, "awaitNewImage timeout");
                } catch (InterruptedException ie) {
                    SVLog.e(TAG, "awaitNewImage error=" + ie.getMessage());
                }
                break;
            }
            mFrameAvailable = false;
        }
    }
    
    /**
     * Runs when the SurfaceTexture gets a new frame; it sets the flag and wakes awaitNewImage. A
     * flag that is still set means the previous frame was never waited for.
     */
    private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {

		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            synchronized (mFrameSyncObject) {
                if (mFrameAvailable) {
                    
                    SVLog.e(TAG,
                            "VideoDecoder mFrameAvailable already set, frame could be dropped");
                }
                mFrameAvailable = true;
                mFrameSyncObject.notifyAll();
            }
        }
	};
}
