/*
 * Wraps the base player view to drive short-video playback from a single path: setting a path
 * builds a DataSource, picks hardware or software decoding, and starts a pre-download when the
 * proxy has not cached the path. Player callbacks go through an internal listener that retries
 * failed loads, mutes on prepare and forwards events to an optional controller. Every forwarded
 * event carries the reuse view, so the controller can tell which container fired. Start, pause and
 * stop also track accumulated play time. The stored path is shared by the retry, layout, caching
 * and download-shutdown logic.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * 短视频播放控件.
 * 用于实现最外层控制
 */

public class SMTextureView extends SVPlayerView {

    /**
     * 复用的播放器容器
     */
    private SvPlayerView reusePlayView;

    //软解保护开关
    private boolean forceSoftwareDecode = false;
    //软解重试计数器
    private int retryCount = 0;

    /**
     * Receives forwarded callbacks and may be null, so every forwarding site checks it first; it
     * is set through setSMPlayController and cleared by release.
     */
    private SvPlayerView.SvPlayerListener playController;
    /**
     * Read by onError to reload the same source, by updateVideoLayout to probe a local file, and
     * by isCached and pausePlay to address the download proxy.
     */
    private String dataSourcePath;

    //统计播放信息
    private long playStartTime;
    /**
     * Milliseconds of finished play intervals; an interval is open while playStartTime is above
     * zero and is added on pause or stop. Example: start at elapsed 10000 and pause at 13500, so
     * 3500 is added and playStartTime goes back to zero.
     */
    private long accumulatedPlayTime;

    //是否准备好了
    private boolean prepared = false;

    /**
     * Forwards surface updates and surface destruction to the controller; surface availability is
     * ignored.
     */
    private IPlayerView.ISurfaceUpdateListener surfaceUpdateListener = new IPlayerView.ISurfaceUpdateListener() {
        @Override
        public void onSurfaceAvailable() {
        }

        @Override
        public void onSurfaceUpdate() {
            if (playController != null){
                playController.onSurfaceUpdated(reusePlayView);
            }
        }

        @Override
        public void onSurfaceDestory() {
            if (playController != null){
                playController.onSurfaceDestroyed(reusePlayView);
            }
        }
    };

    /**
     * Extends the no-op base so only the events below react. Each of them calls the base first
     * except onError, which decides for itself whether the error is handled.
     */
    private EmptyPlayerListener playerListener = new EmptyPlayerListener(){

        @Override
        public void onInfo(IVideoPlayer player, int what, int extra) {
            super.onInfo(player, what, extra);
            handleInfo(what, extra);
        }

        @Override
        public void onFirstFrameRender(IVideoPlayer player) {
            super.onFirstFrameRender(player);
            if (playController != null){
                playController.onFirstFrameRendered(reusePlayView);
            }
        }

        @Override
        public void onCompletion(IVideoPlayer player) {
            super.onCompletion(player);
            if (playController != null){
                playController.onCompleted(reusePlayView);
            }
        }

        @Override
        public void onSeekComplete(IVideoPlayer player) {
            super.onSeekComplete(player);
            if (playController != null){
                playController.onSeekCompleted(reusePlayView);
            }
        }

        @Override
        public boolean onError(IVideoPlayer player, int what, int extra) {
            // Loading is reported as started before the code is examined; when a reload is started
            // below the method returns early, so only the fall-through path reports loading as
            // ended.
            if (playController != null){
                playController.onLoadingChanged(reusePlayView, true);
            }
            // Codes 1, 4 and 10 reload the same path up to three times, and code 20 reloads with
            // software decoding each time it arrives; any other code, or a fourth failure, falls
            // through and returns false.
            switch (what){
                case 1:
                case 4:
                case 10:
                    // 最多重试三次
                    if (retryCount <= 2){
                        // retryCount is reset when a different path is set, so these three retries
                        // (counts 0, 1, 2) belong to the current source.
                        retryCount += 1;
                        setDataSource(dataSourcePath);
                        return true;
                    }
                    break;
                case 20:
                    // 改用软解重新播放
                    forceSoftwareDecode = true;
                    // Reloading the same path keeps retryCount, and setDataSource consumes the
                    // flag, so only this reload is forced to software decoding.
                    setDataSource(dataSourcePath);
                    return true;
            }
            if (playController != null){
                playController.onLoadingChanged(reusePlayView, false);
            }
            return false;
        }

        @Override
        public void onPrepared(IVideoPlayer player) {
            super.onPrepared(player);
            // Playback is muted as soon as the source is prepared, so a volume set before this
            // callback is overridden.
            setVolume(0);
            prepared = true;
            if (playController != null){
                playController.onPrepared(reusePlayView);
            }
        }
    };

