/*
 * Grabs one still image from a video at a given offset by running ffmpeg and writing a single
 * frame to the output path. executeInternal builds and runs the command and reports through the
 * optional IProcessCallback. execute wraps it for synchronous or background use, while
 * setMediaTime reruns it at a new offset on the calling thread and reads the image back as a
 * Bitmap. Every run writes to the same path with -y, so each snapshot replaces the last.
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

public class VideoSnapshot {

    public static final String TAG = VideoSnapshot.class.getSimpleName();
    /**
     * A negative value leaves out -ss, so the frame is taken from the start of the input.
     */
    private int mStartMs = 0;//相对时间
    private String mOutputPath = null;
    private String mInputPath = null;

    private IProcessCallback mProcessCallback = null;

    public VideoSnapshot(String inputPath, String outputPath, int startMs) {
        mInputPath = inputPath;
        mOutputPath = outputPath;
        mStartMs = startMs;
    }

    private void checkParam() {
        if (mInputPath == null || mOutputPath == null) {
            if (null != mProcessCallback) {
                mProcessCallback.onProcessFail();
            }
        }
    }

    public void setOutputPath(String outputPath) {
        mOutputPath = outputPath;
    }

    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    /**
     * Returns null if the file is absent or fails to decode; the file is deleted after any read
     * attempt, so it exists on disk only until it is decoded.
     */
    private Bitmap decodeFile(String filePath) {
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

    /**
     * Returns null when ffmpeg fails; on success decodeFile has already removed the snapshot file,
     * so the caller keeps only the Bitmap.
     */
    public Bitmap setMediaTime(int startMs) {
        mStartMs = startMs;
        boolean ret = executeInternal();
        Bitmap bitmap = null;
        if (ret) {
            bitmap = decodeFile(mOutputPath);
        }
        return bitmap;
    }

    public boolean executeInternal() {
        SVLog.i(TAG, "VideoSnapshot executeInternal start");
        checkParam();
        // checkParam only reports the failure to the callback, so this return is what stops the
        // run, and the callback gets no second call.
        if (mInputPath == null || mOutputPath == null) {
            return false;
        }
        StringBuilder sbCmd = new StringBuilder();
        // 1:基本命令
        sbCmd.append("ffmpeg ");
        sbCmd.append("-accurate_seek ");
        // 按UTC格式化，无需减去时区偏移量
        int audiostart = mStartMs;
        // The number is formatted as an epoch instant in UTC, e.g. 61000 gives
        // 00:01:01.000.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String hms = formatter.format(audiostart);

        if (mStartMs >= 0) {
            sbCmd.append("-ss ");
            sbCmd.append("\"" + hms + "\" ");
        }
        sbCmd.append("-i \"" + mInputPath + "\" ");
        // Placed after -i, both -t 0.001 and -vframes 1 limit the output, so ffmpeg writes at most
        // one image.
        sbCmd.append("-t 0.001 ");
        sbCmd.append("-f image2 ");
        sbCmd.append("-vframes 1 ");
        sbCmd.append("-y ");
        sbCmd.append("\"" + mOutputPath + "\"");
        boolean ret = FFmpegCmd.executeFfmpegCmd(sbCmd.toString(), null);
        if (ret) {
            SVLog.i(TAG, "VideoSnapshot executeFfmpegCmd isSuccessed:" + ret);
        } else {
            SVLog.i(TAG, "VideoSnapshot executeFfmpegCmd isFailed:" + ret);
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
