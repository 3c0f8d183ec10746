/*
 * Immutable progress value for a whole session, keyed by its session id.
 */
package com.zaltatro.svmontage.upload.event;

/**
 * session上传整个工程进度
 */
public class SessionProgressEvent {

    public final String sessionId;

    public final int progress;

    public SessionProgressEvent(String sessionId, int progress) {
        this.sessionId = sessionId;
        this.progress = progress;
    }
}
