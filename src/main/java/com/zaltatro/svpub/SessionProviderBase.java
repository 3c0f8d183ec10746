/*
 * Base for task creators that hand out one fixed RecordSession: provide returns it, and the
 * constructor rejects null, so getSession never returns null.
 */
package com.zaltatro.svpub;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.task.TaskCreator;

/**
 * session 提供器
 */
public abstract class SessionProviderBase implements TaskCreator, SessionProvider {
    private RecordSession session;


    @Override
    public Object provide() {
        return getSession();
    }

    public SessionProviderBase(RecordSession session) {
        super();
        if (session == null) {
            throw new IllegalArgumentException("RecordSession and ITaskStateCallback can not be null either!");
        }
        this.session = session;
    }

    public RecordSession getSession() {
        return session;
    }

}
