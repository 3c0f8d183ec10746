/*
 * Transcodes one video clip by probing the input and building and running a single ffmpeg command
 * line. The output size comes from the probed size: it is turned to its displayed orientation,
 * capped at 720x1280 for portrait or 1280x720 for landscape, and made even. The command adds an
 * optional start and length trim, an extra rotation, a 30 fps cap and a silent track when the
 * source has no audio. setParams should come before execute, and setCallback before execute if
 * progress, success or failure are wanted. Progress flows from mFfmpegCallback to the
 * IProcessCallback.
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

public class VideoImport {
    private static final String TAG = VideoImport.class.getSimpleName();

    /**
     * -1 means no start offset, so no -ss is added.
     */
    private int mStartTimeMSec = -1;

    /**
     * When zero or below, no output -t is added and the progress callback ignores every frame.
     */
    private float mTotalTimeSec = -1f;

    /**
     * Only 90, 180 and 270 add transpose filters and affect the size swap.
     */
    private int mRotate = 0;

    private String mOutputPath = null;

    private String mInputPath = null;

    private IFfmpegCallback mFfmpegCallback = null;

    private IProcessCallback mProcessCallback = null;

    /**
     * mCount counts in-range progress callbacks; mProcessCount holds the highest percent seen, so
     * reported progress never goes backwards.
     */
    private int mCount = 0;

    private int mProcessCount = 0;

    /**
     * These defaults are overwritten by compute on each run.
     */
    private int mDestWidth = 720;

    private int mDestHeight = 1280;

    private boolean mIsCancel = false;

    public VideoImport(String inputPath, String outputPath) {
        mInputPath = inputPath;
        mOutputPath = outputPath;

        mFfmpegCallback = new IFfmpegCallback() {
            @Override
            public void onCallback(Bundle data) {
                if (data == null || mTotalTimeSec <= 0) {
                    return;
                }
                double timeStampMSec = data.getDouble("frame_pts");
                // Example: frame_pts 1.5 with mTotalTimeSec 3 gives 0.5, then 50.
                double process = timeStampMSec / mTotalTimeSec;
                int progress = (int) (process * 100);
                if (mProcessCallback != null) {
                    // Values of 100 or more are not reported; completion is signalled by
                    // onProcessSuccess instead.
                    if (progress >= 0 && progress < 100) {
                        mCount++;
                        if (progress > mProcessCount) {
                            mProcessCount = progress;
                        }
                        // 每10次回调上报一次进度
                        if (mCount % 10 == 0) {
                            mProcessCallback.onProgress(mProcessCount);
                        }
                    }
                }
            }
        };
    }

    public void setParams(int startTimeMSec, float totalTimeSec, int rotate) {
        SVLog.i(TAG,
                "mStartTimeMS=" + startTimeMSec + " mTotalTime=" + totalTimeSec + " rotate=" + rotate);
        mStartTimeMSec = startTimeMSec;
        mTotalTimeSec = totalTimeSec;
        // Resetting the counters lets a reused instance start progress from zero.
        mProcessCount = 0;
        mCount = 0;
        mRotate = rotate;
    }

    /**
     * Expects width <= height. It scales only when both sides exceed the cap: 1440x2000 gives
     * ratios 2.0 and 1.5625, so width 720 and height 1000. A size like 800x1400 is kept unchanged.
     */
    private void compute(int orig_width, int orig_height) {
        if (orig_width > 720 && orig_height > 1280) {
            float i_proportion = orig_width / (float) 720;
            float j_proportion = orig_height / (float) 1280;
            if (i_proportion >= j_proportion) {// 宽的值为720
                mDestWidth = 720;
                mDestHeight = (int) (orig_height / i_proportion);
            } else {// 高的值为1280
                mDestHeight = 1280;
                mDestWidth = (int) (orig_width / j_proportion);
            }
        } else {
            mDestWidth = orig_width;
            mDestHeight = orig_height;
        }
        // Odd sizes are rounded down to even, e.g. 721 becomes 720.
        if (mDestWidth % 2 != 0) {
            mDestWidth = mDestWidth - 1;
        }
        if (mDestHeight % 2 != 0) {
            mDestHeight = mDestHeight - 1;
        }
    }

    /**
     * Only reports failure; the caller still has to stop, which is why executeInternal repeats the
     * null check.
     */
    private void checkParam() {
        if (mInputPath == null || mOutputPath == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
        }
    }

    public void setCallback(IProcessCallback arg) {
        mProcessCallback = arg;
    }

    private void executeInternal() {
        checkParam();
        if (mInputPath == null || mOutputPath == null) {
            return;
        }

        MediaInfo mediaInfo = Ffprobe.getMediaInfo(mInputPath);
        if (mediaInfo == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
            return;
        }
        double duration = mediaInfo.duration;
        int srcWidth = mediaInfo.width;
        int srcHeight = mediaInfo.height;
        int srcRotation = (int) mediaInfo.v_rotate;
        float frameRate = mediaInfo.frame_rate;

        // Rotation metadata of 90 or 270 means the shown frame is transposed. The requested
        // rotation swaps again, so 90 plus 90 ends up unswapped.
        if (srcRotation == 90 || srcRotation == 270) {
            int tmp = srcWidth;
            srcWidth = srcHeight;
            srcHeight = tmp;
        }
        if (mRotate == 90 || mRotate == 270) {
            int tmp = srcWidth;
            srcWidth = srcHeight;
            srcHeight = tmp;
        }
        // compute assumes the short side first. Landscape sizes are passed swapped and the result
        // is swapped back, giving a 1280x720 cap.
        if (srcWidth < srcHeight) {
            compute(srcWidth, srcHeight);
        } else {
            compute(srcHeight, srcWidth);
            int tempValue = mDestWidth;
            mDestWidth = mDestHeight;
            mDestHeight = tempValue;
        }

        StringBuilder sbCmd = new StringBuilder();
        sbCmd.append("ffmpeg ");
        //如果没有音频流，则生成一条静音
        if (mediaInfo.audio_codec_name == null) {
            if(mTotalTimeSec > 0) {
                sbCmd.append("-t " + mTotalTimeSec);
            } else {
                sbCmd.append("-t " + duration);
            }
            sbCmd.append(" -f lavfi -i \"aevalsrc=0|0\" ");
        }
        // 精确seek
        sbCmd.append("-accurate_seek ");
        if (mStartTimeMSec >= 0) {
            int audiostart = mStartTimeMSec;
            // UTC keeps the local offset out, so milliseconds format as a duration: 61500 becomes
            // 00:01:01.500.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String hms = formatter.format(audiostart);
            sbCmd.append("-ss ");
            sbCmd.append("\"" + hms + "\" ");
        }
        sbCmd.append("-i \"" + mInputPath + "\" ");

        // Placed after -i, this limits the output length.
        if (mTotalTimeSec > 0) {
            sbCmd.append("-t ");
            sbCmd.append(mTotalTimeSec + " ");
        }

        // 帧率转为30fps
        if (frameRate > 30) {
            sbCmd.append("-r 30 ");
        }
        sbCmd.append("-profile:v ");
        sbCmd.append("high ");

        sbCmd.append("-filter_complex \"");
        // transpose=1 turns 90 degrees clockwise, transpose=2 counterclockwise, and two
        // transpose=1 give 180. Rotation comes before scale, so the swapped target size matches.
        if (mRotate == 90) {
            sbCmd.append("transpose=1,");
        } else if (mRotate == 180) {
            sbCmd.append("transpose=1,transpose=1,");
        } else if (mRotate == 270) {
            sbCmd.append("transpose=2,");
        }

        sbCmd.append("scale=" + mDestWidth + ":" + mDestHeight + "\" ");

        sbCmd.append("-c:a ");
        sbCmd.append("libfdk_aac ");

        sbCmd.append("-vcodec ");
        sbCmd.append("libx264 ");

        sbCmd.append("-preset ");
        sbCmd.append("ultrafast ");

        sbCmd.append("-crf ");
        sbCmd.append("5 ");

        sbCmd.append("-g ");
        sbCmd.append("0 ");

        sbCmd.append("-y ");
        sbCmd.append("\"" + mOutputPath + "\"");

        String cmd = sbCmd.toString();
        SVLog.i(TAG, "cmd: " + cmd);
        // Blocks until ffmpeg ends; its result alone picks the success or failure callback.
        boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, mFfmpegCallback);
        if (mProcessCallback != null && ret) {
            SVLog.i(TAG, "VideoImport isSuccessed:" + ret);
            mProcessCallback.onProcessSuccess();
        } else if (mProcessCallback != null) {
            SVLog.i(TAG, "VideoImport isFailed:" + ret);
            mProcessCallback.onProcessFail();
        }
    }

    /**
     * 同步，异步执行入口
     *
     * @param isAsync 是否在后台线程执行
     */
    public void execute(boolean isAsync) {
        // In async mode the work and every callback run on the background executor's thread, not
        // the caller's.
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

    public void cancel() {
        FFmpegCmd.cancelFfmpegCmd();
        mIsCancel = true;
    }
}
