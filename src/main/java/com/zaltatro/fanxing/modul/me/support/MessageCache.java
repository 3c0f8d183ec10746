/*
 * Keeps one shared list of user messages in memory and mirrors it into preferences.
 * MessageListHandler receives a page of messages from a protocol request and keeps only types
 * listed in acceptedTypes. Each non-empty result is put at the front of the shared list, the
 * last-message time is stored, and the list is saved under a key for the logged-in user. Before
 * saving, messages older than about 90 days are dropped. The callback is then given the full
 * in-memory list.
 */
package com.zaltatro.fanxing.modul.me.support;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.modul.me.entity.MessageContentModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;

public class MessageCache {
    private static final int[] acceptedTypes = {
    };
    /**
     * Time of the first accepted message in the latest batch plus one second, also stored as
     * "LAST_MSG_END_TIME".
     */
    long lastMsgTime = 0;
    List<MessageContentModel> messages = new ArrayList<>();

    private MessageCache() {

    }

    public static MessageCache getInstance() {
        // The holder class is loaded on the first call, so the instance is built lazily; the JVM
        // makes that class initialization run once.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Only the saved copy is trimmed: messages at or before the cutoff stay in the in-memory list
     * but are not written.
     */
    private void saveToCache(List<MessageContentModel> allMsgList) {
        JSONArray array = new JSONArray();
        for (MessageContentModel v : allMsgList) {
            long before = v.getTime();
            long after = getCutoffTime();
            if (before > after) {
                array.put(v.toJsonObject());
            }
        }
        String json = array.toString();
        PreferenceUtil.putString(getCacheKey(), json);
    }

    /**
     * Logged-in users get their id appended, for example user 12345 gives "ALL_MESSAGE_JSON12345";
     * when logged out the key is plain "ALL_MESSAGE_JSON".
     */
    private String getCacheKey() {
        String keySuffix = "";
        if (UserSession.isLoggedIn()) {
            long userId = UserSession.getUserId();
            keySuffix = userId + keySuffix;
        }
        return "ALL_MESSAGE_JSON" + keySuffix;
    }

    /**
     * Seconds and milliseconds are not reset. At 14:35:20 today this returns 00:00:20 on the date
     * 90 days earlier.
     */
    private long getCutoffTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.DAY_OF_MONTH, -90);
        return c.getTimeInMillis();
    }

    /**
     * Linear scan over acceptedTypes: true on the first matching type, false if none match.
     */
    private boolean isAcceptedMessage(MessageContentModel source) {

        boolean accepted = false;
        int type = source.getType();
        for (int t : acceptedTypes) {
            if (type == t) {
                accepted = true;
                break;
            }
        }
        return accepted;
    }

    /**
     * Clears memory only; the saved JSON and lastMsgTime stay as they were.
     */
    public void clearMessages() {
        messages.clear();
    }

    private static class SingletonHolder {
        private static final MessageCache INSTANCE;

        static {
            INSTANCE = new MessageCache();
        }
    }

    public interface LoadCallback {
        void onNetworkError();

        void onLoaded(List<MessageContentModel> list, boolean isFromCache, long endTime);

        void onFail(boolean isFromCache, Integer errorCode, String errorMessage);
    }

    /**
     * Handler, 将会处理登陆状态(如果有登录，缓存ID会添加后缀)、过滤消息类型(只保留可接受的消息)、存入缓存(3个月期限这会再清理缓存)，
     * 之后再调用回调函数
     */
    static class MessageListHandler extends BaseProtocol.ListHandler<MessageContentModel> {
        /**
         * Must be set before onList gets a non-empty list, since that path reads and writes its
         * fields.
         */
        MessageCache cache;
        MessageCache.LoadCallback loadCallback;

        @Override
        public void onNetworkError() {
            if (loadCallback != null) {
                loadCallback.onNetworkError();
            }
        }

        @Override
        public void onFail(Integer errorCode, String error) {
            if (loadCallback != null) {
                loadCallback.onFail(isFromCache(), errorCode, error);
            }
        }

        @Override
        public void onList(List<MessageContentModel> data) {
            if (data != null && data.size() > 0) {
                List<MessageContentModel> processedData = new ArrayList<>();
                for (MessageContentModel msg : data) {
                    if (cache.isAcceptedMessage(msg)) {
                        processedData.add(msg);
                    }
                }
                if (processedData.size() > 0) {
                    // The first element of the filtered batch sets the next end time, one second
                    // past its timestamp.
                    MessageContentModel model = processedData.get(0);
                    cache.lastMsgTime = model.getTime() + 1000L;
                    PreferenceUtil.putLong("LAST_MSG_END_TIME", cache.lastMsgTime);
                    // The batch goes ahead of older messages in its own order; messages already in
                    // the list are not removed, so a message delivered twice appears twice.
                    cache.messages.addAll(0, processedData);
                    cache.saveToCache(cache.messages);
                }
            }
            if (loadCallback != null) {
                // Called for empty or fully filtered results too, and always with the whole shared
                // list, not just the new batch.
                loadCallback.onLoaded(cache.messages, isFromCache(), getLastUpdateTime());
            }
        }
    }
}
