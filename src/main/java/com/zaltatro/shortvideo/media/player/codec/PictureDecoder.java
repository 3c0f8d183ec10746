/*
 * Presents a single picture texture as a timed stream of frames without any codec or extractor.
 * Each dequeueDecodedFrame call advances a made-up PTS by one frame interval and returns a pooled
 * FrameInfo that points at the same texture, with end-of-stream set once the PTS reaches the
 * picture's duration. seekTo only resets the PTS and EOS flag, and renderFrame passes a copy of
 * the frame, with its size swapped for quarter-turn rotations, to the GL manager.
 */
package com.zaltatro.shortvideo.media.player.codec;

import android.media.MediaExtractor;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.player.EditPlayerGLManager;

import java.io.IOException;

public class PictureDecoder implements IVideoDecoder {
	
	public static final String TAG = PictureDecoder.class.getSimpleName();

	private EditPlayerGLManager mPlayerGLManager = null;
	/**
	 * Made-up playback position in microseconds, advanced by dequeueDecodedFrame and set directly
	 * by seekTo.
	 */
	private long mDecodingPTSUs = 0;
	private boolean mOutputEos = false;
	private FrameInfoPool mFrameInfoPool = null;
	protected FrameInfo mCurrentFrameInfo = null;
	/**图片总时长：秒*/
	float mDurations;
	
	private TextureInfo mTextureInfo;
	private VideoLoad mVideoLoad;
	private int mSourceIndex;
	/**帧间隔,微秒*/
	private int mFrameTimeInternalUs;
	
	public PictureDecoder(TextureInfo textureInfo,EditPlayerGLManager playerGLManager, float durations, VideoLoad videoLoad, int sourceIndex,int frameRate) {
		mPlayerGLManager = playerGLManager;
		mDurations = durations;
		mFrameInfoPool = new FrameInfoPool();
		mTextureInfo = textureInfo;
		// A frame at PTS 0 is prepared up front so renderFrame() and dismissFrame() work before
		// any seek.
		mCurrentFrameInfo = mFrameInfoPool.newFrameInfo();
		mCurrentFrameInfo.ptsUs = 0;
		mCurrentFrameInfo.unityPtsUs = 0;
		mCurrentFrameInfo.endOfStream = mOutputEos;
		mCurrentFrameInfo.surfaceindex = -1;
		mCurrentFrameInfo.texId = mTextureInfo.mTextureID;
		mCurrentFrameInfo.width = mTextureInfo.mTextureWidth;
		mCurrentFrameInfo.height = mTextureInfo.mTextureHeight;
		mCurrentFrameInfo.rotateAngle = mTextureInfo.mRotateAngle;
		mCurrentFrameInfo.sourceIndex = sourceIndex;
		
		mVideoLoad = videoLoad;
		mSourceIndex = sourceIndex;
		// The interval is truncated to whole microseconds: frameRate 30 gives 1000000/30 = 33333us.
		// frameRate 0 throws ArithmeticException.
		mFrameTimeInternalUs = 1000 * 1000 / frameRate;
	}
	
	@Override
	public void reinitCodec(MediaExtractor extractor, int trackIndex) {
		
	}

	@Override
	public FrameInfo dequeueDecodedFrame() {
		// Example: duration 2.0 and frameRate 30 give a 33333 us step; after 60 calls the PTS is
		// 1999980 (below 2000000), and the 61st call gives 2033313, which sets EOS.
		mDecodingPTSUs += mFrameTimeInternalUs;
		if (mDecodingPTSUs >= mDurations * 1000 * 1000) {
			// EOS is not cleared here; once set it stays set until seekTo, and frames keep coming
			// with endOfStream true.
			mOutputEos = true;
		}
		
		FrameInfo frameInfo = mFrameInfoPool.newFrameInfo();
		frameInfo.ptsUs = mDecodingPTSUs;
		frameInfo.unityPtsUs = mDecodingPTSUs;
		frameInfo.endOfStream = mOutputEos;
		frameInfo.surfaceindex = -1;
		frameInfo.texId = mTextureInfo.mTextureID;
		frameInfo.width = mTextureInfo.mTextureWidth;
		frameInfo.height = mTextureInfo.mTextureHeight;
		frameInfo.rotateAngle = mTextureInfo.mRotateAngle;
		frameInfo.sourceIndex = mSourceIndex;
		return frameInfo;
	}

