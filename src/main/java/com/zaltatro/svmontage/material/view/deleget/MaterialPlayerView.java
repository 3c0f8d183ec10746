/*
 * Hosts a TemplatePlayer bound to an SVPlayerView and plays one clip of a video, from
 * startPosition to endPosition, jumping back to the start when playback passes the end or
 * completes. The player reports numbered states to onStateChanged. That method forwards buffering,
 * prepared, render and stop events to an optional PlayerStateListener, and it posts
 * progressUpdater on the UI thread to enforce the clip end. reset runs on click and on detach: it
 * stops playback, notifies the listener, drops it and empties the parent FrameLayout. videoId tags
 * the item shown so callers can check it with isCurrentVideo.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.PlayerStateDispatcher;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.TemplatePlayer;
import com.zaltatro.svmontage.R;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;

public class MaterialPlayerView extends FrameLayout implements PlayerStateDispatcher.OnStateChangeListener {
    private PlayerStateListener stateListener;

    private SVPlayerView playerView;
    private TemplatePlayer player;
    private String path;
    private int startPosition;// 片段开始位置
    private int endPosition = -1;// 片段结束位置
    /**
     * Set on state 7; nothing here clears it, so after that state 9 no longer posts the end check.
     */
    private boolean completed;

    private String logTag = "MaterialPlayerView";
    public MaterialPlayerView(Context context) {
        super(context);
        initView(context);
    }

    public MaterialPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MaterialPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.dk_material_player_layout, this);
        setBackgroundResource(R.color.dk_transparent);
        // Fills the parent by default; setContainerSize later replaces these params once with a
        // fixed size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);

        playerView = (SVPlayerView) findViewById(R.id.sfv);
        player = new TemplatePlayer(playerView);//使用SVPlayerView和播放器绑定
        player.setDisplayMode(-5);
        // Any tap on the player tears it down through reset.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        reset();
        super.onDetachedFromWindow();
    }

    /**
     * Also removes every child of the parent FrameLayout, this view included, so this view must
     * sit directly in a FrameLayout; any other parent type throws ClassCastException. The listener
     * gets onReset before it is dropped.
     */
    public void reset() {
        path = null;
        videoId = "";
        if (player != null) {
            player.stop();
        }
        if (stateListener != null) {
            stateListener.onReset();
        }
        stateListener = null;
        FrameLayout vg = (FrameLayout) getParent();
        if (vg != null) {
            vg.removeAllViews();
        }
    }

    /**
     * TextUtils.equals accepts null; after reset or state 4 the tag is empty, so only an empty
     * string matches.
     */
    public boolean isCurrentVideo(String videoId) {
        return TextUtils.equals(this.videoId, videoId);
    }
    /*容器宽高只应用一次*/
    boolean sizeApplied=false;

    /**
     * Layout params are applied on the first call only; later calls just pass the scale type and
     * size to the SVPlayerView.
     */
    public void setContainerSize(final int scaleType, int width, int height) {
        if (!sizeApplied) {
            //给整个MaterialPlayerView设置和容器一样的宽高
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    width, height);
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);
            sizeApplied = true;
        }
        playerView.setContainerDimen(scaleType, width, height);
    }

    /**
     * @param path           播放地址
     * @param startPosition 视频播放开始位置
     * @param endPosition   视频播放结束位置
     */
    public void play(String path, int startPosition, int endPosition) {
        this.path = path;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        // Playback starts by itself once prepared and does not loop; the clip is repeated by
        // seeking back instead.
        player.setAutoPlay(true);
        player.setStateListener(this);
        player.setLooping(false);
        startPlayback();
    }
    private synchronized void startPlayback() {
        // Only a null path is rejected with a toast; an empty string is passed on to the player.
        if (path == null) {
            ToastUtils2.makeTextToast(getContext(), "无效的播放地址");
            return;
        }
        player.setDataSource(path);
        player.prepareAndPlay();
    }


    /**
     * Any exception from the player is swallowed and reported as not playing.
     */
    public boolean isPlaying() {
        boolean playing = false;
        try {
            if (player != null) {
                playing = player.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playing;
    }

    public void stop() {
        try {
            if (player != null) {
                player.setLooping(false);
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*播放位置到达片段结束位置时回到片段开始位置*/
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // A position below the clip start is raised to it before the check. Example: with
            // start 2000 and end 5000, at 5100 it seeks back to 2000; at 1500 the value becomes
            // 2000 and nothing happens.
            int position = 0;
            if (player != null) {
                position = (int) player.getCurrentPosition();
            }
            if (position < startPosition) {
                position = startPosition;
            }
            Logger.debug("STATE_RENDER_UPDATE "+ position);
            if (position >= endPosition) {
                resetToFirst();
            }
        }
    };

    public void resetToFirst() {
        Logger.info(logTag, " resetToFirst ");
        seekTo(startPosition);
    }

    /**
     * An IllegalStateException from seeking is printed and ignored, so a failed seek leaves
     * playback where it is.
     */
    private void seekTo(int seekPosition) {
        if (player != null) {
            try {
                player.seekTo(seekPosition);
                Logger.info(logTag, " seekTo " + seekPosition);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onStateChanged(int state) {
        Logger.debug("onStateChange  --> "+ state);
        switch (state){
            case 1:
                // Buffering is reported only for a non-empty path that the download proxy has not
                // cached yet.
                if(!TextUtils.isEmpty(path)&&!MediaDownload.getProxy().isCached(path)&&stateListener!=null){
                    stateListener.onBufferingStart();
                }
                break;
            case 5:
                if(stateListener!=null){
                    stateListener.onRenderUpdate();
                }
                // The end check is posted to run on the UI thread rather than inside this
                // callback.
                post(progressUpdater);
                break;
            case 3:
                if(stateListener!=null){
                    stateListener.onPrepared();
                }
                // A zero start needs no seek; start() is called explicitly after the optional
                // seek.
                if(startPosition!=0){
                    seekTo(startPosition);
                }
                player.start();
                break;
            case 4:
                // Clears the tag so isCurrentVideo no longer matches, notifies the listener, then
                // stops the player.
                videoId = "";
                if (stateListener != null) {
                    stateListener.onPlayStopped();
                }
                stop();
                break;
            case 9:
                if (isPlaying() && !completed) {
                    post(progressUpdater);
                }
                break;
            case 7:
                // Any pending end check is removed so it cannot seek again after this completion
                // seek.
                completed = true;
                removeCallbacks(progressUpdater);
                resetToFirst();
                break;
            default:
                break;
        }
        // Returns false for every state.
        return false;
    }
    private String videoId = "";

    public void setVideoId(String videoId){
        this.videoId = videoId;
    }

    public void setOnStateListener(PlayerStateListener listener) {
        stateListener = listener;
    }

    public interface PlayerStateListener {
        void onRenderUpdate();

        void onBufferingStart();

        void onPrepared();

        void onReset();

        void onPlayStopped();
    }
}
