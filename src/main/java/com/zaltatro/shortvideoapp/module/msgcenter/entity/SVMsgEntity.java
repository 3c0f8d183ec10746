package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineCommentListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineFasListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineLikeListFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgPicTxtListFragment;

/**
 * One row of the message center home: a message kind (tag 0 likes, 1 comments, 2 new fans,
 * 4 assistant, 7 mentions) with its latest text, time and unread count.
 */
public class SVMsgEntity {
    public static final int TAG_LIKE = 0;
    public static final int TAG_COMMENT = 1;
    public static final int TAG_FANS = 2;
    public static final int TAG_ASSISTANT = 4;
    public static final int TAG_ATME = 7;

    private final int msgTagId;
    public String content = "";
    /** Time of the newest message, in seconds. */
    public long latestTime;
    public String img = "";
    public int count;

    public SVMsgEntity(int msgTagId) {
        this.msgTagId = msgTagId;
    }

    public int getMsgTagId() {
        return msgTagId;
    }

    public String getTitle() {
        return getTitleStr(msgTagId);
    }

    public void toUpdateMsg(String content, long latestTime, String img, int count) {
        this.content = content == null ? "" : content;
        this.latestTime = latestTime;
        this.img = img == null ? "" : img;
        this.count = count;
    }

    public static String getTitleStr(int msgTagId) {
        switch (msgTagId) {
            case TAG_LIKE:
                return "赞";
            case TAG_COMMENT:
                return "评论";
            case TAG_FANS:
                return "新粉丝";
            case TAG_ASSISTANT:
                return "小助手";
            case TAG_ATME:
                return "@我的";
            default:
                return "";
        }
    }

    /**
     * The list page a row opens (the user's own likes, comments and fans lists clear their kind's
     * count), or null when the kind has no list page in this app.
     */
    public static Class getMsgTagFragment(int msgTagId) {
        switch (msgTagId) {
            case TAG_LIKE:
                return SVMineLikeListFragment.class;
            case TAG_COMMENT:
                return SVMineCommentListFragment.class;
            case TAG_FANS:
                return SVMineFasListFragment.class;
            case TAG_ASSISTANT:
                return SVMsgPicTxtListFragment.class;
            default:
                return null;
        }
    }

    public static void onReport(int msgTagId) {
        StatisticsReporter.onEvent("dk_msg_center_item_click", String.valueOf(msgTagId));
    }
}
