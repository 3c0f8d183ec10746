/*
 * Sends the GET that checks materials by their video ids; MaterialSelectPresenter calls it with
 * the non-local selections and reads canUse from the result.
 */
package com.zaltatro.svmontage.material.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import java.util.List;

import org.json.JSONObject;

public class MaterialCheckRequest extends BaseProtocol {
	public MaterialCheckRequest(Context context) {
		super(context);
	}

	public void request(List<String> ids, ProtocolCallback callback){
		setNeedBaseUrl(false);
		JSONObject json = new JSONObject();
		try {
			// Ids are sent as one comma-separated value
			StringBuilder sb = new StringBuilder();
			for (String id : ids) {
				sb.append(id).append(",");
			}
			// Removes the trailing comma, so ids 11 and 12 give "11,12"; an empty list throws into
			// the catch and leaves videoIds unset, a case MaterialSelectPresenter avoids by
			// returning early.
			sb.deleteCharAt(sb.length() - 1);
			json.putOpt("videoIds", sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://api.example/shortvideo/chuanchuan/material/check";
		requestGet(url, json, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.MATERIAL_CHECK;
	}
}
