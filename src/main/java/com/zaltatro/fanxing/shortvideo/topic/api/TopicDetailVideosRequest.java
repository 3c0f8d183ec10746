/*
 * Loads one page of a topic's videos by id with a GET request, passing the page number on
 * unchanged.
 */
package com.zaltatro.fanxing.shortvideo.topic.api;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

/**
 * MODULE 话题详情作品数据
 *
 */
public class TopicDetailVideosRequest extends BaseProtocol {

    public TopicDetailVideosRequest(Context context) {
        super(context);
    }

    public void getTopicVideos(String topicId, int page, BaseProtocol.ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("id", topicId);
            // putOpt always keeps an int, so page is always sent. Only a null topicId would be
            // left out of the parameters.
            jsonObject.putOpt("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://api.example/mfx-shortvideo/topic/detail/videos";
        super.requestGet(url, jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.TOPIC_DETAIL_VIDEOS;
    }

}
