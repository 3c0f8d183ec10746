package com.zaltatro.shortvideoapp.module.player.event;

/**
 * The co-star (duet) permission of the user was updated.
 */
public class CostarUpdateEvent {
}
