/*
 * Base for screens that drive a video player view: a subclass supplies the SVPlayerView, and this
 * class wires player and surface listeners to it. It tracks whether the player is prepared and
 * which position to resume from, and it pauses or resumes playback around phone calls. Player
 * callbacks run their handler directly when they arrive on the main thread; from any other thread
 * they are posted as message codes to messageHandler and run from handleMessage. Surface callbacks
 * set and clear surfaceReady and prepared, which gate onSurfaceReady and the call-driven pause and
 * resume. attachView must run before anything touches the player, since it creates playerView and
 * attaches the listeners.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.handler.WeakHandler;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;
import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * Description: 视频播放界面处理类
 */
public abstract class BasePlayerViewDelegate extends BaseLifecycle implements Handler.Callback, CallStateListener.CallStateCallback, SurfaceDestroyListener {
    /**
     * Created in the constructor, then started in onStart and stopped in onStop, so call events
     * only arrive while the screen is started.
     */
    private CallStateListener callStateListener;

    /**
     * True from the first surface update seen in a ready play state until the surface is
     * destroyed, which keeps onSurfaceReady to one call per surface.
     */
    private boolean surfaceReady;

    /**
     * 播放界面
     */
    private SVPlayerView playerView;

    /**
     * seek到指定位置
     */
    protected long seekPositionMs;

    /**
     * Set by onPlayerPrepared and cleared by resetPrepared or when the surface is destroyed;
     * onRecordStart and onRecordStop do nothing while it is false.
     */
    protected boolean prepared = false;

    private WeakHandler messageHandler;

    public BasePlayerViewDelegate(Activity activity) {
        super(activity);

        callStateListener = new CallStateListener(getActivity(), this);
        // Target for player callbacks that arrive off the main thread; handleMessage turns each
        // message code back into the matching method.
        messageHandler = new WeakHandler(this);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        // createPlayerView must come before attachListeners, which does nothing while playerView
        // is null.
        playerView = createPlayerView();

        attachListeners();
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Codes match the ones the listeners post: 2 completion, 3 error with what and extra in
        // arg1 and arg2, 4 prepared, 5 seek complete; 1 runs onSurfaceReady. For example, an
        // off-thread onError(player, 7, 9) arrives here as what 3, arg1 7, arg2 9 and calls
        // onPlayError(7, 9).
        switch (msg.what) {
            case 1:
                onSurfaceReady();
                break;
            case 2:
                resetSeekPosition();
                break;
            case 3:
                onPlayError(msg.arg1, msg.arg2);
                break;
            case 4:
                onPlayerPrepared();
                break;
            case 5:
                onPlayerSeekComplete();
                break;
            default:
                break;
        }
        return false;
    }

