/*
 * Forwards nearly every call to one MVController that the constructor creates, so playback,
 * recording, status queries and listener registration all act on that single controller. init must
 * run before the effect and camera getters return anything but null: it builds the effect wrapper
 * around the controller and the GL surface, then builds the camera wrapper around that effect
 * wrapper. A display-released flag is set by release and cleared by setting a new play source, and
 * isDisplayReleased reports it. The getters return neutral values (0, -1 or a zero-sized array)
 * when there is no controller.
 */
package com.zaltatro.shortvideo.media.api.record;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;

public class SvRecordManager implements IRecordManager{

    private static final String TAG = "SvRecordManager";
    /**
     * 视频播放控制类
     */
    private MVController mMVController;
    /**
     * Stays null until init runs, and is replaced on every later init call.
     */
    private RecordEffectWrapper mRecordEffectWrapper;
    private RecordCameraWrapper mRecordCameraWrapper;

    /**
     * Starts false, becomes true after release, and becomes false again once a play source is set.
     */
    private boolean isDisplayReleased = false;

    public SvRecordManager() {
        mMVController = new MVController();
    }

    @Override
    public void init(Context context, GLSurfaceView glSurfaceView) {
        // The effect wrapper is built first because the camera wrapper on the next line takes it
        // as an argument.
        mRecordEffectWrapper = new RecordEffectWrapper(context, mMVController, glSurfaceView);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        mRecordCameraWrapper = new RecordCameraWrapper((Activity)context, mRecordEffectWrapper);
    }

    @Override
    public void setPlaySource(String playSource) {
        if(null != mMVController) {
            mMVController.setPlaySource(playSource);
        }
        // Cleared even when there is no controller, unlike in setPlaySourceAtPosition, which
        // clears it only inside the null check.
        isDisplayReleased = false;
    }

    @Override
    public void setPlaySourceAtPosition(String playSource, long positionMs) {
        if(null != mMVController) {
            mMVController.setPlaySource(playSource, positionMs);
            isDisplayReleased = false;
        }
    }

    @Override
    public void setAccompanyRecMode(boolean isAccompanyRecMode) {
        if(null != mMVController) {
            mMVController.isAccompanyRecMode(isAccompanyRecMode);
        }
    }

    @Override
    public void startPlay() {
        if(null != mMVController) {
            mMVController.startPlay();
        }
    }

    @Override
    public void pausePlay() {
        if(null != mMVController) {
            mMVController.pausePlay();
        }
    }

    @Override
    public void seekTo(int milliseconds) {
        if(null != mMVController) {
            mMVController.seekTo(milliseconds);
        }
    }

    @Override
    public void stopPlay() {
        if(null != mMVController) {
            mMVController.stopPlay();
        }
    }

    @Override
    public void stopRecord() {
        if(null != mMVController) {
            mMVController.stopRecord();
        }
    }


    @Override
    public void stopRecordSync(boolean isEdit) {
        if(null != mMVController) {
            // Routes to the controller's stopRecord overload that takes the isEdit flag, while
            // stopRecord above calls the no-argument overload.
            mMVController.stopRecord(isEdit);
        }
    }

    @Override
    public void pauseRecord() {
        if(null != mMVController) {
            mMVController.pauseRecord();
        }
    }

    @Override
    public void setPlaySpeed(int speed) {
        if(null != mMVController) {
            mMVController.setPlaySpeed(speed);
        }
    }
    @Override
    public void releaseRecordVideo() {
        if(null != mMVController) {
            mMVController.releaseRecordVideo();
        }
    }

    @Override
    public void startRecordVideo(VideoRecordParam videoRecordParam) {
        // The same param object selects between recording a whole take and re-recording a segment,
        // so one entry point covers both cases.
        if(null != mMVController) {
            // Recording is started through the controller's startRecordVideo.
            mMVController.startRecordVideo(videoRecordParam);
        }
    }

    @Override
    public long getPlayPositionMs() {
        // Reports 0 ms when there is no controller, so callers always get a number.
        return (null != mMVController)?mMVController.getPlayPositionMs() : 0;
    }

    @Override
    public long getRecordPositionMs() {
        return (null != mMVController)?mMVController.getRecordPositionMs() : 0;
    }

    @Override
    public long getPlayDurationMs() {
        return (null != mMVController)?mMVController.getPlayDurationMs() : 0;
    }

    @Override
    public int getPlayStatus() {
        // -1 is returned when there is no controller to ask.
        return (null != mMVController)?mMVController.getPlayStatus() : -1;
    }

    @Override
    public int getRecordStatus() {
        return (null != mMVController)?mMVController.getRecordStatus() : -1;
    }

    @Override
    public void release() {
        if(null != mMVController) {
            mMVController.release();
        }
        // The flag is set even without a controller, so isDisplayReleased reports true after any
        // release call.
        isDisplayReleased = true;
    }

    @Override
    public void setHeadsetMode(int headsetMode) {
        if(null != mMVController) {
            mMVController.setHeadsetMode(headsetMode);
        }
    }

    /**
     * Each listener setter from IRecordCallback hands the listener straight to the controller;
     * nothing is stored here.
     */
    @Override
    public void setOnPreparedListener(MVController.OnPreparedListener l) {
        if(null != mMVController) {
            mMVController.setOnPreparedListener(l);
        }
    }

    @Override
    public void setOnFirstFrameRenderListener(MVController.OnFirstFrameRenderListener l) {
        if(null != mMVController) {
            mMVController.setOnFirstFrameRenderListener(l);
        }
    }

    @Override
    public void setOnStartRecordListener(MVController.OnStartRecordListener l) {
        if(null != mMVController) {
            mMVController.setOnStartRecordListener(l);
        }
    }

    @Override
    public void setOnCompletionListener(MVController.OnCompletionListener l) {
        if(null != mMVController) {
            mMVController.setOnCompletionListener(l);
        }
    }

    @Override
    public void setOnSeekCompletion(MVController.OnSeekCompletionListener l) {
        if(null != mMVController) {
            mMVController.setOnSeekCompletion(l);
        }
    }

    @Override
    public void setOnErrorListener(MVController.OnErrorListener l) {
        if(null != mMVController) {
            mMVController.setOnErrorListener(l);
        }
    }

    @Override
    public void setOnInfoListener(MVController.OnInfoListener l) {
        if(null != mMVController) {
            mMVController.setOnInfoListener(l);
        }
    }

    @Override
    public void setSurfaceChangedListener(MVController.OnSurfaceChangedListener l) {
        if(null != mMVController) {
            mMVController.setSurfaceChangedListener(l);
        }
    }

    @Override
    public boolean isDisplayReleased() {
        return isDisplayReleased;
    }

    @Override
    public MVController getMVController() {
        return mMVController;
    }

    @Override
    public int[] getVideoSize() {
        // Builds a new two-element array on each call, ordered {width, height}; without a
        // controller it returns {0, 0}.
        return (null != mMVController) ?
                new int[] {mMVController.getVideoWidth(), mMVController.getVideoHeight()} : new int[2];
    }

    @Override
    public RecordEffectWrapper getRecordEffectWrapper() {
        return mRecordEffectWrapper;
    }

    @Override
    public RecordCameraWrapper getRecordCameraWrapper() {
        return mRecordCameraWrapper;
    }
}
