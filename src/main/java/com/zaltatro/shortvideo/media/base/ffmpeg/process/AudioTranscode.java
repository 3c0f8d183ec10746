/*
 * Cuts an optional time range out of an input's audio and re-encodes it to AAC with libfdk_aac,
 * dropping video. checkParam validates the paths and range, probes the input with Ffprobe and sets
 * mTotalTimeS, the clip length in seconds. executeInternal then builds the ffmpeg command from the
 * same fields and runs it. While ffmpeg runs, the IFfmpegCallback made in the constructor turns
 * each frame_pts into a percentage of mTotalTimeS for onProgress, and the final result goes to
 * onProcessSuccess or onProcessFail and is also returned.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AudioTranscode {
    public static final String TAG = AudioTranscode.class.getSimpleName();
    /**
     * Added to every computed clip length, so the -t value and the progress base run slightly past
     * the requested end.
     */
    private static final float S_INCREASE_VALUE = 0.2f;//截取时长上额外增加的值

    private String mInputPath = null; // 需要转换的源文件

    private int mStartTimeMs = 0;// 截取开始时间
    private int mEndTimeMs = 0;// 截取结束时间
    private double mTotalTimeS = 0;// 处理总时长，秒
    private String mOutputPath = null;//保存的文件路径
    IProcessCallback mProcessCallback = null;//处理回调

    //进度回调相关变量
    private int mCount = 0;//进度回调次数
    /**
     * Highest percentage seen so far, so a reported value never goes down.
     */
    private int mProcessCount = 0;//将进度百分比(0~100)回调到应用层

    IFfmpegCallback mFfmpegCallback = null;

    /**
     * Set by checkParam; executeInternal stops at once when it is true, since the failure callback
     * has already fired.
     */
    private boolean mParamFailed = false;//参数检查失败


    /**
     * 音频转换功能
     * @param inputPath 原文件路径
     * @param startTimeMs 开始时间毫秒 < 0 不截取前面
     * @param endTimeMs 结束时间毫秒 < 0 不截取后面
     * @param outputPath 输出文件路径
     */
    public AudioTranscode(String inputPath, int startTimeMs, int endTimeMs, String outputPath) {
        mInputPath = inputPath;
        mOutputPath = outputPath;
        mStartTimeMs = startTimeMs;
        mEndTimeMs = endTimeMs;
        mFfmpegCallback = new IFfmpegCallback() {

            @Override
            public void onCallback(Bundle bundle) {
                if (bundle != null) {
                    double frame_pts = bundle.getDouble("frame_pts");
                    if (mTotalTimeS > 0) {
                        // Example: frame_pts 2.6 with mTotalTimeS 5.2 gives 50. Values of 100 or
                        // more are dropped, so onProgress never receives 100, and only every tenth
                        // accepted callback is forwarded.
                        int status = (int) (frame_pts / mTotalTimeS * 100);
                        if (mProcessCallback != null && status >= 0 && status < 100) {
                            mCount++;
                            if (status > mProcessCount) {
                                mProcessCount = status;
                            }
                            if (mCount % 10 == 0) {
                                mProcessCallback.onProgress(mProcessCount);
                            }
                        }
                    }
                }
            }
        };
    }

    private void checkParam() {
        mParamFailed = false;
        if (mInputPath == null || mOutputPath == null ||
                (mEndTimeMs > 0 && mEndTimeMs < mStartTimeMs)) {
            if (mProcessCallback != null)
                mProcessCallback.onProcessFail();
            mParamFailed = true;
            return;
        }

        MediaInfo mediaInfo = Ffprobe.getMediaInfo(mInputPath);
        if (mediaInfo == null) {
            if (mProcessCallback != null)
                mProcessCallback.onProcessFail();
            SVLog.e(TAG, "mediainfo is null");
            mParamFailed = true;
        } else {

            String audio_codec_name = mediaInfo.audio_codec_name;
            double totalAudioTimeS = mediaInfo.audio_duration;  //时间单位秒

            SVLog.i(TAG, "audio_codec_name: " + audio_codec_name);

            if (audio_codec_name == null) {
                if (mProcessCallback != null) {
                    mProcessCallback.onProcessFail();
                }
                SVLog.i(TAG, "audio_codec_name: onFail");
                mParamFailed = true;
            } else {
                // Examples with 10.5 s of audio: start -1 and end 7000 gives 7.2; start 3000 and
                // end -1 gives (10500 - 3000)/1000 + 0.2 = 7.7; start 2000 and end 7000 gives 5.2;
                // start -1 and end 0 gives the full 10.5 with no margin.
                if (mStartTimeMs < 0) {
                    //不截取前面
                    mTotalTimeS = mEndTimeMs > 0 ? mEndTimeMs / 1000f + S_INCREASE_VALUE : totalAudioTimeS;
                } else if (mStartTimeMs >= 0 && mEndTimeMs < 0) {
                    //不截取后面
                    int timeToEnd = (int) (1000 * totalAudioTimeS) - mStartTimeMs;
                    //加上一定的值
                    mTotalTimeS = timeToEnd / 1000f + S_INCREASE_VALUE;
                } else {
                    //均设置
                    mTotalTimeS = (mEndTimeMs - mStartTimeMs) / 1000f + S_INCREASE_VALUE;
                }
            }
        }
    }

    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    public boolean executeInternal() {
        checkParam();
        if (mParamFailed) {
            return false;
        }

        StringBuilder sbCmd = new StringBuilder();

        sbCmd.append("ffmpeg ");

        if (mStartTimeMs >= 0) {
            //截取开始时间
            int audiostart = mStartTimeMs;
            // The int milliseconds are formatted as a date offset from the epoch, and fixing UTC
            // keeps the local time zone from shifting the hours, so 3723004 ms becomes
            // 01:02:03.004.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String hms = formatter.format(audiostart);
            SVLog.i(TAG, "AudioTranscode audiostart: " + audiostart);
            SVLog.i(TAG, "AudioTranscode hms is " + hms);
            // Placed before -i, so ffmpeg seeks in the input before decoding and the -t length
            // counts from that point.
            sbCmd.append("-ss ");
            sbCmd.append("\"" + hms + "\" ");
        }

        sbCmd.append("-i \"" + mInputPath + "\" ");
        // With no start time and no end time, no -t is passed and the whole input is transcoded.
        // mTotalTimeS then only drives progress.
        if (mStartTimeMs >= 0 || mEndTimeMs > 0) {
            sbCmd.append("-t ");
            sbCmd.append(mTotalTimeS + " ");
        }

        sbCmd.append("-c:a libfdk_aac ");
        sbCmd.append("-vn ");
        sbCmd.append("-y ");
        sbCmd.append("\"" + mOutputPath + "\"");

        String cmd = sbCmd.toString();
        SVLog.i(TAG, "cmd: " + cmd);

        boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, mFfmpegCallback);

        if (ret) {
            SVLog.i(TAG, "AudioTranscode executeFfmpegCmd isSuccessed:" + ret);
        } else {
            SVLog.i(TAG, "AudioTranscode executeFfmpegCmd isFailed:" + ret);
        }

        if (ret && mProcessCallback != null) {
            mProcessCallback.onProcessSuccess();
        } else if (mProcessCallback != null) {
            mProcessCallback.onProcessFail();
        }

        // Also returned so that a caller running synchronously can read the outcome without a
        // callback; execute discards it.
        return ret;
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