    public void resetPrepared() {
        prepared = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (callStateListener != null) {
            callStateListener.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (callStateListener != null) {
            callStateListener.stopListening();
        }
    }

    public void resetSeekPosition() {
        // Run on playback completion, so a later start begins from position 0 rather than the old
        // seek point.
        seekPositionMs = 0;
    }

    public void onSurfaceReady() {
        onPlayerReady();
    }

    public void onPlayerSeekComplete() {
    }

    public void onPlayerPrepared() {
        prepared = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void onPlayError(int what, int extra) {
        Logger.logWithTag("licx", "errorPlay() called with: what = [" + what + "], extra = [" + extra + "]");
        // Keeps the position reached at the error in seekPositionMs so playback can continue from
        // there.
        if (playerView != null) {
            seekPositionMs = playerView.getPlayPositionMs();
        }
    }

    @Override
    public void onCallIdle() {
        // Resumes only if the player reports it is pausing; onRecordStop then also needs prepared
        // to be true.
        if (playerView != null && playerView.isPausing()) {
            onRecordStop();
        }
    }

    @Override
    public void onCallActive() {
        // Both ringing and off-hook arrive here.
        onRecordStart();
    }

    public void onRecordStop() {
        if (playerView != null && this.isPrepared()) {
            playerView.startPlay();
        }
    }

    /**
     * Does nothing until onPlayerPrepared has run. The paused position is stored in seekPositionMs.
     */
    public void onRecordStart() {
        if (playerView != null && this.isPrepared()) {
            playerView.pausePlay();
            seekPositionMs = playerView.getPlayPositionMs();
            Logger.logWithTag("licx", "pausePlay: mSeekPosition " + seekPositionMs);
        }
    }

    public void onPausePlayback() {
    }

    public void onResumePlayback() {
    }

    public void onPlayerReady() {
    }

    /**
     * Called once from attachView; if it returns null, no listeners are attached and every player
     * action in this class is skipped.
     */
    public abstract SVPlayerView createPlayerView();

    private IPlayerView.ISurfaceUpdateListener surfaceUpdateListener = new IPlayerView.ISurfaceUpdateListener() {
        @Override
        public void onSurfaceAvailable() {
        }

        @Override
        public void onSurfaceUpdate() {
            // The first check limits onSurfaceReady to once per surface; the second waits until
            // the play state is 2 or 3.
            if (!surfaceReady && isPlayStateReady()) {
                surfaceReady = true;
                onSurfaceReady();
            }
        }

        @Override
        public void onSurfaceDestory() {
            // A destroyed surface needs a fresh prepare, so both flags are cleared before
            // onSurfaceDestroyed, which subclasses implement for SurfaceDestroyListener.
            surfaceReady = false;
            prepared = false;

            onSurfaceDestroyed();
        }
    };


    private IMediaPlayerListener playerListener = new IMediaPlayerListener() {


        @Override
        public void onBufferingStart(IVideoPlayer videoPlayer, int mediaType, int bufferType) {

        }

        @Override
        public void onBufferingEnd(IVideoPlayer videoPlayer, int status) {

        }

        @Override
        public void onInfo(IVideoPlayer iVideoPlayer, int what, int extra) {

        }

        @Override
        public void onBufferingUpdate(IVideoPlayer iVideoPlayer, int percent) {

        }

        @Override
        public void onCompletion(IVideoPlayer mp) {
            Logger.logWithTag("SVBasePlayerViewDelegate", "onPrepared: " + (Looper.myLooper() == Looper.getMainLooper()));
            // Completion resets the seek position to 0, either directly on the main thread or
            // through message 2.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                resetSeekPosition();
            } else {
                messageHandler.sendMessage(BaseLifecycle.obtainMessage(2));
            }
        }

        @Override
        public boolean onError(IVideoPlayer pc, int what, int extra) {
            Logger.logWithTag("SVBasePlayerViewDelegate", "onPrepared: " + (Looper.myLooper() == Looper.getMainLooper()));
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onPlayError(what, extra);
            } else {
                messageHandler.sendMessage(BaseLifecycle.obtainMessageWithArgs(3, what, extra));
            }
            return true;
        }

        @Override
        public void onPrepared(IVideoPlayer iVideoPlayer) {
            Logger.logWithTag("SVBasePlayerViewDelegate", "onPrepared: " + (Looper.myLooper() == Looper.getMainLooper()));
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onPlayerPrepared();
            } else {
                messageHandler.sendMessage(BaseLifecycle.obtainMessage(4));
            }
        }

        @Override
        public void onFirstFrameDemux(IVideoPlayer iVideoPlayer) {

        }

        @Override
        public void onFirstFrameRender(IVideoPlayer pc) {
        }

        @Override
        public void onSeekComplete(IVideoPlayer videoPlayer) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onPlayerSeekComplete();
            } else {
                messageHandler.sendMessage(BaseLifecycle.obtainMessage(5));
            }
        }

        @Override
        public void onStopped(IVideoPlayer iVideoPlayer) {

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching stops the player view from calling back into this delegate after it is
        // destroyed.
        detachListeners();

        seekPositionMs = 0;
    }

    public void attachListeners() {
        if (playerView != null) {
            playerView.setPlayerListener(playerListener);
            playerView.setSurfaceUpdateListener(surfaceUpdateListener);
        }
    }

    public void detachListeners() {
        if (playerView != null) {
            playerView.setPlayerListener(null);
            playerView.setSurfaceUpdateListener(null);
        }
    }

    // play states 2 and 3 allow playback to start once the surface is ready
    private boolean isPlayStateReady() {
        // A null player view counts as not ready.
        if (playerView != null) {
            int playState = playerView.getPlayState();
            if (playState == 2 || playState == 3) {
                return true;
            }
        }
        return false;
    }
}
