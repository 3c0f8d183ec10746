/*
 * Builds a video of a requested length by repeating one input clip and then trimming the result
 * with ffmpeg commands. The concat step runs first. It reads the clip's duration from ffprobe,
 * writes a concat list that names the clip enough times to reach the target, and has ffmpeg join
 * the copies into a temporary file beside the output. Only if that step succeeds does the cut step
 * copy the first target seconds of the temporary file to the output path. Failures reach the
 * optional callback as onProcessFail, and only the cut step reports success. Both temporary files
 * are then deleted if they exist.
 */
package com.zaltatro.shortvideo.media.process.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class VideoConcatAndCut {
    public static final String TAG = VideoConcatAndCut.class.getSimpleName();
    private String mInputVideoPath = null;
    /**
     * Requested output length in seconds. It must be above zero, or the concat step fails at once.
     */
    private double mTargetDurationS = 0.0f;
    private String mOutputVideoPath = null;
    /**
     * Length of the input clip as reported by ffprobe. It is set by the concat step.
     */
    double mSingleVideoDurationS = 0.0f;
    /**
     * Total length of the joined copies, equal to filecount times the clip length. The cut step
     * compares the target against it.
     */
    double mVideoConcatDurationS = 0.0f;
    IProcessCallback mProcessCallback = null;
    private String mTempVideoConcatPath = null;
    private String mTempVideoFileListPath = null;

    public VideoConcatAndCut(String inputPath,
                             double targetDurationS,
                             String outputPath) {
        mInputVideoPath = inputPath;
        mTargetDurationS = targetDurationS;
        mOutputVideoPath = outputPath;

        // Temp files go in the output's directory under fixed names: "/data/out/result.mp4" gives
        // "/data/out/videotempconcat.mp4" and "/data/out/videofilelist.txt". With no separator, or
        // only a leading one at index 0, both paths stay null and the concat step reports failure.
        int lastSeparatorPosition = mOutputVideoPath.lastIndexOf(File.separator);
        if (lastSeparatorPosition > 0 && lastSeparatorPosition < mOutputVideoPath.length()) {
            mTempVideoConcatPath = mOutputVideoPath.substring(0, lastSeparatorPosition)
                    + File.separator
                    + "videotempconcat.mp4";

            mTempVideoFileListPath = mOutputVideoPath.substring(0, lastSeparatorPosition)
                    + File.separator
                    + "videofilelist.txt";
        }
    }

    public void setCallBack(IProcessCallback callBack) {
        mProcessCallback = callBack;
    }

    private boolean videoConcatInternal() {
        SVLog.i(TAG, "videoConcatInternal start");
        int filecount = 0;

        // A missing path or a non-positive target stops the run before ffprobe is called, and
        // execute then skips the cut.
        if (mInputVideoPath == null ||
                mTargetDurationS <= 0 ||
                mOutputVideoPath == null ||
                mTempVideoFileListPath == null ||
                mTempVideoConcatPath == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
            return false;
        }

        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(mInputVideoPath);
        if (mediaInfo == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
            return false;
        }
        mSingleVideoDurationS = mediaInfo.duration;
        // A zero duration would keep sum at 0 forever in the repeat loop below, so it is rejected
        // here.
        if (mSingleVideoDurationS <= 0) {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
            return false;
        }

        SVLog.i(TAG, "mSingleVideoDurationS is: " + mSingleVideoDurationS);

        // Repeat the input until the total length reaches the target duration
        double sum = 0.0;
        // Example: a 4 s clip and a 10 s target give sums of 4, 8 and 12. So filecount is 3 and
        // the joined length is 12 s, which is never below the target.
        while (sum < mTargetDurationS) {
            sum += mSingleVideoDurationS;
            filecount++;
        }
        mVideoConcatDurationS = sum;

        SVLog.i(TAG, "filecount is: " + filecount + " mVideoConcatDurationS is: " +
                            mVideoConcatDurationS + " mTargetDurationS is: " + mTargetDurationS);
        String filelistSubContent =null;
        if (mTargetDurationS > 0) {
            // One concat-list line in ffmpeg's "file '<path>'" form, written once per copy with
            // CRLF endings.
            filelistSubContent = "file '" + mInputVideoPath + "'\r\n";
        }

        File fileListName = new File(mTempVideoFileListPath);
        if (fileListName == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
            return false;
        }

        try {
            // The list is recreated so that no lines from an earlier run remain in it.
            if (fileListName.exists()) {
                fileListName.delete();
            }
            fileListName.createNewFile();

            try (BufferedWriter out = new BufferedWriter(new FileWriter(fileListName))) {
                for (int i = 0; i < filecount; ++i) {
                    out.write(filelistSubContent);
                }
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
            return false;
        }

        String inputVideoListPathArg = "-i \"" + mTempVideoFileListPath + "\" ";
        String outVideoPathArg = "\"" + mTempVideoConcatPath + "\"";
        // The concat demuxer reads the list file, and -safe 0 lets it accept the full path. -c
        // copy joins the streams without re-encoding, and -y overwrites an earlier temp file.
        String ffmpegCmd = "ffmpeg " +
                "-f concat -safe 0 " +
                inputVideoListPathArg +
                "-c copy " +
                "-y " +
                outVideoPathArg;

        SVLog.i(TAG, "cmd: " + ffmpegCmd);
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(ffmpegCmd, null);
        if (isSuccessed) {
            SVLog.i(TAG, "videoConcatInternal execute isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "videoConcatInternal execute isFailed:" + isSuccessed);
        }

        // A successful join is not reported to the callback. Only the cut step reports success.
        if (!isSuccessed && mProcessCallback != null) {
            mProcessCallback.onProcessFail();
        }
        SVLog.i(TAG, "videoConcatInternal end");

        return isSuccessed;
    }

    private boolean videoCutInternal() {
        // Skip only when the copies fall short of the target; an exact fit is still copied out.
        if (mTargetDurationS > mVideoConcatDurationS) {
            return true;
        }

        SVLog.i(TAG, "videoCutInternal start");
        String inVideoPathArg = "-i \"" + mTempVideoConcatPath + "\" ";
        String durationArg = mTargetDurationS + " ";
        String outputPathArg = "\"" + mOutputVideoPath + "\"";
        // Keeps the first mTargetDurationS seconds of the joined file, for example the first 10 of
        // 12 s, and copies the streams into the output without re-encoding.
        String ffmpegCmd = "ffmpeg " +
                "-ss \"00:00:00\" " +
                inVideoPathArg +
                "-t " +
                durationArg +
                "-c copy " +
                "-y " +
                outputPathArg;

        SVLog.i(TAG, "cmd: " + ffmpegCmd);
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(ffmpegCmd, null);
        if (isSuccessed) {
            SVLog.i(TAG, "videoCutInternal execute isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "videoCutInternal execute isFailed:" + isSuccessed);
        }

        // The callback learns the cut result. The method returns true either way, and execute does
        // not read its return value.
        if (isSuccessed && mProcessCallback != null) {
            mProcessCallback.onProcessSuccess();
        } else if (mProcessCallback != null) {
            mProcessCallback.onProcessFail();
        }
        SVLog.i(TAG, "videoCutInternal end");

        return true;
    }

    public void execute() {
        // The cut runs only after a successful concat, because it reads the temp file and
        // mVideoConcatDurationS that the concat step sets.
        boolean isSuccessed = videoConcatInternal();
        if (isSuccessed) {
            videoCutInternal();
        }

        // Cleanup runs after both success and failure, deleting the list and the joined file when
        // their paths were set and the files exist.
        if (mTempVideoFileListPath != null) {
            File fileListName = new File(mTempVideoFileListPath);
            if (fileListName.exists()) {
                fileListName.delete();
            }
        }

        if (mTempVideoConcatPath != null) {
            File tempConcatFile = new File(mTempVideoConcatPath);
            if (tempConcatFile.exists()) {
                tempConcatFile.delete();
            }
        }
    }
}
