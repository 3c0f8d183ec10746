/*
 * Holds a system broadcast received over the socket, with its text and display settings in
 * Content.Data, and decides from those settings whether it appears in the public or the private
 * chat.
 */
package com.zaltatro.fanxing.core.socket.entity;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.model.entity.CacheItem;

import java.io.Serializable;

/**
 * 系统广播消息
 */

public class SystemBroadcastMsg extends SocketEntity implements Serializable {
    public static final int SYSTEM_BROADCAST_ACTION_ID = 0x01;

    public Content content;

    /**
     * True only when content and data exist, publicChat is exactly "1" and the text is non-empty;
     * values such as "0", "" or "true" give false.
     */
    public boolean isShowInPublicChat() {
        return content != null && content.data != null && "1".equals(content.data.publicChat) && !TextUtils.isEmpty(content.data.content);
    }

    /**
     * Makes the same checks as the public case but reads privateChat.
     */
    public boolean isShowInPrivateChat() {
        return content != null && content.data != null && "1".equals(content.data.privateChat) && !TextUtils.isEmpty(content.data.content);
    }

    public static class Content implements CacheItem {
        public int actionId;
        public Data data;

        /**
         * Every field starts non-null, mostly as an empty string, with appLinkType and kugouId
         * starting at "0".
         */
        public static class Data implements CacheItem {
            public String broadcastId = "";
            public String content = "";//广播内容
            public String url = "";
            public String startTime = "";//开始时间
            public String endTime = "";//结束时间
            public String frequency = "";//频率
            public String publicChat = "";//是否在公聊展示，1展示
            public String privateChat = "";//是否在私聊展示，1展示
            public String appUrl = "";
            public String inRoomShow = "";
            public String appLinkType = "0";
            public String appRoomType = "";
            public String appLink = "";
            public String appCllectionTitle = "";
            public String appRoomId = "";
            public String appCllectionId = "";
            public String appTopicNums = "";
            public String kugouId = "0";
        }
    }
}
