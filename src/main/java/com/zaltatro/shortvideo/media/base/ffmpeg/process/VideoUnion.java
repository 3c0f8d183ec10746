package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts several videos side by side on one canvas (duet / "multi show"): each input is scaled to
 * its rectangle and overlaid on a black canvas of outWidth x outHeight, the audio tracks are mixed,
 * and the result is written to outPath. The output lasts as long as the longest input.
 */
public class VideoUnion {
    public static final String TAG = VideoUnion.class.getSimpleName();

    /**
     * One input of the union and the rectangle (in output pixels) it is drawn into.
     */
    public static class VideoOverlayInfo {
        public String mPath;
        public int mX;
        public int mY;
        public int mWidth;
        public int mHeight;
        /** Whether this input's audio goes into the mix. */
        public boolean mHasAudio = true;

        public VideoOverlayInfo() {
        }

        public VideoOverlayInfo(String path, int x, int y, int width, int height) {
            mPath = path;
            mX = x;
            mY = y;
            mWidth = width;
            mHeight = height;
        }

        @Override
        public String toString() {
            return "VideoOverlayInfo{" + mPath + " " + mWidth + "x" + mHeight + "@" + mX + "," + mY + "}";
        }
    }

    private final List<VideoOverlayInfo> mInList = new ArrayList<>();
    private final String mOutPath;
    private final int mOutWidth;
    private final int mOutHeight;
    private String mComment = null;
    private IProcessCallback mProcessCallback = null;
    private double mTotalDurationMs = 0;
    private int mLastProgress = -1;

    public VideoUnion(List<VideoOverlayInfo> inList, String outPath, int outWidth, int outHeight) {
        if (inList != null) {
            for (VideoOverlayInfo info : inList) {
                if (info != null && info.mPath != null) {
                    mInList.add(info);
                }
            }
        }
        mOutPath = outPath;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
    }

    public void setCallBack(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    /** Text written into the output's "comment" metadata. */
    public void setCommnet(String comment) {
        mComment = comment;
    }

    /** Runs the union on a background thread; the callback reports progress and the result. */
    public void unionWithExport() {
        ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
            @Override
            public void run() {
                executeInternal();
            }
        });
    }

    String buildCmd() {
        StringBuilder sb = new StringBuilder("ffmpeg ");
        for (VideoOverlayInfo info : mInList) {
            sb.append("-i \"").append(info.mPath).append("\" ");
        }
        sb.append("-filter_complex \"");
        sb.append("color=c=black:s=").append(mOutWidth).append("x").append(mOutHeight).append(" [base0];");
        int audioCount = 0;
        StringBuilder audio = new StringBuilder();
        for (int i = 0; i < mInList.size(); i++) {
            VideoOverlayInfo info = mInList.get(i);
            sb.append("[").append(i).append(":v] scale=").append(info.mWidth).append(":").append(info.mHeight)
                    .append(" [v").append(i).append("];");
            sb.append("[base").append(i).append("][v").append(i).append("] overlay=shortest=0:x=")
                    .append(info.mX).append(":y=").append(info.mY);
            if (i == mInList.size() - 1) {
                sb.append(":eof_action=pass [vout]");
            } else {
                sb.append(":eof_action=pass [base").append(i + 1).append("];");
            }
            MediaInfo mediaInfo = Ffprobe.getMediaInfo(info.mPath);
            if (mediaInfo != null) {
                mTotalDurationMs = Math.max(mTotalDurationMs, mediaInfo.duration * 1000);
            }
            if (info.mHasAudio && mediaInfo != null && mediaInfo.audio_codec_name != null) {
                audio.append("[").append(i).append(":a]");
                audioCount++;
            }
        }
        if (audioCount > 1) {
            sb.append(";").append(audio).append(" amix=inputs=").append(audioCount)
                    .append(":duration=longest [aout]");
        }
        sb.append("\" -map \"[vout]\" ");
        if (audioCount > 1) {
            sb.append("-map \"[aout]\" ");
        } else if (audioCount == 1) {
            sb.append("-map ").append(audio.substring(1, audio.length() - 1)).append(" ");
        }
        if (mTotalDurationMs > 0) {
            sb.append("-t ").append(mTotalDurationMs / 1000.0).append(" ");
        }
        sb.append("-c:v libx264 -profile:v high -pix_fmt yuv420p -r 30 ");
        if (audioCount > 0) {
            sb.append("-c:a libfdk_aac ");
        }
        if (mComment != null) {
            sb.append("-metadata comment=\"").append(mComment.replace("\"", "\\\"")).append("\" ");
        }
        sb.append("-y \"").append(mOutPath).append("\"");
        return sb.toString();
    }

    private void executeInternal() {
        if (mInList.isEmpty() || mOutPath == null || mOutWidth <= 0 || mOutHeight <= 0) {
            SVLog.e(TAG, "union params invalid, inputs:" + mInList.size() + " out:" + mOutPath);
            if (mProcessCallback != null) {
                mProcessCallback.onProcessFail();
            }
            return;
        }
        String cmd = buildCmd();
        boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, new IFfmpegCallback() {
            @Override
            public void onCallback(Bundle args) {
                if (args == null || mProcessCallback == null || mTotalDurationMs <= 0) {
                    return;
                }
                int progress = (int) (args.getDouble("frame_pts") * 100 / mTotalDurationMs);
                if (progress >= 0 && progress < 100 && progress != mLastProgress) {
                    mLastProgress = progress;
                    mProcessCallback.onProgress(progress);
                }
            }
        });
        SVLog.i(TAG, "union result:" + ret);
        if (mProcessCallback != null) {
            if (ret) {
                mProcessCallback.onProgress(100);
                mProcessCallback.onProcessSuccess();
            } else {
                mProcessCallback.onProcessFail();
            }
        }
    }
}
