package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

/**
 * A video player bound to a view. States reported to the listener: 1 buffering, 2 buffered,
 * 3 prepared, 4 error, 5 first frame shown, 7 completed, 8 seek done, 9 frame progress,
 * 10 started.
 *
 * @param <D> the data source
 * @param <V> the view it draws into
 */
public interface PlayerController<D, V> {

    int STATE_BUFFERING = 1;
    int STATE_BUFFERED = 2;
    int STATE_PREPARED = 3;
    int STATE_ERROR = 4;
    int STATE_RENDERING = 5;
    int STATE_COMPLETED = 7;
    int STATE_SEEK_COMPLETE = 8;
    int STATE_PROGRESS = 9;
    int STATE_STARTED = 10;

    interface StateListener {
        /** @return true when the listener handled the state */
        boolean onStateChange(int state);
    }

    V getView();

    void setStateListener(StateListener listener);

    void setDataSource(D source);

    /** Play through the cache proxy (network sources). */
    void setCacheEnabled(boolean enabled);

    void setLooping(boolean looping);

    /** Start as soon as prepared. */
    void setPlayWhenReady(boolean playWhenReady);

    void prepare();

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(int positionMs);

    boolean isPlaying();

    /** start() was called since the source was set. */
    boolean isStarted();

    long getCurrentPosition();
}
