package com.zaltatro.shortvideoapp.module.msgcenter.event;

/**
 * The number of unread messages changed (a new message was stored); red points redraw.
 */
public class MsgCountChangedEvent {
}
