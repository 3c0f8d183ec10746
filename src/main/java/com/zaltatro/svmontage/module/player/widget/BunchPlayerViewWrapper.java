/*
 * Black RelativeLayout that creates one BunchPlayerView, which fills it and is centred in it, and
 * forwards playback calls to that child. Every constructor ends up in setupPlayer, so the child
 * exists as soon as the wrapper is built. Whenever the wrapper's own size changes, it gives the
 * child the new container size with the stored fit mode. Attach and detach only update the
 * attached flag.
 */
package com.zaltatro.svmontage.module.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;

public class BunchPlayerViewWrapper extends RelativeLayout {
    private boolean attached = true;
    private BunchPlayerView playerView;
    /**
     * This scale type is passed to the child on every size change. A later call to
     * setContainerDimen can apply another type, but the next size change reapplies this one.
     */
    private int fitMode = 4;

    public BunchPlayerViewWrapper(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupPlayer(context);
    }

    /**
     * This constructor builds the child directly, like the three-argument one.
     */
    public BunchPlayerViewWrapper(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        setupPlayer(context);
    }

    /**
     * Chains through the two-argument constructor to the three-argument one, so setupPlayer runs
     * once.
     */
    public BunchPlayerViewWrapper(Context context) {
        this(context, null);
    }

    public BunchPlayerViewWrapper(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private void setupPlayer(Context context) {
        // The child gets no attributes, so XML attributes set on the wrapper do not reach the
        // player.
        playerView = new BunchPlayerView(context, null);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(playerView, layoutParams);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // 画布大小发生变化时，界面缩放到适应显示的比例
        playerView.setContainerDimen(fitMode, w, h);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public void seekTo(int position, int type) {
        playerView.seekTo(position, type);
    }

    public void prepare() {
        playerView.prepareAsync();
    }

    public void setVolume(float volume) {
        playerView.setVolume(volume);
    }

    public void setPlayerListener(IMediaPlayerListener playerListener) {
        playerView.setPlayerListener(playerListener);
    }

    public void setSurfaceUpdateListener(IPlayerView.ISurfaceUpdateListener surfaceUpdateListener) {
        playerView.setSurfaceUpdateListener(surfaceUpdateListener);
    }

    public int getPlayState() {
        return playerView.getPlayState();
    }

    /**
     * Applies the given scale type now without changing fitMode.
     */
    public void setContainerDimen(int scaleType, int containerWidth, int containerHeight) {
        playerView.setContainerDimen(scaleType, containerWidth, containerHeight);
    }

    public void startPlay() {
        playerView.startPlay();
    }

    public void setDataSource(Context context, DataSource dataSource) {
        // Going through the child also stores the path that BunchPlayerView uses for its rotation
        // check.
        playerView.setDataSource(context, dataSource);
    }

    public void stopPlay() {
        playerView.stopPlay();
    }

    public void pausePlay() {
        playerView.pausePlay();
    }

}
