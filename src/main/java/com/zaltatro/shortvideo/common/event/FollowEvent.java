/*
 * Reports a follow-state change for one user id, with the state given as STATE_FOLLOW or
 * STATE_UNFOLLOW.
 */
package com.zaltatro.shortvideo.common.event;

public class FollowEvent {
    public static final int STATE_UNFOLLOW = 0;
    public static final int STATE_FOLLOW = 1;

    public int followState;
    public long userId;

    public FollowEvent(int followState, long userId) {
        this.followState = followState;
        this.userId = userId;
    }
}
