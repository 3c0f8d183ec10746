package com.zaltatro.shortvideoapp.module.player.bus;

/**
 * Receives what is posted on the PlayerEventBus; the bus carries the last event (what, args).
 */
public interface PlayerEventListener {
    void onPlayerEvent(PlayerEventBus event);
}
