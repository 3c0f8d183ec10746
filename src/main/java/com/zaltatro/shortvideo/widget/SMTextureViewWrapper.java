/*
 * Hosts one SMTextureView stretched over a black RelativeLayout and exposes it through the
 * SvPlayerView interface, mostly by direct delegation. The inner view is given this wrapper as its
 * reuse view, so controller callbacks identify the wrapper rather than the inner view. The wrapper
 * also passes its size and scale mode to the player and reports whether it is the topmost child of
 * its parent. It keeps a load-next flag tied to window attachment.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;

/**
 * 短视频播放控件:
 * 处理SELF SCalEType
 */

public class SMTextureViewWrapper extends RelativeLayout implements SvPlayerView {

    /**
     * True while attached and false after detach; callers can also set it, and it is read through
     * canLoadNext.
     */
    private boolean canLoadNext = true;

    private SMTextureView textureView;
    /**
     * Passed unchanged to setContainerDimen on each size change.
     */
    private int scaleMode = 4; // 播放器缩放类型

    public SMTextureViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SMTextureViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context){
        textureView = new SMTextureView(context, null);
        // Set before anything else, so every forwarded event passes this wrapper to the
        // controller.
        textureView.setReusePlayView(this);
        LayoutParams lps = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lps.addRule(CENTER_IN_PARENT);
        addView(textureView, lps);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * 处理视频适配
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The inner view receives the full new width and height of this wrapper together with the
        // scale mode.
        super.onSizeChanged(w, h, oldw, oldh);
        //尺寸判定
        textureView.setContainerDimen(scaleMode, w, h);
    }

    public void setSMPlayController(SvPlayerView.SvPlayerListener playController) {
        textureView.setSMPlayController(playController);
    }

    public void setDataSource(String videoSource) {
        textureView.setDataSource(videoSource);
    }

    @Override
    public void startIfNeeded(boolean needStart) {
        textureView.startIfNeeded(needStart);
    }

    public void stop() {
        // Stops the inner view, which clears its path and prepared state; unlike release, it keeps
        // the controller.
        textureView.stopPlay();
    }

    public void release() {
        textureView.release();
    }

    @Override
    public long getSVPlayerViewID() {
        return textureView.getSVPlayerViewID();
    }

    @Override
    public boolean isTopView() {
        // Topmost means last in the parent's child order. A wrapper with no parent, or one its
        // parent does not list, is never on top, because indexOfChild then returns -1.
        ViewGroup parent = ((ViewGroup) getParent());
        boolean onTop = false;
        if (parent != null){
            final int count = parent.getChildCount();
            if (count > 0){
                final int last = count - 1;
                final int myIndex = parent.indexOfChild(this);
                if (myIndex == last){
                    onTop = true;
                }
            }
        }
        return onTop;
    }

    public void pause(){
        textureView.pausePlay();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        canLoadNext= true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        canLoadNext = false;
        // Pauses only when prepared, which also closes the play-time interval and shuts down the
        // download for the path if one is still set.
        if (textureView.isPrepared()){
            textureView.pausePlay();
        }
    }

    @Override
    public boolean canLoadNext() {
        return canLoadNext;
    }

    @Override
    public void setCanLoadNext(boolean canLoadNext) {
        this.canLoadNext = canLoadNext;
    }

    @Override
    public boolean isPrepared() {
        return textureView.isPrepared();
    }

    @Override
    public boolean isCached() {
        return textureView.isCached();
    }

    public void seekTo(int timeMs) {
        textureView.seekTo(timeMs);
    }

    public void prepare() {
        // Prepares asynchronously; isPrepared turns true only when the inner view's onPrepared
        // callback runs.
        textureView.prepareAsync();
    }

    public void setVolume(float volume) {
        textureView.setVolume(volume);
    }

    public void setPlayerListener(IMediaPlayerListener listener) {
        // A listener set here replaces the inner view's own listener, which handles retries and
        // forwarding; the inner view registers its own again on the next attach.
        textureView.setPlayerListener(listener);
    }

    public void setSurfaceUpdateListener(IPlayerView.ISurfaceUpdateListener listener) {
        textureView.setSurfaceUpdateListener(listener);
    }

    public int getPlayState() {
        return textureView.getPlayState();
    }

    @Override
    public boolean isPlaying() {
        return textureView.isPlaying();
    }

}
