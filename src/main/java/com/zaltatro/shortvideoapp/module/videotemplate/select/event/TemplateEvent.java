package com.zaltatro.shortvideoapp.module.videotemplate.select.event;

/**
 * Posted when the smart classification of the user's media has finished loading.
 */
public class TemplateEvent {

    /** Number of groups found. */
    public final int kindCount;

    public TemplateEvent(int kindCount) {
        this.kindCount = kindCount;
    }
}