	@Override
	public boolean queueSampleToCodec(boolean pipeAllSampleInCodec) {
		// There is no input stage, so nothing is queued and the result is always false.
		return false;
	}

	@Override
	public void renderFrame(FrameInfo frameInfo) {
		// Works on a copy, so swapping width and height does not change the frame that is then
		// returned to the pool.
		FrameInfo tmp = new FrameInfo();
		tmp.copy(frameInfo);
		if (90 == tmp.rotateAngle || 270 == tmp.rotateAngle) {
			int widthTmp = tmp.width;
			tmp.width = tmp.height;
			tmp.height = widthTmp;
		}
		mPlayerGLManager.renderPicture(tmp);
		releaseFrameInfo(frameInfo);
	}

	@Override
	public void dismissFrame() {
		if (mCurrentFrameInfo != null) {
			releaseFrameInfo(mCurrentFrameInfo);
		}
	}

	@Override
	public void dismissFrame(FrameInfo frameInfo) {
		if (frameInfo != null) {
			releaseFrameInfo(frameInfo);
		}
	}

	@Override
	public void renderFrame() {
		if (mCurrentFrameInfo != null) {
			renderFrame(mCurrentFrameInfo);
		}
	}

	@Override
	public FrameInfo seekTo(long seekTargetTimeUs) throws IOException {
		// The target is not checked against the duration; the next dequeueDecodedFrame call
		// advances from it and sets EOS if it is already past the end.
		mOutputEos = false;
		mDecodingPTSUs = seekTargetTimeUs;
		mCurrentFrameInfo = mFrameInfoPool.newFrameInfo();
		mCurrentFrameInfo.ptsUs = mDecodingPTSUs;
		mCurrentFrameInfo.unityPtsUs = mDecodingPTSUs;
		mCurrentFrameInfo.endOfStream = mOutputEos;
		mCurrentFrameInfo.surfaceindex = -1;
		mCurrentFrameInfo.needShowImage = true;
		mCurrentFrameInfo.texId = mTextureInfo.mTextureID;
		mCurrentFrameInfo.width = mTextureInfo.mTextureWidth;
		mCurrentFrameInfo.height = mTextureInfo.mTextureHeight;
		mCurrentFrameInfo.rotateAngle = mTextureInfo.mRotateAngle;
		mCurrentFrameInfo.sourceIndex = mSourceIndex;
		return mCurrentFrameInfo;
	}

	@Override
	public void releaseFrame(FrameInfo frameInfo) {
		if (frameInfo != null) {
			releaseFrameInfo(frameInfo);
		}
	}

	@Override
	public void release() {
		// The texture is handed back through VideoLoad only when both are present.
		if (mTextureInfo != null && mVideoLoad != null) {
			mVideoLoad.releaseTexture(mTextureInfo);
		}
	}
	
	private final void releaseFrameInfo(final FrameInfo frameInfo) {
        mFrameInfoPool.freeByteBuffer(frameInfo);
    }

	@Override
	public boolean isOutputEos() {
		return mOutputEos;
	}

	@Override
	public int getWidth() {
		return mTextureInfo.mTextureWidth;
	}

	@Override
	public int getHeight() {
		return mTextureInfo.mTextureHeight;
	}

	@Override
	public int getRotateAngle() {
		return mTextureInfo.mRotateAngle;
	}

	@Override
	public long getCurrentDecodingPTS() {
		return mDecodingPTSUs;
	}

}
