package com.zaltatro.shortvideo.common.event;

/**
 * Event addressed to the open activities (for example a request to close them).
 */
public class ActivityEvent {

    /** Finish every activity that receives it. */
    public static final int ACTION_FINISH = 1;

    public final int action;

    public ActivityEvent(int action) {
        this.action = action;
    }
}
