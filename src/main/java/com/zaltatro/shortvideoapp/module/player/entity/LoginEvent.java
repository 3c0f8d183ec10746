package com.zaltatro.shortvideoapp.module.player.entity;

/**
 * The user logged in from a player screen.
 */
public class LoginEvent {
    public boolean success;

    public LoginEvent() {
        this(true);
    }

    public LoginEvent(boolean success) {
        this.success = success;
    }
}
