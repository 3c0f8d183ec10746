/*
 * Drives one SVMultiShowPlayerView for a multi-show entry and ties its playback to recording
 * events, download progress and screen-lock changes. attachView must run first, because it finds
 * the views the other methods use. bindData then stores the entity and URL, loads the cover and
 * calls resetPrepared. resetPrepared prepares the player asynchronously, then either finds a
 * finished download or listens for progress, showing a percentage until it reaches 100. Recording
 * callbacks map onto onRecordStop and onRecordStart, and a start request is held back while a seek
 * is outstanding.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.delegate.RecordStateCallback;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.holder.ResumeFlag;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BasePlayerViewDelegate;
import com.zaltatro.shortvideoapp.common.WeakScreenLockStateListener;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.widget.RatioFrameLayout;
import com.zaltatro.shortvideoapp.widget.SVMultiShowPlayerView;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;

import java.io.File;

public class MultiShowPlayDelegate extends BasePlayerViewDelegate implements RecordingCallback,
        RecordStateCallback,
        WeakScreenLockStateListener.ScreenLockCallback{
    private static final String TAG = MultiShowPlayDelegate.class.getSimpleName();
    private RatioFrameLayout previewContainer;
    private SVMultiShowPlayerView multiShowPlayerView;
    private ImageView coverView;
    private TextView progressText;
    private View progressView;
    /**
     * Null until bindData. Its step decides whether onPlayerPrepared, onResume and
     * resetSeekPosition call onRecordStop or onRecordStart. It receives durationMs and localPath.
     */
    private SVMultiShowVideoEntity mEntity;
    private boolean ratioEnabled;
    private long playStartTime;
    private long seekTarget;
    /**
     * Once true it stays true until bindData binds another entity. checkDownloadCache then skips the cache lookup and onPausePlayback no
     * longer shows progress.
     */
    private boolean downloadFinished = false;
    /**
     * Source for preparing the player, and the key for the download cache lookup and the progress
     * filter. bindData replaces it with the entity's link.
     */
    private String videoUrl = "http://video.example/sample.mp4";
    private WeakScreenLockStateListener screenLockListener;
    /**
     * False while a seekTo is outstanding. A start request arriving then sets pendingStart, and
     * onPlayerSeekComplete runs it later.
     */
    private boolean seekComplete = true;
    private boolean pendingStart = false;
    private boolean started = false;

    public MultiShowPlayDelegate(Activity activity, boolean enableRatio) {
        super(activity);
        ratioEnabled = enableRatio;
        // Registered here and unregistered in onDestroy. Screen off, screen on and user-present
        // events come back to this object.
        screenLockListener = new WeakScreenLockStateListener(activity, this);
        screenLockListener.register(getActivity());
    }

    @Override
    public SVPlayerView createPlayerView() {
        return multiShowPlayerView;
    }

    public boolean isPlaying() {
        return multiShowPlayerView != null && multiShowPlayerView.isPlaying();
    }

    public void setStep(int publish) {
        if (mEntity != null)
            mEntity.step = publish;
    }

    public void bindData(final SVMultiShowVideoEntity data) {
        // A null entity is ignored, and the previous binding stays.
        if (data == null) return;
        mEntity = data;
        videoUrl = data.link;
        downloadFinished = false;
        // The image load is posted so it runs on a later main-thread pass, when the cover's
        // measured size is more likely known, and the cover is requested at that size. coverView
        // must already exist here, so attachView has to come before bindData.
        coverView.post(new Runnable() {
            @Override
            public void run() {
                int width = coverView.getMeasuredWidth();
                int height = coverView.getMeasuredHeight();
                Logger.log(TAG,  "bindData: width=" + width + ",height=" + height);
                DraweeHelper.forView((SimpleDraweeView) coverView)
                        .load(data.cover)
                        .resize(width, height)
                        .placeholder(R.color.skin_cover)
                        .show();
            }
        });
        resetPrepared();
        Logger.log("SVPlayDebug", "bindData: ");
    }

    public void onEventMainThread(ResumeFlag event) {
        if (event == null || previewContainer == null) return;
        // The container gets fixed size only when the event's viewSizeResumed and ratioEnabled are
        // both true.
        previewContainer.setFixSize(event.viewSizeResumed & ratioEnabled);
    }

    /**
     * The base class makes the player view here (createPlayerView), so the views are looked up
     * first.
     */
    @Override
    public void attachView(View rootView) {
        previewContainer = rootView.findViewById(R.id.sv_preview_container);
        multiShowPlayerView = rootView.findViewById(R.id.creator_sspv);
        coverView = rootView.findViewById(R.id.creator_iv);
        progressText = rootView.findViewById(R.id.progress_tv);
        progressView = rootView.findViewById(R.id.progress_rl);
        previewContainer.setFixSize(ratioEnabled);
        super.attachView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopPlay runs after the base destroy, and only when attachView found the player view.
        if (multiShowPlayerView != null) multiShowPlayerView.stopPlay();
        if (screenLockListener != null) {
            screenLockListener.unregister(getActivity());
        }
    }

    @Override
    public void resetSeekPosition(){
        super.resetSeekPosition();
        // && binds tighter than ||, so this reads as (entity bound and not at the publish step) or
        // playing. An entity at the publish step that is not playing gives false, so onRecordStart
        // is skipped.
        if (mEntity != null && !mEntity.isPublishStep()
                || isPlaying()) {
            onRecordStart();
        }
        // Cleared before the seek so that an onStartRecording arriving during it waits for
        // onPlayerSeekComplete. multiShowPlayerView must exist here.
        seekComplete = false;
        multiShowPlayerView.seekTo(0);
    }

    @Override
    public void onPlayerSeekComplete() {
        seekComplete = true;
        if (pendingStart) {
            pendingStart = false;
            onRecordStop();
        }
    }

    @Override
    public void resetPrepared(){
        Logger.log("SVPlayDebug", "openPlay: ");
        super.resetPrepared();
        started = false;
        preparePlayer(videoUrl);
        // Order matters here. preparePlayer may find a finished download, which sets
        // downloadFinished and hides the progress view, and onPausePlayback then leaves it hidden.
        // Otherwise the progress view becomes visible.
        onPausePlayback();
    }

    public void preparePlayer(String srcUrl) {
        if (multiShowPlayerView != null) {
            DataSource source = new DataSource();
            source.setPath(srcUrl);
            File file = new File(ServiceConfig.mutiShowDir);
            if (!file.exists()) file.mkdirs();
            multiShowPlayerView.setDataSource(getActivity(), source);
            multiShowPlayerView.prepareAsync();
            checkDownloadCache(srcUrl);
        }
    }

    private void onDownloadProgress(final int percentsAvailable) {
        if (progressText != null) {
            progressText.setText(percentsAvailable + "%");
        }
        // Any value of 100 or more counts as complete. 100 stores the local path on the entity,
        // sets downloadFinished and hides the progress view, while 57 only shows "57%". A bound
        // entity is required at completion.
        if (percentsAvailable >= 100) {
            downloadFinished = true;
            //大于等于100说明下载结束.
            updateLocalPath();
            onResumePlayback();
        }
    }

    private void updateLocalPath() {
        mEntity.localPath = MediaDownload.getDownloadFinishFilePath(videoUrl);
    }

    private void checkDownloadCache(String srcUrl) {
        if (downloadFinished) return;
        String cache = MediaDownload.getDownloadFinishFilePath(videoUrl);
        Logger.log("SVPlayDebug", "call cache: " + cache);
        // A non-empty finished path means the file is already complete, so it is handled as 100
        // percent at once. Otherwise progress arrives through the listener.
        if (!TextUtils.isEmpty(cache)) {
            onDownloadProgress(100);
        } else {
            // The URL is captured at registration. If bindData later switches videoUrl from A to
            // B, further progress for A no longer matches and is dropped, so it cannot update the
            // new entry.
            final String listenUrl = videoUrl;
            DownLoadProgressListener progressListener = new DownLoadProgressListener() {
                @Override
                public void onProgress(String url, int percentsAvailable, float speedKbps) {
                    if (!TextUtils.equals(listenUrl, videoUrl)) return;
                    onDownloadProgress(percentsAvailable);
                }
            };
            MediaDownload.registerProgressListener(progressListener, videoUrl);
        }
    }

    @Override
    public void onSurfaceReady() {
        super.onSurfaceReady();
        Logger.log("SVPlayDebug", "renderedFrame: ");
    }

    @Override
    public void onPlayerPrepared() {
        super.onPlayerPrepared();
        long duration = multiShowPlayerView.getPlayDurationMs();
        long cur = multiShowPlayerView.getPlayPositionMs();
        // seekPositionMs is inherited. When the prepared player is not already at that position,
        // seekComplete is cleared and the seek is issued. For example, after onRecordDeleted(3000)
        // on an unprepared player, the seek to 3000 happens here.
        if (cur != seekPositionMs) {
            seekComplete = false;
            multiShowPlayerView.seekTo((int) seekPositionMs);
        }
        Logger.log("SVPlayDebug", "preparedPlay: " + duration + ",seekPositionMs=" + seekPositionMs);
        if (mEntity != null) {
            mEntity.durationMs = duration;
            if (!mEntity.isRecordStep()
                    && mEntity.isEffectStep()){}
        }
        // At the publish step, a prepared player that is not playing gets onRecordStop right away,
        // whatever the state of seekComplete.
        if (mEntity != null && mEntity.isPublishStep() && !isPlaying()) {
            onRecordStop();
        }
        Logger.log(TAG, "preparedPlay: belong=" + getActivity().getClass().getSimpleName() + ",step="
                + mEntity.step + ",resume=" + !isPlaying());
    }

    @Override
    public void onRecordStop() {
        int state = multiShowPlayerView.getPlayState();
        Logger.log("SVPlayTrace", "startPlay: " + state);
        if (multiShowPlayerView != null) {
            long cur = multiShowPlayerView.getPlayPositionMs();
            Logger.log("SVPlayTrace", "startPlay: cur time" + cur + ",seek to " + seekTarget);
        }
        super.onRecordStop();
        playStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPausePlayback() {
        if (!downloadFinished && progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResumePlayback() {
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }

    @Override
    public void onSurfaceDestroyed() {
        // The cover hides the spot while the surface is gone, and onPlayerReady hides the cover
        // again.
        if (coverView != null) coverView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayerReady() {
        if (coverView != null) coverView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("SVPlayDebug", "onResume: " + getActivity());
        // At the publish step, a player that is pausing when the activity resumes is continued
        // through onRecordStop. multiShowPlayerView must exist here.
        if (multiShowPlayerView.isPausing() && mEntity != null && mEntity.isPublishStep()) {
            onRecordStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("SVPlayDebug", "onPause: " + getActivity());
        onRecordStart();
    }

    @Override
    public void onRecordStart() {
        Logger.log("SVPlayDebug", "pausePlay: ");
        super.onRecordStart();
        started = false;
    }

    @Override
    public void onStartRecording() {
        Logger.log("SVPlayDebug", "onStartRecording mSeekComplete = " + seekComplete);
        // With no seek outstanding, onRecordStop runs now. For example, onRecordDeleted(3000) on a
        // prepared player clears seekComplete, so a following onStartRecording only sets
        // pendingStart, and onPlayerSeekComplete later calls onRecordStop.
        if (seekComplete) {
            onRecordStop();
        } else {
            pendingStart = true;
        }
    }

    @Override
    public void onStopRecording() {
        Logger.log("SVPlayDebug", "onStopRecording: ");
        // Stopping recording maps onto onRecordStart, the same call an activity pause makes.
        onRecordStart();
    }

    @Override
    public void onRecordDeleted(long restMs) {
        Logger.log("SVPlayDebug", "onDeleteRecordPcs: " + restMs);
        // Stored even when the player is not prepared, so onPlayerPrepared seeks there later.
        seekPositionMs = restMs;
        // seekTo takes an int, so restMs is narrowed. Values up to Integer.MAX_VALUE pass
        // unchanged.
        if (multiShowPlayerView != null && isPrepared()) {
            seekComplete = false;
            multiShowPlayerView.seekTo((int) restMs);
        }
    }
    @Override
    public void onScreenOff() {
        // All three screen-lock events show the cover through onSurfaceDestroyed.
        onSurfaceDestroyed();
    }

    @Override
    public void onScreenOn() {
        onSurfaceDestroyed();
    }

    @Override
    public void onUserPresent() {
        onSurfaceDestroyed();
    }
}
