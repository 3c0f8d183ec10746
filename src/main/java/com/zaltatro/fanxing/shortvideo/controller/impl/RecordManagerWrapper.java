/*
 * Adapts the native short-video recorder SvRecordManager to the IRecordManager interface, so
 * callers can use it whether or not its native libraries loaded. The constructor tries to load the
 * libraries and creates the recorder only when that succeeds. Every other method checks for the
 * recorder first; without it, the method does nothing or returns a neutral value such as 0, null
 * or a zero-filled size. init binds the recorder to a context and GL surface and sets up its
 * effect tracker. The class also tracks whether release has been called since the last play source
 * was set, and offers a helper that restarts the app at the splash screen.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideo.media.api.record.IRecordManager;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResDirs;
import com.zaltatro.svplayer.JniUtils;

public class RecordManagerWrapper implements IRecordManager {

    /**
     * Null when the native libraries failed to load; each delegating method below relies on this
     * null check rather than on libraryLoaded.
     */
    private SvRecordManager recordManager;
    /**
     * Outcome of the native library load, recorded once by the constructor.
     */
    private boolean libraryLoaded = false;
    /**
     * Monitor used by release; no other method synchronizes on it, so other calls are not
     * serialized against release.
     */
    private final Object lock = new Object();

    /**
     * Set true by release and back to false when a new play source is set; isDisplayReleased
     * reports this flag.
     */
    private boolean recordPaused = false;

    public RecordManagerWrapper() {
        libraryLoaded = JniUtils.loadLibrarys();
        // The native recorder is only usable once its libraries are loaded
        if (libraryLoaded) {
            recordManager = new SvRecordManager();
        }
    }

    /**
     * NEW_TASK lets a non-Activity context start the splash screen, and CLEAR_TASK together with
     * NEW_TASK removes the task's existing activities so the splash screen becomes its only one.
     */
    public static void startSplashActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Does nothing when the libraries did not load; otherwise the recorder is initialized before
     * its effect wrapper is read.
     */
    @Override
    public void init(final Context context, GLSurfaceView surfaceView) {
        if (recordManager != null) {
            recordManager.init(context, surfaceView);

            // The effect wrapper may be null, in which case the tracker setup is skipped; when
            // present it gets the licence and model paths from SvDyResDirs, with false passed as
            // its second argument.
            RecordEffectWrapper effectWrapper = recordManager.getRecordEffectWrapper();
            if (effectWrapper != null) {
                effectWrapper.initSenseTimeTraker(SvDyResDirs.getInstance().getStLicenceV2Path(), false, SvDyResDirs.getInstance().getStArModelV2Path());
            }
        }
    }

    @Override
    public MVController getMVController() {
        return recordManager != null ? recordManager.getMVController() : null;
    }

    @Override
    public void setOnPreparedListener(MVController.OnPreparedListener mOnPreparedListener) {
        if (recordManager != null) {
            recordManager.setOnPreparedListener(mOnPreparedListener);
        }
    }

    @Override
    public void setOnFirstFrameRenderListener(MVController.OnFirstFrameRenderListener mOnFirstFrameRenderListener) {
        if (recordManager != null) {
            recordManager.setOnFirstFrameRenderListener(mOnFirstFrameRenderListener);
        }
    }

    @Override
    public void setOnStartRecordListener(MVController.OnStartRecordListener listener) {
        if (recordManager != null) {
            recordManager.setOnStartRecordListener(listener);
        }
    }

    @Override
    public void setOnCompletionListener(MVController.OnCompletionListener mOnCompletionListener) {
        if (recordManager != null) {
            recordManager.setOnCompletionListener(mOnCompletionListener);
        }
    }

    @Override
    public void setOnSeekCompletion(MVController.OnSeekCompletionListener mOnSeekCompletionListener) {
        if (recordManager != null) {
            recordManager.setOnSeekCompletion(mOnSeekCompletionListener);
        }
    }

    @Override
    public void setOnErrorListener(MVController.OnErrorListener mOnErrorListener) {
        if (recordManager != null) {
            recordManager.setOnErrorListener(mOnErrorListener);
        }
    }

    @Override
    public void setOnInfoListener(MVController.OnInfoListener mOnInfoListener) {
        if (recordManager != null) {
            recordManager.setOnInfoListener(mOnInfoListener);
        }
    }

    /**
     * Setting a new source clears the released flag, so isDisplayReleased returns false until
     * release runs again.
     */
    @Override
    public void setPlaySource(String path) {
        if (recordManager != null) {
            recordManager.setPlaySource(path);
            recordPaused = false;
        }
    }

    /**
     * Same as setPlaySource but starts at the given position, which is passed through unchanged.
     */
    @Override
    public void setPlaySourceAtPosition(String path, long position) {
        if (recordManager != null) {
            recordManager.setPlaySourceAtPosition(path, position);
            recordPaused = false;
        }
    }

    @Override
    public void setAccompanyRecMode(boolean useAccompanyRecMode) {
        if (recordManager != null) {
            recordManager.setAccompanyRecMode(useAccompanyRecMode);
        }
    }

    @Override
    public void startPlay() {
        if (recordManager != null) {
            recordManager.startPlay();
        }
    }

    @Override
    public void pausePlay() {
        if (recordManager != null) {
            recordManager.pausePlay();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (recordManager != null) {
            recordManager.seekTo(msec);
        }
    }

    @Override
    public void stopPlay() {
        if (recordManager != null) {
            recordManager.stopPlay();
        }
    }

    @Override
    public void stopRecord() {
        if (recordManager != null) {
            recordManager.stopRecord();
        }
    }

    /**
     * isRelease is forwarded to the recorder; the wrapper's own released flag is left unchanged
     * here.
     */
    @Override
    public void stopRecordSync(boolean isRelease) {
        if (recordManager != null) {
            recordManager.stopRecordSync(isRelease);
        }
    }

    @Override
    public void pauseRecord() {
        if (recordManager != null) {
            recordManager.pauseRecord();
        }
    }

    @Override
    public void setPlaySpeed(int speed) {
        if (recordManager != null) {
            recordManager.setPlaySpeed(speed);
        }
    }

    @Override
    public void setSurfaceChangedListener(MVController.OnSurfaceChangedListener mSurfaceChangedListener) {
        if (recordManager != null) {
            recordManager.setSurfaceChangedListener(mSurfaceChangedListener);
        }
    }

    @Override
    public void releaseRecordVideo() {
        if (recordManager != null) {
            recordManager.releaseRecordVideo();
        }
    }

    @Override
    public void startRecordVideo(VideoRecordParam videoRecordParam) {
        if (recordManager != null) {
            recordManager.startRecordVideo(videoRecordParam);
        }
    }

    /**
     * Without a recorder, the position, duration and status getters below all report 0.
     */
    @Override
    public long getPlayPositionMs() {
        return recordManager != null ? recordManager.getPlayPositionMs() : 0;
    }

    @Override
    public long getRecordPositionMs() {
        return recordManager != null ? recordManager.getRecordPositionMs() : 0;
    }

    @Override
    public long getPlayDurationMs() {
        return recordManager != null ? recordManager.getPlayDurationMs() : 0;
    }

    @Override
    public int getPlayStatus() {
        return recordManager != null ? recordManager.getPlayStatus() : 0;
    }

    @Override
    public int getRecordStatus() {
        return recordManager != null ? recordManager.getRecordStatus() : 0;
    }

    /**
     * Reports the flag set by release rather than querying the recorder; it stays true until
     * setPlaySource or setPlaySourceAtPosition runs.
     */
    @Override
    public boolean isDisplayReleased() {
        return recordPaused;
    }

    /**
     * Holds lock while marking the wrapper released and releasing the recorder; the flag is set
     * only when a recorder exists, so without native libraries isDisplayReleased stays false.
     */
    @Override
    public void release() {
        synchronized (lock) {
            if (recordManager != null) {
                recordPaused = true;
                recordManager.release();
            }
        }
    }

    /**
     * In the fallback case callers get a two-element array of zeros, so indexes 0 and 1 still
     * exist.
     */
    @Override
    public int[] getVideoSize() {
        return recordManager != null ? recordManager.getVideoSize() : new int[2];
    }

    @Override
    public void setHeadsetMode(int hasHeadset) {
        if (recordManager != null) {
            recordManager.setHeadsetMode(hasHeadset);
        }
    }

    /**
     * Null when the libraries did not load, so callers must check before using the effect or
     * camera wrapper.
     */
    @Override
    public RecordEffectWrapper getRecordEffectWrapper() {
        return recordManager != null ? recordManager.getRecordEffectWrapper() : null;
    }

    @Override
    public RecordCameraWrapper getRecordCameraWrapper() {
        return recordManager != null ? recordManager.getRecordCameraWrapper() : null;
    }
}
