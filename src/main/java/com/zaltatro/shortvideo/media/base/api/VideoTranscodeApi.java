/*
 * Facade that constructs a VideoTranscode from input and output paths and forwards
 * TranscodeParams, the callback and execute to it, each only while the delegate is non-null.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoTranscode;

public class VideoTranscodeApi {
	VideoTranscode mVideoTranscode = null;
	
	public VideoTranscodeApi(String inPath,String outPath) {
		mVideoTranscode = new VideoTranscode(inPath,outPath);
	}
	
	public void setParams(TranscodeParams params){
		if (null != mVideoTranscode) {
			mVideoTranscode.setParams(params);
		}
	}

	public void setCallBack(IProcessCallback process) {
		if(null != mVideoTranscode) {
			mVideoTranscode.setCallBack(process);
		}
	}
	
	public void execute() {
		if(null != mVideoTranscode) {
			mVideoTranscode.execute();
		}
	}
}
