/*
 * Posts a new user signature to an absolute URL through BaseProtocol.request, under the
 * UPDATE_USER_SIGN config key.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用户签名
 *
 */
public class UserSignUpdateRequest extends BaseProtocol {

	/**
	 * 初始化
	 * */
	public UserSignUpdateRequest(Context appContext) {
		super(appContext);
	}

	public void updateSign(String userSign,
			BaseProtocol.ProtocolCallback callback) {
		JSONObject jobj = new JSONObject();
		try {
			// org.json putOpt drops a null value, so a null signature sends an empty JSON object.
			jobj.putOpt("userSign", userSign);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Must be set before request because the URL below is absolute; this uses request, not
		// requestPost like the other classes here.
		this.setNeedBaseUrl(false);
		super.request(
				"https://acshow.example/mfx-shortvideo//user/sign/update",
				jobj, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.UPDATE_USER_SIGN;
	}
}
