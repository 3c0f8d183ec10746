/*
 * Loads recommendations from one of two endpoints, chosen once at construction by mode, and
 * reports the config key that belongs to that same mode, so the request and its key stay paired.
 * loadRecommend is loadRecommendByType with type 0.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class RecommendRequest extends BaseProtocol {
	// 1 selects the general recommend list, anything else the recommended audios
	private final int mode;

	public RecommendRequest(Context context,int mode) {
		super(context);
		this.mode = mode;
	}

	public void loadRecommend(int offset, int size, ProtocolCallback callback) {
		loadRecommendByType(offset, size, 0, callback);
	}

	public void loadRecommendByType(int offset, int size, int type, ProtocolCallback callback) {
		setNeedBaseUrl(false);
		if (mode == 1) {
			JSONObject paramsObj = new JSONObject();
			try {
				// On the general endpoint, a positive type sends only is_tab with no paging, so
				// offset and size are ignored. A type of 0 or less pages as usual, so offset 3
				// with size 10 sends offset 30.
				if (type > 0) {
					paramsObj.putOpt("is_tab", type);
				} else {
					paramsObj.putOpt("offset", offset * size);
					paramsObj.putOpt("size", size);
					paramsObj.putOpt("is_tab", type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.requestGet("http://shortvideo.example/mfx-shortvideo/kadian/recommend/general", paramsObj, callback);
		} else {
			JSONObject paramsObj = new JSONObject();
			try {
				paramsObj.putOpt("offset", offset * size);
				paramsObj.putOpt("size", size);
				// The audios endpoint always sends paging and adds type only when it is positive.
				if (type > 0) {
					paramsObj.putOpt("type", type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.requestGet("http://shortvideo.example/mfx-shortvideo/kadian/recommend/audios", paramsObj, callback);
		}
	}

	@Override
	protected FxConfigKey getConfigKey() {
		if (mode == 1) {
			return ConfigKeys.RECOMMEND_GENERAL;
		}
		return ConfigKeys.RECOMMEND_AUDIOS;
	}
}