    public SMTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Listeners are registered here and again on every attach, because detaching removes them.
        initView(context);
    }

    public SMTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvPlayerView getReusePlayView() {
        return reusePlayView;
    }

    public void setReusePlayView(SvPlayerView reusePlayView) {
        this.reusePlayView = reusePlayView;
    }

    private void initView(Context context){
        forceSoftwareDecode = false;
        retryCount = 0;
        setPlayerListener(playerListener);
        setSurfaceUpdateListener(surfaceUpdateListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPlayerListener(playerListener);
        setSurfaceUpdateListener(surfaceUpdateListener);
    }

    /**
     * With the path cleared, isCached() returns false and pausePlay skips shutdownClient until a
     * new source is set.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setPlayerListener(null);
        setSurfaceUpdateListener(null);
        dataSourcePath = null;
    }

    /**
     * For a local file that exists, the file is probed on each call. At 90 or 270 degrees of
     * rotation the probed width and height are passed swapped, in place of the given ones.
     * Example: a 1920x1080 file tagged 90 is laid out as 1080 wide and 1920 high. Remote paths and
     * probes that return null keep the dimensions the player reported.
     */
    @Override
    public void updateVideoLayout(int parentWidth, int parentHeight, int videoWidth, int videoHeight) {
        // 本地文件旋转90或270度时交换宽高
        if (FileIoUtils.isFileExists(dataSourcePath)) {
            MediaInfo info = FfprobeApi.getMediaInfo(dataSourcePath);
            if (info != null && (info.v_rotate == 90.0 || info.v_rotate == 270.0)) {
                videoWidth = info.height;
                videoHeight = info.width;
            }
        }
        super.updateVideoLayout(parentWidth, parentHeight, videoWidth, videoHeight);
    }

    public void release() {
        // Stopping clears the path and the prepared state; the controller is then dropped, so no
        // further callbacks are forwarded.
        stopPlay();
        setSMPlayController(null);
    }

    public boolean isPrepared(){
        return prepared;
    }

    //data source set
    public void setDataSource(String path){
        // The path is stored first: onError reloads from it, and isCached below reads it.
        if (!TextUtils.equals(path, dataSourcePath)){
            // TextUtils.equals treats two nulls as equal, so a repeated null path keeps the count
            // too.
            retryCount = 0;
        }
        dataSourcePath = path;
        DataSource dataSource = new DataSource();
        dataSource.setPath(path);
        // The software flag is one-shot: it is cleared as soon as it is applied, so the next load
        // goes back to the hardware switch setting.
        if (forceSoftwareDecode){
            dataSource.setUseHardware(false);
            forceSoftwareDecode = false;
        } else {
            dataSource.setUseHardware(SvHelperProvider.getHelpers().hardwareSwitch.isEnabled());
        }

        // Goes through the synchronized override below, which also resets play time and the
        // prepared flag.
        setDataSource(getContext(), dataSource);
        // Runs after the path is stored, so each load of a path the proxy has not cached requests
        // the pre-download again.
        if (!isCached() && !TextUtils.isEmpty(dataSourcePath)) {
            MediaDownload.getProxy().preDownload(dataSourcePath, -1L);
        }
    }

    @Override
    public synchronized void setDataSource(Context context, DataSource dataSource) {
        // Any load, including a direct call with a DataSource, discards the previous play time and
        // marks the view unprepared until onPrepared runs again.
        super.setDataSource(context, dataSource);
        resetPlayTime();
        prepared = false;
    }

    private void resetPlayTime(){
        playStartTime = 0;
        accumulatedPlayTime = 0;
    }

    private void accumulatePlayTime(){
        // Only an open interval is closed, so a second pause or stop in a row adds nothing.
        if (playStartTime > 0){
            accumulatedPlayTime += SystemClock.elapsedRealtime() - playStartTime;
            playStartTime = 0;
        }
    }

    public void startIfNeeded(boolean needStart){
        // Starts only when asked, already prepared and not already playing; a call before
        // preparation does nothing and is not queued for later.
        if (needStart && isPrepared() && !isPlaying()){
            if (Logger.enabled){
                Logger.log("status: " + getPlayState() + ",needStart="+ needStart +",prepared=" + prepared);
            }
            startPlay();
        }
    }

    //override play control
    @Override
    public synchronized void startPlay() {
        super.startPlay();
        // The timestamp is taken after the base start, and a later pause or stop closes this
        // interval.
        playStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void pausePlay() {
        super.pausePlay();
        accumulatePlayTime();
        // After pausing, the download for the current path is shut down; with no path, only the
        // play time is updated.
        if (!TextUtils.isEmpty(dataSourcePath)){
            MediaDownload.getProxy().shutdownClient(dataSourcePath);
        }
    }

    @Override
    public synchronized void stopPlay() {
        super.stopPlay();
        accumulatePlayTime();
        // With prepared and the path cleared, startIfNeeded stays inert and isCached returns false
        // until a new source is set.
        prepared = false;
        dataSourcePath = null;
    }

    /**
     * Adds any running interval to the total without closing it.
     */
    public long getPlayTimeMs(){
        // Example: 3500 already accumulated, started at 20000, now 21000, so 4500 is returned.
        if (playStartTime > 0){
            return accumulatedPlayTime + SystemClock.elapsedRealtime() - playStartTime;
        }
        return accumulatedPlayTime;
    }

    private void handleInfo(int what, int extra){
        // Info code 2 reports loading as started and code 3 as ended; other codes are ignored.
        if (what == 2){
            if (playController != null){
                playController.onLoadingChanged(reusePlayView, true);
            }
        } else if (what == 3) {
            if (playController != null){
                playController.onLoadingChanged(reusePlayView, false);
            }
        }
    }

    public void setSMPlayController(SvPlayerView.SvPlayerListener playController) {
        this.playController = playController;
    }

    public boolean isCached() {
        // An empty or null path is never treated as cached, and the proxy is not asked about it.
        return !TextUtils.isEmpty(dataSourcePath) && MediaDownload.getProxy().isCached(dataSourcePath);
    }

    /**
     * Every callback is a no-op and onError returns false, so subclasses override only what they
     * use.
     */
    private static class EmptyPlayerListener implements IMediaPlayerListener{

        @Override
        public void onInfo(IVideoPlayer player, int what, int extra) {

        }

        @Override
        public void onBufferingStart(IVideoPlayer player, int mediaType, int bufType) {

        }

        @Override
        public void onBufferingEnd(IVideoPlayer player, int mediaType) {

        }

        @Override
        public void onBufferingUpdate(IVideoPlayer player, int mediaType) {

        }

        @Override
        public void onCompletion(IVideoPlayer player) {

        }

        @Override
        public boolean onError(IVideoPlayer player, int what, int extra) {
            return false;
        }

        @Override
        public void onPrepared(IVideoPlayer player) {

        }

        @Override
        public void onFirstFrameRender(IVideoPlayer player) {

        }

        @Override
        public void onSeekComplete(IVideoPlayer player) {

        }

        @Override
        public void onStopped(IVideoPlayer player) {

        }

        @Override
        public void onFirstFrameDemux(IVideoPlayer player) {

        }
    }
}
