package com.zaltatro.shortvideoapp.module.player.manager;

/**
 * Told when another screen takes the video player over (PlayerManager).
 */
public interface PlayerListener {
    void onPlayerChanged(PlayerManager pc);
}
