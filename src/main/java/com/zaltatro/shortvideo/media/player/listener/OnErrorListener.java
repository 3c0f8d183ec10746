package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * EditPlayer event, delivered on the thread the player was created on.
 */
public interface OnErrorListener {
    boolean onError(EditPlayer player, int what, int extra);
}
