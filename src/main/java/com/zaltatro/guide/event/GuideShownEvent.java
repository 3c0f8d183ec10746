package com.zaltatro.guide.event;

/**
 * Posted on the EventBus when the user has gone through a guide step that should start the next
 * action (for the video editor: the merge).
 */
public class GuideShownEvent {
}
