/*
 * Turns the JSON login record handed over by the other app into an account entity for display.
 * parse reads the user id, login name, avatar URL and nickname. Only when the id is positive does
 * it build the entity. In that case it also saves the app id and user id to preferences, where the
 * login intent handler later reads them back.
 */
package com.zaltatro.shortvideoapp.coremodule.login.kgquicklogin;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class KgAccountLoginEntity implements AreaInfo {
	private String kgLoginAccount;//帐号
	private String kgLoginHeadUrl;//头像
	private String kgLoginNickName;//昵称

	public String getKgLoginAccount() {
		// Getters never return null; an unset field reads as an empty string.
		return kgLoginAccount == null ? "" : kgLoginAccount;
	}
	public String getKgLoginHeadUrl() {
		return kgLoginHeadUrl == null ? "" : kgLoginHeadUrl;
	}
	public String getKgLoginNickName() {
		return kgLoginNickName == null ? "" : kgLoginNickName;
	}

	public void setKgLoginAccount(String kgLoginAccount) {
		this.kgLoginAccount = kgLoginAccount;
	}

	public void setKgLoginHeadUrl(String kgLoginHeedUrl) {
		this.kgLoginHeadUrl = kgLoginHeedUrl;
	}

	public void setKgLoginNickName(String kgLoginNickName) {
		this.kgLoginNickName = kgLoginNickName;
	}

	/**
	 * Returns null for malformed JSON or for an id of zero or less. A missing id defaults to 0, so
	 * {"kg_name":"a"} also yields null.
	 */
	public static KgAccountLoginEntity parse(String data) {
		KgAccountLoginEntity entity = null;
		try {
			JSONObject obj = new JSONObject(data);
			long kg_userId = obj.optLong("kg_userId",0l);
			String fx_img = obj.optString("fx_img");
			String fx_nickName = obj.optString("fx_nickname");
			String kg_img = obj.optString("kg_img");
			String kg_nickName = obj.optString("kg_nickname");
			String name = obj.optString("kg_name");
			String appId = obj.optString("appid");
			if (kg_userId > 0) {
				entity = new KgAccountLoginEntity();
				entity.setKgLoginAccount(name);
				entity.setKgLoginHeadUrl(kg_img);
				entity.setKgLoginNickName(kg_nickName);
				PreferenceUtil.put("kugou_login_appid",appId);
				PreferenceUtil.put("kugou_login_kugouid",kg_userId);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}
}
