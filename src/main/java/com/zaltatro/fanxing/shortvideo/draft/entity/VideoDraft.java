package com.zaltatro.fanxing.shortvideo.draft.entity;

import android.text.TextUtils;

/**
 * A saved draft: the session it holds, its owner, where its file is and its cover. It is
 * written to and read from the draft file as JSON, so it keeps plain fields only.
 *
 * @param <T> the kind of session, RecordSession for a recording and SMLvSession for a montage
 */
public class VideoDraft<T extends DraftSession> {

    private T session;
    private long userId;
    private long createTime;
    private String path;
    private String coverPath;

    public VideoDraft() {
    }

    public T getSession() {
        return session;
    }

    public void setSession(T session) {
        this.session = session;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    private String sessionId() {
        return session != null ? session.getSessionId() : null;
    }

    /**
     * Two drafts are the same draft when they hold the same session.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoDraft)) {
            return false;
        }
        String id = sessionId();
        return id != null && TextUtils.equals(id, ((VideoDraft<?>) o).sessionId());
    }

    @Override
    public int hashCode() {
        String id = sessionId();
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "VideoDraft{session=" + sessionId() + ", userId=" + userId + ", createTime=" + createTime
                + ", path='" + path + "', coverPath='" + coverPath + "'}";
    }
}
