package com.zaltatro.shortvideoapp.module.msgcenter.event;

/**
 * Marker event with no fields. mergeEntity posts it before applying the merge.
 */
public class MsgDataChangedEvent {
}
