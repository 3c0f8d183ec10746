/*
 * Immutable pairing of a session id with the lvid created for it.
 */
package com.zaltatro.svmontage.upload.event;

/**
 * session创建生成lvid
 */
public class SessionLvEvent {

    public final String sessionId;

    public final String lvid;

    public SessionLvEvent(String sessionId, String lvid) {
        this.sessionId = sessionId;
        this.lvid = lvid;
    }
}
