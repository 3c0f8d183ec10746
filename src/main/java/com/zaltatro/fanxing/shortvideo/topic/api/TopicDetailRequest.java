/*
 * Fetches one topic's detail by id with a GET request, adding the signed-in user's kugouId when a
 * session exists.
 */
package com.zaltatro.fanxing.shortvideo.topic.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

/**
 * MODULE 话题详情数据
 *
 */
public class TopicDetailRequest extends BaseProtocol {

    public TopicDetailRequest(Context context) {
        super(context);
    }

    public void getTopicDetail(String topicId, BaseProtocol.ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("id", topicId);
            // Guests send only the id. For signed-in users the kugouId is converted to a String
            // before it is added.
            if (UserSession.isLoggedIn()) {
                jsonObject.putOpt("kugouId", UserSession.getKugouId() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://api.example/mfx-shortvideo/topic/detail";
        setNeedBaseUrl(false);
        super.requestGet(url, jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Unlike the create-check, save and user-topics requests, this one returns a named config
        // key, TOPIC_DETAIL.
        return ConfigKeys.TOPIC_DETAIL;
    }

}
