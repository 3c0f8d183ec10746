package com.zaltatro.shortvideoapp.module.player.event;

/**
 * The confirm dialog for deleting a video closed: the player resumes.
 */
public class PlayerDeleteEvent {
}
