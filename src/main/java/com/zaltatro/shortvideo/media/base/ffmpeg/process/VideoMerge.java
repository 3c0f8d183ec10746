/*
 * Joins media files with ffmpeg's concat demuxer, using stream copy, from a list file given by
 * path, and reports the outcome through the callback. setCallback reports missing parameters at
 * once. execute then runs the command on the calling thread or on a background executor obtained
 * for TAG. The callback should be set before execute, because executeInternal reads it when the
 * command finishes.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

public class VideoMerge {
	public static final String TAG = VideoMerge.class.getSimpleName();
	
	private String mOutputPath = null;
	private String mInFileList = null;
	IProcessCallback mProcessCallback = null;
	public VideoMerge(String inFileList, String outputPath) {
		mInFileList = inFileList;
		mOutputPath = outputPath;
		SVLog.i(TAG, "video merge " + "mInFileList:"
		        + mInFileList+" mOutputPath:"+mOutputPath);
	}
	
	/**
	 * Only reports the failure; it does not stop a later execute.
	 */
	private void checkParam() {
		if (mInFileList == null || mOutputPath == null) {
			if (mProcessCallback != null) {
				mProcessCallback.onProcessFail();
			}
		}
	}
	
	public void setCallback(IProcessCallback callback) {
		mProcessCallback = callback;
		checkParam();
	}

	private void executeInternal(){
		SVLog.i(TAG, "executeInternal start");
		// With a missing path it returns without calling back, since setCallback has already
		// reported that failure.
		if (mInFileList == null || mOutputPath == null) {
			return;
		}

		String inputPart = "-i " + "\"" + mInFileList + "\"" + " ";
        String outputPart = "\"" + mOutputPath + "\"";
		// "-safe 0" allows absolute paths in the list file; "-c copy" joins the streams without
		// re-encoding.
		String cmd = "ffmpeg -f concat -safe 0 " + inputPart + "-c copy -y " + outputPart;
		SVLog.i(TAG, "cmd: "+cmd);
        boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, null);
		if (ret){
			SVLog.i(TAG, "executeInternal isSuccessed:"+ret);
		} else{
			SVLog.i(TAG, "executeInternal isFailed:"+ret);
		}
		if (ret && mProcessCallback != null){
			mProcessCallback.onProcessSuccess();
		} else if (mProcessCallback != null){
			mProcessCallback.onProcessFail();
		}
	}

	public void execute(boolean isAsync) {
		if (!isAsync) {
			executeInternal();
		} else {
			ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
				
				@Override
				public void run() {
					executeInternal();
				}
			});
		}
	}
}
