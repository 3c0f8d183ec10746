/*
 * Searches topics by keyword with a POST request, optionally narrowed to an audio id.
 */
package com.zaltatro.fanxing.shortvideo.topic.api;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

/**
 * MODULE 话题搜索
 *
 */
public class TopicSearchRequest extends BaseProtocol {

	public TopicSearchRequest(Context context) {
		super(context);
	}

    public void searchTopics(String kw, int audioId, BaseProtocol.ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("kw", kw);
            // audioId is sent only when it is positive. A null kw is dropped by putOpt, which can
            // leave the body empty.
            if (audioId > 0) {
                jsonObject.putOpt("audioId", audioId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null is passed where the other requests give a URL. The config key TOPIC_SEARCH is the
        // only endpoint-related value this class provides.
        super.requestPost(false,null, jsonObject, callback);
    }
	
	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.TOPIC_SEARCH;
	}

}
