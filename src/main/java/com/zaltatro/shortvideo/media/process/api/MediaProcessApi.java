package com.zaltatro.shortvideo.media.process.api;

import android.content.Context;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.MediaProcess;

import java.util.List;

/**
 * Facade of an export: joins the sources (videos, pictures, animated template) one after another
 * with the effects of a TranscodingEffectParam into destPath (see MediaProcess).
 * Use: setCallback, init, start; cancel stops it.
 */
public class MediaProcessApi {
    private static final String TAG = MediaProcessApi.class.getSimpleName();

    private final boolean mUseHardware;
    private final List<SourceInfo> mSourceInfoList;
    private final String mDestPath;
    private IProcessCallback mCallback = null;
    private MediaProcess mMediaProcess = null;
    private boolean mCancelled = false;

    /**
     * @param useHardware whether videos are decoded with MediaCodec (true) or the software decoder
     */
    public MediaProcessApi(boolean useHardware, List<SourceInfo> sourceInfoList, String destPath) {
        mUseHardware = useHardware;
        mSourceInfoList = sourceInfoList;
        mDestPath = destPath;
    }

    /** Decodes with MediaCodec. */
    public MediaProcessApi(Context context, List<SourceInfo> sourceInfoList, String destPath) {
        this(true, sourceInfoList, destPath);
    }

    /** Progress and result; null stops reporting. */
    public void setCallback(IProcessCallback callback) {
        mCallback = callback;
        if (mMediaProcess != null) {
            mMediaProcess.setCallback(callback);
        }
    }

    public void init(TranscodingEffectParam effectParam, VideoProcessParam videoParam, AudioProcessParam audioParam) {
        if (mSourceInfoList == null || mSourceInfoList.isEmpty() || mDestPath == null) {
            SVLog.e(TAG, "init: no source or no output");
            if (mCallback != null) {
                mCallback.onProcessFail();
            }
            return;
        }
        TranscodingEffectParam effects = effectParam == null ? new TranscodingEffectParam() : effectParam;
        VideoProcessParam video = videoParam == null ? new VideoProcessParam() : videoParam;
        String lyricPath = effects.hasLyric == 1 || effects.lyricIsShow ? effects.lyricPath : null;
        mMediaProcess = new MediaProcess(mUseHardware, mSourceInfoList, mDestPath, lyricPath);
        mMediaProcess.setCallback(mCallback);
        mMediaProcess.init(effects, video, audioParam);
    }

    public void start() {
        if (mMediaProcess == null) {
            SVLog.e(TAG, "start before init");
            if (mCallback != null) {
                mCallback.onProcessFail();
            }
            return;
        }
        if (!mCancelled) {
            mMediaProcess.start();
        }
    }

    public void cancel() {
        mCancelled = true;
        if (mMediaProcess != null) {
            mMediaProcess.cancel();
        } else if (mCallback != null) {
            mCallback.onCancel();
        }
    }
}
