/*
 * Event carrying a draft and a type code. The draft screen reloads at once on TYPE_REFRESH, and on
 * every later resume after TYPE_RESUME.
 */
package com.zaltatro.fanxing.shortvideo.draft.entity;

public class DraftEvent {
    public static final int TYPE_REFRESH = 0;
    public static final int TYPE_RESUME = 1;
    public static final int TYPE_OTHER = 2;

    public VideoDraft draft;
    public int type;

    public DraftEvent(VideoDraft draft, int type) {
        this.draft = draft;
        this.type = type;
    }
}
