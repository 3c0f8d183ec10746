/*
 * Builds a video of a target length by repeating one input clip. videoConcatInternal probes the
 * clip, writes an ffmpeg concat list naming it as many times as needed, and joins the copies into
 * a temporary file; videoCutInternal then trims that file to the target length into the output
 * path. Both temporary files sit in the output's folder. executeInternal runs the two steps in
 * order, skipping the cut and deleting the temporary files when the join failed or cancel was
 * called, and results go to the IProcessCallback.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class VideoConcatAndCut {
    public static final String TAG = VideoConcatAndCut.class.getSimpleName();

    private String mInputVideoPath = null; // 需要转换的源文件
    private double mTargetDurationS = 0; // 目标视频总时长
    private String mOutputVideoPath = null; // 目标视频文件路径

    //只有concat时长大于接口设定的时长，才进行cut，否则不需要cut
    double mSingleVideoDurationS = 0;
    /**
     * Length of the joined file, the sum of whole clip copies, always at least mTargetDurationS
     * once computed.
     */
    double mVideoConcatDurationS = 0;

    IProcessCallback mProcessCallback = null;

    private String mTempVideoConcatPath = null; //视频合并后的路径
    private String mTempVideoFileListPath = null; //视频文件合并列表

    /**
     * Set by cancel and read only between the join and the cut.
     */
    private boolean mIsCancel = false;

    /**
     * 视频循环拼接并截取功能
     * @param inputPath 原视频路径
     * @param targetDurationS 最终合成视频时长
     * @param outputPath 最终合成视频路径
     */
    public VideoConcatAndCut(String inputPath, double targetDurationS, String outputPath) {
        mInputVideoPath = inputPath;
        mTargetDurationS = targetDurationS;
        mOutputVideoPath = outputPath;

        // For /a/b/out.mp4 the temporary files become /a/b/videotempconcat.mp4 and
        // /a/b/videofilelist.txt; a path with no separator, or one only at index 0, leaves both
        // null, which videoConcatInternal reports as failure.
        int lastIndex = mOutputVideoPath.lastIndexOf(File.separator);
        if (lastIndex > 0 && lastIndex < mOutputVideoPath.length()) {
            mTempVideoConcatPath = mOutputVideoPath.substring(0, lastIndex) + File.separator + "videotempconcat.mp4";
            mTempVideoFileListPath = mOutputVideoPath.substring(0, lastIndex) + File.separator + "videofilelist.txt";
        }
    }

    public void setCallBack(IProcessCallback callBack) {
        mProcessCallback = callBack;
    }

    private boolean videoConcatInternal() {
        SVLog.i(TAG, "videoConcatInternal start");

        // Each failed check calls onProcessFail and returns false, so executeInternal moves on to
        // cleanup.
        if (mInputVideoPath == null || mTargetDurationS <= 0 || mOutputVideoPath == null ||
                mTempVideoFileListPath == null || mTempVideoConcatPath == null) {
            if (mProcessCallback != null)
                mProcessCallback.onProcessFail();
            return false;
        }

        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(mInputVideoPath);
        if (mediaInfo == null) {
            if (mProcessCallback != null)
                mProcessCallback.onProcessFail();
            return false;
        }

        mSingleVideoDurationS = mediaInfo.duration;
        SVLog.i(TAG, "mSingleVideoDurationS is: " + mSingleVideoDurationS);
        if (mSingleVideoDurationS <= 0) {
            if (mProcessCallback != null)
                mProcessCallback.onProcessFail();
            return false;
        }

        // Counts whole copies until the target is reached: a 4.0 s clip and a 10 s target give 4,
        // 8, 12, so three copies and mVideoConcatDurationS of 12.
        double durationSCounter = 0;
        int fileCount = 0;
        while (durationSCounter < mTargetDurationS) {
            durationSCounter += mSingleVideoDurationS;
            ++fileCount;
        }
        mVideoConcatDurationS = durationSCounter;

        SVLog.i(TAG, "filecount is: " + fileCount + " mVideoConcatDurationS is: " + mVideoConcatDurationS +
            " mTargetDurationS is: " + mTargetDurationS);

        String filelistSubContent = null;
        if (mTargetDurationS > 0) {
            // One concat-list line per copy, quoting the path; mTargetDurationS was already
            // checked to be positive, so this is always set.
            filelistSubContent = "file '"+ mInputVideoPath + "'\r\n";
        }

        // write
        File fileListName = new File(mTempVideoFileListPath);
        if (fileListName == null) {
            if (mProcessCallback != null)
                mProcessCallback.onProcessFail();
            return false;
        }

        // Any existing list is replaced. A write error is printed and reported through the
        // callback, and ffmpeg does not run.
        try {
            if (fileListName.exists()) {
                fileListName.delete();
            }
            fileListName.createNewFile();
            // One line is written per copy, and the writer is closed in finally even when a write
            // fails.
            BufferedWriter out = new BufferedWriter(new FileWriter(fileListName));
            try {
                for (int i = 0; i < fileCount; ++i) {
                    out.write(filelistSubContent);
                }
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mProcessCallback != null)
                mProcessCallback.onProcessFail();
            return false;
        }

        //执行拼接操作
        String inputArg = "-i " + "\"" + mTempVideoFileListPath + "\" ";
        String outputArg = "\"" + mTempVideoConcatPath  + "\"";
        // -safe 0 lets the concat demuxer accept absolute paths in the list, and -c copy joins the
        // copies without re-encoding.
        String cmd = "ffmpeg -f concat -safe 0 " + inputArg + "-c copy -y " + outputArg;
        SVLog.i(TAG, "cmd: " + cmd);

        boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, null);

        if(ret){
            SVLog.i(TAG, "videoConcatInternal execute isSuccessed:" + ret);
        }else{
            SVLog.i(TAG, "videoConcatInternal execute isFailed:" + ret);
        }

        if(!ret){
            if (mProcessCallback != null)
                mProcessCallback.onProcessFail();
            return false;
        }

        SVLog.i(TAG, "videoConcatInternal end");
        return true;
    }

    private boolean videoCutInternal() {
        // When the concatenation is shorter than the target, no cut runs and true is returned
        // without calling the callback.
        if (mTargetDurationS > mVideoConcatDurationS) {
            return true;
        }
        SVLog.i(TAG, "videoCutInternal start");
        String inputArg = "-i " + "\"" + mTempVideoConcatPath+ "\" ";
        String durationArg = mTargetDurationS + " ";
        String outputFilePath = "\"" + mOutputVideoPath + "\"";
        // Keeps the first mTargetDurationS seconds of the joined file by stream copy and writes
        // the final output; this is where the success callback fires for the whole task.
        String cmd = "ffmpeg -ss \"00:00:00\" " + inputArg + "-t " + durationArg + "-c copy -y " + outputFilePath;

        SVLog.i(TAG, "cmd: " + cmd);

        boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, null);

        if(ret){
            SVLog.i(TAG, "videoCutInternal execute isSuccessed:" + ret);
        }else{
            SVLog.i(TAG, "videoCutInternal execute isFailed:" + ret);
        }

        if (ret && mProcessCallback != null) {
            mProcessCallback.onProcessSuccess();
        } else if (mProcessCallback != null) {
            mProcessCallback.onProcessFail();
        }

        SVLog.i(TAG, "videoCutInternal end");

        return true;
    }

    /**
     * A failed join has already called onProcessFail, so this branch only cleans up; after a cut
     * the temporary files are left in place. After a cancel that follows a successful join, no
     * callback is made.
     */
    private void executeInternal() {
        boolean ret = videoConcatInternal();
        if (ret && !mIsCancel ) {
            videoCutInternal();
        } else {
            //delete中间文件
            // delete tempVideoFilstList
            if (mTempVideoFileListPath != null) {
                File fileListName = new File(mTempVideoFileListPath);
                if (fileListName.exists()) {
                    fileListName.delete();
                }
            }

            // delete tempVideoConcat
            if (mTempVideoConcatPath != null) {
                File tempConcatFile = new File(mTempVideoConcatPath);
                if (tempConcatFile.exists()) {
                    tempConcatFile.delete();
                }
            }
        }
    }

    public void execute(boolean isAsync) {
        if (isAsync) {
            ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
                @Override
                public void run() {
                    executeInternal();
                }
            });
        } else {
            executeInternal();
        }
    }

    public void cancel() {
        // Stops the running ffmpeg command through FFmpegCmd, then sets the flag that
        // executeInternal checks before the cut.
        FFmpegCmd.cancelFfmpegCmd();
        mIsCancel = true;
    }
}
