/*
 * Sends one GET search for materials by keyword, narrowed by song id, song name, singer, bpm type
 * and minimum duration, one page at a time.
 */
package com.zaltatro.svmontage.material.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class SearchRequest extends BaseProtocol {
	public SearchRequest(Context context) {
		super(context);
	}

	public void request(int page, String key, String albumAudioId, String songName, String singer, int bpmType, int minDuration, ProtocolCallback callback) {
		setNeedBaseUrl(false);
		JSONObject json = new JSONObject();
		try {
			json.putOpt("page", page);
			// putOpt drops null values, so a null keyword, song id, song name or singer is left
			// out of the query, while the int fields are always sent.
			json.putOpt("kw", key);
			json.putOpt("mixsongid", albumAudioId);
			json.putOpt("songName", songName);
			json.putOpt("singer", singer);
			json.putOpt("bpm", bpmType);
			json.putOpt("minDuration", minDuration);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://api.example/shortvideo/chuanchuan/material/search";
		requestGet(url, json, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.MATERIAL_SEARCH;
	}
}
