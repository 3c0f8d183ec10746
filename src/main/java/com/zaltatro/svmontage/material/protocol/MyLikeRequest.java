/*
 * Posts one paged query whose only inputs are a page number and the id argument, sent under the
 * key pid.
 */
package com.zaltatro.svmontage.material.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class MyLikeRequest extends BaseProtocol {
	public MyLikeRequest(Context context) {
		super(context);
	}

	public void request(int page, long kugouId, ProtocolCallback callback){
		setNeedBaseUrl(false);
		JSONObject json = new JSONObject();
		try {
			json.putOpt("pid", kugouId);
			json.putOpt("page", page);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://api.example/shortvideo/chuanchuan/material/my/like";
		// Uses POST, where the catalog, search and check requests use GET; the id is not read from
		// UserSession, so the caller decides whose entries are fetched.
		requestPost(url, json, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.MATERIAL_MY_LIKE;
	}
}
