/*
 * Sends one GET for a page of a material catalog, filtered by minimum duration, bpm and song id,
 * with the id from UserSession added when a user is logged in.
 */
package com.zaltatro.svmontage.material.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class CatalogDetailRequest extends BaseProtocol {
	public CatalogDetailRequest(Context context) {
		super(context);
	}

	public void request(int page, int catalogId, int minDuration, String albumAudioId, int bpm, ProtocolCallback callback){
		setNeedBaseUrl(false);
		JSONObject json = new JSONObject();
		try {
			if (UserSession.isLoggedIn()) {
				// Added only when UserSession reports a login, so anonymous requests carry no such
				// id.
				json.putOpt("kugouId", UserSession.getKugouId());
			}
			json.putOpt("catalogId", catalogId);
			json.putOpt("page", page);
			json.putOpt("minDuration", minDuration);
			json.putOpt("bpm", bpm);
			// putOpt skips null values, so a null albumAudioId leaves mixsongid out instead of
			// sending it.
			json.putOpt("mixsongid", albumAudioId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://api.example/shortvideo/chuanchuan/material/catalog/detail";
		requestGet(url, json, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.MATERIAL_CATALOG_DETAIL;
	}
}
