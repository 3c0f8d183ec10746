/*
 * Posts one paged query with a page number and the pId argument, built the same way as
 * MyLikeRequest but under its own config key.
 */
package com.zaltatro.svmontage.material.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class MyOpusRequest extends BaseProtocol {
	public MyOpusRequest(Context context) {
		super(context);
	}

	public void request(int page, long pId, ProtocolCallback callback){
		setNeedBaseUrl(false);
		JSONObject json = new JSONObject();
		try {
			json.putOpt("pid", pId);
			json.putOpt("page", page);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://api.example/shortvideo/chuanchuan/material/my/opus";
		// Sent with requestPost; pId is used as given, with no lookup of the logged-in session.
		requestPost(url, json, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.MATERIAL_MY_OPUS;
	}
}
