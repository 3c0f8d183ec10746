/*
 * Re-encodes a video to H.264 with AAC audio, scaling the picture and padding it onto a larger
 * canvas, through one ffmpeg command built from TranscodeParams. setParams must be called before
 * execute, because the command builder and the progress listener read those parameters without a
 * null check. execute probes the input with Ffprobe, runs ffmpeg with a listener that turns frame
 * timestamps into throttled percentages, then reports to the optional IProcessCallback.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.api.TranscodeParams;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoTranscode {

	public static final String TAG = VideoTranscode.class.getSimpleName();

	String mInputPath = null;
	String mOutputPath = null;

	TranscodeParams mTranscodeParams = null;
	IProcessCallback mProcessCallback = null;
	IFfmpegCallback	mFfmpegCallback = null;
	/**
	 * mCount counts in-range progress events and mProcessCount holds the highest percent seen;
	 * execute resets both at the start of each run.
	 */
	private int mCount = 0;
	private final static int INTERVAL = 10;
	private int mProcessCount = 0;

	public VideoTranscode(String inputPath, String outputPath) {
		mInputPath = inputPath;
		mOutputPath = outputPath;

		mFfmpegCallback = new IFfmpegCallback() {
			@Override
			public void onCallback(Bundle args) {
				if (null == args
						|| mTranscodeParams.durationS <= 0.0f) {
					return;
				}
	
				double current = args.getDouble("frame_pts");
				double total = mTranscodeParams.durationS;
				// A positive durationS is required above because it is the divisor; e.g. a
				// frame_pts of 2.5 in a 10 s run gives 25. Negative values and values of 100 or
				// more are dropped, and only every INTERVAL-th accepted event is forwarded,
				// carrying the highest percent so far so reported progress never goes backwards.
				int percent = (int) (current / total * 100);
				if (mProcessCallback != null) {
					if (percent >= 0 && percent < 100) {
						mCount++;
						if (percent > mProcessCount) {
							mProcessCount = percent;
						}
						if (mCount % INTERVAL == 0) {
							mProcessCallback.onProgress(mProcessCount);
						}
					}
				}
			}
		};
	}

	public void setParams(TranscodeParams transcodeParams) {
		mTranscodeParams = transcodeParams;
	}

	public void setCallBack(IProcessCallback callBack) {
		mProcessCallback = callBack;
	}

	public boolean execute() {
		mCount = 0;
		mProcessCount = 0;
		if (mInputPath == null || mOutputPath == null) {
			if (mProcessCallback != null) {
				mProcessCallback.onProcessFail();
			}
			return false;
		}

		MediaInfo mediaInfo = Ffprobe.getMediaInfo(mInputPath);
		if (mediaInfo == null) {
			if (mProcessCallback != null) {
				mProcessCallback.onProcessFail();
			}
			return false;
		}
		double duration = mediaInfo.duration;
		int width = mediaInfo.width;
		int height = mediaInfo.height;
		int rotate = (int) mediaInfo.v_rotate;
		float frame_rate = mediaInfo.frame_rate;

		int index = 0;
		// 1:基本命令
		StringBuilder sbCmd = new StringBuilder();
		sbCmd.append("ffmpeg ");
		// With no audio stream, a silent stereo lavfi source is added as input 0, limited by -t to
		// the requested or probed length, which makes the video input 1; index then selects [1:v]
		// in the filter graph.
		if (mediaInfo.audio_codec_name == null) {
			if (mTranscodeParams.durationS > 0.0f) {
				sbCmd.append("-t " + mTranscodeParams.durationS);
			} else {
				sbCmd.append("-t " + duration);
			}

			sbCmd.append(" -f lavfi -i \"aevalsrc=0|0\" ");
			index = 1;
		}
		sbCmd.append("-accurate_seek ");

		String hms = null;
		// A negative start time leaves hms null, so no -ss is written and decoding begins at the
		// start of the input.
		if (mTranscodeParams.startTimeMS >= 0) {
			double audiostart = mTranscodeParams.startTimeMS;
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			hms = formatter.format(audiostart);
		}

		if (hms != null) {
			sbCmd.append("-ss ");
			sbCmd.append("\"" + hms + "\" ");
		}

		sbCmd.append("-i \"" + mInputPath + "\"");

		if (mTranscodeParams.durationS > 0.0f) {
			sbCmd.append(" -t ");
			sbCmd.append(mTranscodeParams.durationS);
		}
		sbCmd.append(" -profile:v ");
		sbCmd.append("high ");
		sbCmd.append("-filter_complex \"");
		// Scales to the target size, then pads to the full canvas with the picture's top-left at
		// targetX, targetY; e.g. 720x405 on a 720x1280 canvas at y 437 leaves 437 rows above and
		// 438 below in backgroundColor.
		sbCmd.append("[" + index + ":v] " + "scale=" + mTranscodeParams.targetWidth + ":"
				+ mTranscodeParams.targetHeight + " [v0];");
		sbCmd.append("[v0] " + "pad=" + mTranscodeParams.totalWidth + ":" + mTranscodeParams.totalHeight + ":"
				+ mTranscodeParams.targetX + ":" + mTranscodeParams.targetY + ":"
				+ mTranscodeParams.backgroundColor + "\" ");
		sbCmd.append("-r 30 ");
        sbCmd.append("-c:a ");
        sbCmd.append("libfdk_aac ");
        sbCmd.append("-strict ");
        sbCmd.append("-2 ");
		sbCmd.append("-pix_fmt yuv420p ");
		sbCmd.append("-vcodec ");
		sbCmd.append("libx264 ");
		sbCmd.append("-preset " );
		sbCmd.append("ultrafast ");
		sbCmd.append("-crf ");
		sbCmd.append("5 ");
		sbCmd.append("-g ");
		sbCmd.append("0 ");
		// -shortest ends the output with the shortest stream, so the silent source cannot run past
		// the video.
		sbCmd.append("-shortest -y ");
		sbCmd.append("\"" + mOutputPath + "\"");
		String cmd = sbCmd.toString();

		SVLog.i(TAG, "cmd: " + cmd);
		boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, mFfmpegCallback);

		if (ret && mProcessCallback != null) {
			SVLog.i(TAG, "VideoTranscode isSuccessed:" + ret);
			mProcessCallback.onProcessSuccess();
		} else {
			if (mProcessCallback != null) {
				SVLog.i(TAG, "VideoTranscode isFailed:" + ret);
				mProcessCallback.onProcessFail();
			}
		}
		return ret;
	}
}
