/*
 * Asks whether the users in a kugou id string are stars by posting that string to an absolute
 * isStar URL through BaseProtocol, under the IS_STAR config key.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

/**
 * 查询用户的isStar状态
 *
 */
public class StarStatusRequest extends BaseProtocol {

	/**
	 * 初始化
	 * */
	public StarStatusRequest(Context appContext) {
		super(appContext);
	}

	public void isStar(String kugouIdListStr, BaseProtocol.ProtocolCallback callback) {
		JSONObject jobj = new JSONObject();
		try {
			// org.json putOpt skips a null value, so a null id string sends an empty JSON object.
			jobj.putOpt("kugouIdStr", kugouIdListStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must precede requestPost: the URL below is absolute, so the base URL is switched off for
		// this instance first.
		this.setNeedBaseUrl(false);
		super.requestPost("https://acshow.example/shortvideo/listen-focus/star/isStar", jobj, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.IS_STAR;
	}
}
