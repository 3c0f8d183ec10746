package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

import android.view.View;

/**
 * A player of one template page, drawing into its view. It reports its state to a listener:
 * 0 new data, 1 stopped, 2 loading, 3 ready, 4 failed, 5 first frame shown, 6 sound not
 * available, 7 a loop finished.
 *
 * @param <T> what it plays
 * @param <V> the view it draws into
 */
public abstract class BasePlayer<T, V extends View> {

    public static final int STATE_NEW_DATA = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_RENDERING = 5;
    public static final int STATE_NO_SOUND = 6;
    public static final int STATE_LOOP_END = 7;

    public interface Listener {
        /** @return true when the listener handled the state */
        boolean onStateChange(int state);
    }

    protected final V playerView;
    /** The page is in the foreground and the player is in use; only then may it load and play. */
    protected boolean attached = true;
    /** The player's view is shown (the page uses this player). */
    protected boolean visible = true;
    private boolean active = true;
    private boolean enabled = true;
    private int state = -1;
    private Listener listener;

    protected BasePlayer(V playerView) {
        this.playerView = playerView;
    }

    public V getPlayerView() {
        return playerView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChange(state);
        }
    }

    public int getState() {
        return state;
    }

    /** False while the page is in the background. */
    public void setActive(boolean active) {
        this.active = active;
        updateAttached();
    }

    /** False when this player is not the one the page uses. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.visible = enabled;
        if (playerView != null) {
            playerView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
        updateAttached();
    }

    public boolean isEnabled() {
        return enabled;
    }

    private void updateAttached() {
        boolean now = active && enabled;
        if (now != attached) {
            attached = now;
            if (!now) {
                pause();
            }
        }
    }

    public abstract void init();

    public abstract void setData(T data);

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract void seekTo(int position);

    public abstract void restart();

    public abstract boolean isPlaying();

    /** Played time of the current loop, ms. */
    public abstract long getPlayTime();

    public abstract void setUserPaused(boolean paused);

    public abstract void setSelected(boolean selected);
}
