/*
 * Cuts a time range of a file's audio and writes it as raw PCM with a single ffmpeg command. The
 * constructor stores the input, the start offset in milliseconds, the duration in seconds and the
 * output path. execute runs the work on the caller's thread or on a background executor. The
 * outcome is reported once through the optional IProcessCallback.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AudioExtractPcm {
    private static final String TAG = AudioExtractPcm.class.getSimpleName();

    private String mInputPath = null;
    private int mAudioStartTimeMs = 0;
    /**
     * Seconds, unlike the start, which is in milliseconds; the value goes straight into -t.
     */
    private double mAudioDurationS = 0;

    private String mOutputPath = null;
    private IProcessCallback mProcessCallback = null;

    /**
     * Output is fixed at 44100 Hz stereo; nothing in the class changes these values.
     */
    private int mAudioSampleRate = 44100;
    private int mAudioChannelCount = 2;

    public AudioExtractPcm(String inputPath, int audioStartMs,
                           double audioDurationS, String outputPath) {
        mInputPath = inputPath;
        mAudioStartTimeMs = audioStartMs;
        mAudioDurationS = audioDurationS;
        mOutputPath = outputPath;
        SVLog.i(TAG, "AudioExtractPcm mInputPath:" + mInputPath
                + " mAudioStartTime:" + mAudioStartTimeMs + " mAudioDuration:"
                + mAudioDurationS + " mOutputPath:" + mOutputPath + " audioStartMs:"+audioStartMs);
    }

    /**
     * Only reports failure and does not stop the run, so executeInternal repeats the same test to
     * return early. A duration of exactly 0 is rejected.
     */
    private void checkParam(){
        if ((mInputPath == null || mOutputPath == null || mAudioDurationS == 0)) {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
        }
    }

    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    private void executeInternal() {
        SVLog.i(TAG, "AudioExtractPcm executeInternal start");
        checkParam();
        if (mInputPath == null || mOutputPath == null || mAudioDurationS == 0) {
            return;
        }
        // Formatted in UTC so it prints elapsed time, e.g. 83000 ms becomes "00:01:23.000".
        int audiostart = mAudioStartTimeMs;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String hms = formatter.format(audiostart);
        SVLog.i(TAG, "AudioExtractPcm audiostart: " + audiostart);
        SVLog.i(TAG, "AudioExtractPcm hms is " + hms);

        // Putting -ss before -i makes ffmpeg seek in the input before it decodes.
        String starttime = "\"" + hms + "\" ";
        String inputpath = "-i \"" + mInputPath + "\" ";
        String duration = mAudioDurationS + " ";
        String sampleratesetting = "-ar " + mAudioSampleRate + " ";
        String channelssetting = "-ac " + mAudioChannelCount + " ";
        String outputpath = "-y \"" + mOutputPath + "\"";

        // With a start of 1500 ms, a duration of 3.0 and paths a.mp4 and out.pcm, the command
        // reads: ffmpeg -ss "00:00:01.500" -i "a.mp4" -t 3.0 -ar 44100 -ac 2 -f s16le -y
        // "out.pcm". s16le is headerless signed 16-bit little-endian samples, and -y overwrites
        // any existing output.
        String cmd = "ffmpeg -ss " + starttime
                + inputpath
                + "-t " + duration
                + sampleratesetting
                + channelssetting
                + "-f s16le " + outputpath;

        SVLog.i(TAG, "cmd: " + cmd);
        // Blocks until ffmpeg finishes. It also returns false at once if another command holds the
        // FFmpegCmd lock, and that case is reported as a failure.
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd,
                null);
        if (isSuccessed){
            SVLog.i(TAG,"AudioExtractPcm executeFfmpegCmd isSuccessed:" + isSuccessed);
        }else {
            SVLog.i(TAG,"AudioExtractPcm executeFfmpegCmd isFailed:" + isSuccessed);
        }
        // onProcessSuccess() is called only when the command returned success. Every other outcome calls onProcessFail() if a
        // callback is set.
        if (isSuccessed && mProcessCallback != null) {
            mProcessCallback.onProcessSuccess();
        } else {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
        }
    }

    /**
     * When isAsync is false, the work runs on the calling thread and the method returns after the
     * callback. When it is true, the work is queued on the background executor named after this
     * class.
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
