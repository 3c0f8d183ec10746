package com.zaltatro.fanxing.modul.me.support;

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
    long lastMsgTime = 0;
    List<MessageContentModel> messages = new ArrayList<>();

    // Accessors used by the response handler in MessageCache$1
    static void access$4300(MessageCache cache, List<MessageContentModel> list) {
        cache.saveToCache(list);
    }

    static boolean access$4400(MessageCache cache, MessageContentModel msg) {
        return cache.isAcceptedMessage(msg);
    }

    private MessageCache() {

    }

    public static MessageCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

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
        PreferenceUtil.putString2(getCacheKey(), json);
    }

    private String getCacheKey() {
        String keySuffix = "";
        if (UserSession.isLoggedIn()) {
            long userId = UserSession.getUserId();
            keySuffix = userId + keySuffix;
        }
        return "ALL_MESSAGE_JSON" + keySuffix;
    }

    private long getCutoffTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.DAY_OF_MONTH, -90);
        return c.getTimeInMillis();
    }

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
}
