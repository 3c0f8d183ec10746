/*
 * Extracts a series of JPEG frames from one video by building and running a single ffmpeg command.
 * The constructor fixes the input path and output prefix, and setParams supplies start, length and
 * spacing in milliseconds. execute runs the command on the caller's thread or on a background
 * executor and reports the outcome to the optional IProcessCallback.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoMultiSnapshot {

	public static final String TAG = VideoMultiSnapshot.class.getSimpleName();
	private int mStartTimeMs = 0;
	/**
	 * Length and spacing are kept in seconds because they go straight into the -t and fps options;
	 * setParams converts them, e.g. 2500 ms becomes 2.5.
	 */
	private double mContinueTimeS = 0;
	private double mIntervalTimeS = 0;
	private String mInputPath = null;
	private String mOutputPath = null;

	private IProcessCallback mProcessCallback = null;

	public VideoMultiSnapshot(String inputPath, String outputPath) {
		mInputPath = inputPath;
		mOutputPath = outputPath;
	}

	public void setParams(int startTimeMs, int continueTimeMs,
			int intervalTimeMs) {
		mStartTimeMs = startTimeMs;
		mContinueTimeS = continueTimeMs * 1.0 / 1000;
		mIntervalTimeS = intervalTimeMs * 1.0 / 1000;
	}

	private void checkParam() {
		if (mInputPath == null || mOutputPath == null) {
			if (null != mProcessCallback) {
				mProcessCallback.onProcessFail();
			}
		}
	}

	/**
	 * Returns null when the file is missing or cannot be decoded, and deletes the file after any
	 * read attempt, so each frame can be read only once.
	 */
	public Bitmap decodeFile(String filePath) {
		Bitmap bitmap = null;
		File f = new File(filePath);
		if (f.exists()) {

			try {
				FileInputStream fis = new FileInputStream(f);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				SVLog.e(TAG, "decodeFile error:" + e.getMessage());
			}
			f.delete();
		}

		return bitmap;
	}

	public void setCallback(IProcessCallback callback) {
		mProcessCallback = callback;
	}

	public boolean executeInternal() {
		SVLog.i(TAG, "VideoMultiSnapshot executeInternal start");
		checkParam();
		// 1:基本命令
		String outputPattern = mOutputPath + "%d.jpeg";
		// SimpleDateFormat treats a number as an epoch instant; in UTC it prints the relative
		// time, e.g. 3000 gives 00:00:03.000.
		int audiostart = mStartTimeMs;
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Hours wrap at 24 because of the HH field, and a negative start formats as a time before
		// midnight, e.g. -1000 gives 23:59:59.000.
		String hms = formatter.format(audiostart);
		SVLog.i(TAG, "audiostart: " + audiostart);

		SVLog.i(TAG, "hms is " + hms);

		String startArg = "\"" + hms + "\" ";
		String durationArg = "-t " + mContinueTimeS + " ";
		String inputArg = "-i \"" + mInputPath + "\" ";
		// An interval of 500 ms gives fps=1/0.5, that is two frames per second, and the image2
		// muxer fills %d in the output prefix with a running frame number.
		String fpsArg = "-vf fps=fps=1/" + mIntervalTimeS + " ";
		String outputArg = "\"" + outputPattern + "\"";

		String cmd = "ffmpeg -accurate_seek" + " -ss " + startArg + durationArg
				+ inputArg + "-f image2" + " " + fpsArg + "-y " + outputArg;
		SVLog.i(TAG, "VideoMultiSnapshot cmd: " + cmd);
		boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, null);
		if (ret) {
			SVLog.i(TAG, "VideoMultiSnapshot isSuccessed:" + ret);
		} else {
			SVLog.i(TAG, "VideoMultiSnapshot isFailed:" + ret);
		}
		// onProcessSuccess() follows a true result and onProcessFail() any other, each only when a callback is set.
		if (ret && mProcessCallback != null) {
			mProcessCallback.onProcessSuccess();
		} else {
			if (mProcessCallback != null) {
				mProcessCallback.onProcessFail();
			}
		}

		return ret;
	}

	/**
	 * The synchronous path discards the boolean result, and on the asynchronous path the result
	 * reaches the caller only through the callback.
	 */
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
