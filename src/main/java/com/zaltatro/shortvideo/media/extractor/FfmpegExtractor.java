/*
 * Wraps a native demuxer that is addressed through a long handle. setDataSource must run first: it
 * creates the handle, finds the video stream index and reads the format info for that stream.
 * Every later method passes the handle to a native call, and readVideoPacket also passes the
 * stored stream index. The Java side holds no other state.
 */
package com.zaltatro.shortvideo.media.extractor;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.FormatInfo;

public class FfmpegExtractor {
	public static final String TAG = FfmpegExtractor.class.getSimpleName();
	/**
	 * Native handle; -1 means creation failed.
	 */
	private long mNativeFfmpegExtractor;
	private String mSourcePath = null;
	private int mVideoStreamIndex;
	private FormatInfo mFormatInfo = null;
	
    //返回true表示成功，false表示失败
    public boolean setDataSource(String path) {
    	mSourcePath = path;
    	mNativeFfmpegExtractor = createFfmpegExtractorNative(mSourcePath);
    	// On failure, the stream index and format info keep whatever values they held before.
    	if (mNativeFfmpegExtractor == -1) {
    		SVLog.e(TAG, "setDataSource createFfmpegExtractorNative failed mSourcePath: " + mSourcePath);
    		return false;
    	}
    	
    	// The stream index is looked up first because the format query is made for that stream.
    	mVideoStreamIndex = getVideoStreamIndexNative(mNativeFfmpegExtractor);
    	//视频编码类型和时长从音视频文件获取
		mFormatInfo = getFormatInfoNative(mNativeFfmpegExtractor, mVideoStreamIndex);
		// A missing format fails the call even though the native handle was created; the handle
		// stays stored.
		if (mFormatInfo == null) {
			SVLog.e(TAG, "setDataSource mFormatInfo is null");
			return false;
		}
		
		return true;
    }
    
    public FormatInfo getmFormatInfo() {
		return mFormatInfo;
	}

	/** The path given to setDataSource. */
	public String getSourcePath() {
		return mSourcePath;
	}
    
	public boolean start() {
		return startNative(mNativeFfmpegExtractor);
	}
	
	public void seekTo(long seekPtsMs) {
		seekNative(mNativeFfmpegExtractor, seekPtsMs);
	}
	
	public void disableAudio(boolean disableAudio) {
		disableAudioNative(mNativeFfmpegExtractor, disableAudio);
	}
	
	/**
	 * Fills frameInfo from the next packet of the video stream; both flags are passed to native
	 * code unchanged, and its int result is returned as is.
	 */
	public int readVideoPacket(FrameInfo frameInfo, boolean timeBasePts, boolean disposeData) {
		return readNative(mNativeFfmpegExtractor, mVideoStreamIndex, frameInfo, timeBasePts, disposeData);
	}
	
	public long getNativeFfmpegExtractor() {
		return mNativeFfmpegExtractor;
	}

	public void stop() {
		stopNative(mNativeFfmpegExtractor);
	}
	
	public void release() {
		releaseNative(mNativeFfmpegExtractor);
	}
	
	private native static long createFfmpegExtractorNative(String mediaFile);
    
	/**
	 * The only non-static native method, so native code also receives this instance.
	 */
	private native FormatInfo getFormatInfoNative(long nativeExtractor, int streamIndex);
    
    private native static int getVideoStreamIndexNative(long nativeExtractor);
    
    private native static boolean startNative(long nativeExtractor);
    
    private native static void seekNative(long nativeExtractor, long seekPtsMs);
    
    private native static void stopNative(long nativeExtractor);
    
    private native static void releaseNative(long nativeExtractor);
    
    private native static void disableAudioNative(long nativeExtractor, boolean disableAudio);
    
    private native static int readNative(long nativeExtractor, int streamIndex, 
    		FrameInfo frameInfo, boolean timeBasePts, boolean disposeData);
}
