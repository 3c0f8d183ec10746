package com.zaltatro.shortvideo.widget;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * MediaPlayer holding a handler bound to the main looper.
 */
public class MainThreadMediaPlayer extends MediaPlayer {
    private Handler mainHandler;

    public MainThreadMediaPlayer() {
        // The handler is bound to the main looper whichever thread constructs the player.
        mainHandler = new Handler(Looper.getMainLooper());
    }

}
