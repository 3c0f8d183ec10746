/*
 * Requests the topic item list from the relative path /topic/items, optionally filtered by an
 * audio id.
 */
package com.zaltatro.fanxing.shortvideo.topic.api;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

/**
 * MODULE 获取话题数据
 * 
 */
public class TopicItemsRequest extends BaseProtocol {

	public TopicItemsRequest(Context context) {
		super(context);
	}

	public void getTopicItems(boolean refresh,int audioId, BaseProtocol.ProtocolCallback callback) {
		JSONObject jsonObject = null;
		// When audioId is zero or below, no parameter object is built and null is passed as the
		// parameters.
		if(audioId > 0) {
			jsonObject = new JSONObject();
			try {
				jsonObject.putOpt("audioId", audioId);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The first argument is the inverse of refresh, so refresh=true passes false.
		super.requestGet(!refresh, "/topic/items", jsonObject, callback);
	}
	
	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.TOPIC_ITEMS;
	}

}
