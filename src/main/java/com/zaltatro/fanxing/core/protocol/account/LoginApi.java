/*
 * Logs a user in by password, by open-platform credentials, by SMS code or by token. Each public
 * method builds a parameter map from ParamCipher's client values plus an encrypted p2 or p3 blob.
 * It then serialises the map to JSON, derives a signed URL from that body and posts it on
 * sCacheExecutor. LoginResponseHandler stores profile fields in UserSession, checks the token and
 * userid, and posts success or failure to the callback through sUiHandler.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.player.kugouplayer.ParamCipher;
import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.AbstractProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.ConfigManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONObject;

public class LoginApi extends SignedProtocol {

	/**
	 * Called on sUiHandler's thread. The failure message is never empty, because the handler
	 * replaces an empty message with its default text.
	 */
	public interface LoginCallback {
		void onLoginSuccess(int accountId, String token, String username);

		void onLoginFailure(Integer errorCode, String errorMsg, String errorTag);
	}

	/**
	 * Implementing this variant also delivers the raw error data string. A plain LoginCallback
	 * gets onLoginFailure instead, and that data is dropped.
	 */
	public interface ExtendedLoginCallback extends LoginCallback {
		void onLoginFailureWithData(Integer errorCode, String errorMsg, String errorTag, String errorData);
	}

	private Context appContext;

	public LoginApi(Context context) {
		super(context);
		appContext = context.getApplicationContext();
	}

	/**
	 * 密码登录
	 */
	public void loginByPassword(final String userName, final String md5_password, final String verifyCode,
			final String verifyKey, final String mobile, final String mobileCode, LoginCallback callback) {

		// A configured URL overrides the built-in v8 endpoint. A missing or empty config value
		// falls back to it.
		String url = ConfigManager.getInstance().getString(ConfigKeys.LOGIN_BY_PWD_URL);
		if (TextUtils.isEmpty(url)) {
			url = "https://login.user.example/v8/login_by_pwd";
		}
		Map<String, Object> paramsMap = buildPasswordParams(userName, md5_password, verifyCode, verifyKey, mobile, mobileCode);
		String body = toJsonString(paramsMap);
		// buildSignedUrl works from this exact body text, so paramsMap must stay unchanged until
		// the entity below is serialised from it again.
		url = buildSignedUrl(url, body);
		
		HttpEntity httpEntity = null;
		// If the charset is rejected, the exception is printed and a null entity is still passed
		// to sendRequest.
		try {
			httpEntity = new StringEntity(toJsonString(paramsMap), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		sendRequest(url, httpEntity, new LoginResponseHandler(callback));
	}
	
	/**
	 * Only the client params, the username and the optional verify pair are sent in plain form.
	 * The password, and the mobile and code when a mobile is given, travel only inside the
	 * encrypted p2, with the same client time in ms. Any exception is swallowed and the map comes
	 * back filled up to that point. For example, a failure in encryptP2 returns a map without
	 * "p2".
	 */
	private Map<String, Object> buildPasswordParams(final String userName, final String md5_password, final String verifyCode,
			final String verifyKey, final String mobile, final String mobileCode)
	{
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		try {
			String t1 = ParamCipher.createT1(null);
			String t2 = ParamCipher.createT2(null);
			String clientTimeMsStr = ParamCipher.getClientTimeMs(null);
		    // addClientParams returns the map to use, so its result replaces paramsMap.
		    paramsMap = addClientParams(paramsMap, t1, t2, clientTimeMsStr);
			paramsMap.put("username", escapeUnicode(userName));
			// verifykey is sent only together with a non-empty verifyCode. A verifyKey given alone
			// is ignored.
			if (!TextUtils.isEmpty(verifyCode)){
				paramsMap.put("verifycode", verifyCode);
				paramsMap.put("verifykey", verifyKey);
			}
			Map<String, Object> hash = new HashMap<String, Object>();
			hash = addClientTime(hash, clientTimeMsStr);
			hash.put("pwd", md5_password);
			// code is added whenever mobile is non-empty, even if mobileCode itself is null or
			// empty.
			if (!TextUtils.isEmpty(mobile)) {
				hash.put("mobile", mobile);
				hash.put("code", mobileCode);
			}
			String p2 = ParamCipher.encryptP2(hash);
			paramsMap.put("p2", p2);
		} catch (Exception e) {
		}
		
		return paramsMap;
	}

	/**
	 * 开放平台登录
	 */
	public void loginByOpenPlatform(final int partnerid, final String openid, final String access_token,final String m_account,
			LoginCallback callback) {

		// A fixed endpoint, with no config override, unlike the password login.
		String url = "https://login.user.example/v5/login_by_openplat";
		Map<String, Object> paramsMap = buildOpenPlatformParams(partnerid, openid, access_token, m_account);
		String body = toJsonString(paramsMap);
		url = buildSignedUrl(url, body);

		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(toJsonString(paramsMap), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}

		sendRequest(url, httpEntity, new LoginResponseHandler(callback));
	}
	
	/**
	 * openid and partnerid are encrypted into p2 with userid 0. access_token and m_account are
	 * added after p2, so if encryption throws, they are missing as well.
	 */
	private Map<String, Object> buildOpenPlatformParams(final int partnerid, final String openid, final String access_token,final String m_account)
	{
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		try {
			String t1 = ParamCipher.createT1(null);
			String t2 = ParamCipher.createT2(null);
			String clientTimeMsStr = ParamCipher.getClientTimeMs(null);
			paramsMap = addClientParams(paramsMap, t1, t2, clientTimeMsStr);
			Map<String, Object> hash = new HashMap<String, Object>();
			hash = addClientTime(hash, clientTimeMsStr);
			hash.put("openid", openid);
			hash.put("partnerid", partnerid);
			hash.put("userid", 0);
			String p2 = ParamCipher.encryptP2(hash);
			paramsMap.put("p2", p2);
			paramsMap.put("access_token", access_token);
			paramsMap.put("m_account", m_account);
		} catch (Exception e) {
		}
		return paramsMap;
	}

	/**
	 * 手机验证码登录
	 */
	public void loginByVerifyCode(final String mobile, final String code, final boolean newDeviceVerify, long kugouId, LoginCallback callback) {

		String url = "https://login.user.example/v6/login_by_verifycode";
		Map<String, Object> paramsMap = buildVerifyCodeParams(mobile, code, newDeviceVerify, kugouId);
		String body = toJsonString(paramsMap);
		url = buildSignedUrl(url, body);
		
		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(toJsonString(paramsMap), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		sendRequest(url, httpEntity, new LoginResponseHandler(callback));
	}

	/**
	 * newDeviceVerify becomes auto 1 or 0, and support_multi is always 1. mobile is sent both in
	 * plain form and inside p2, next to the code and kugouId.
	 */
	private Map<String, Object> buildVerifyCodeParams(final String mobile, final String code,final boolean newDeviceVerify,long kugouId)
	{
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		try {
			String t1 = ParamCipher.createT1(null);
			String t2 = ParamCipher.createT2(null);
			String clientTimeMsStr = ParamCipher.getClientTimeMs(null);
			paramsMap = addClientParams(paramsMap, t1, t2, clientTimeMsStr);
			paramsMap.put("mobile", mobile);
			paramsMap.put("support_multi", 1);
			if(newDeviceVerify){
				paramsMap.put("auto", 1);
			} else{
				paramsMap.put("auto", 0);
			}
			Map<String, Object> hash = new HashMap<String, Object>();
			hash = addClientTime(hash, clientTimeMsStr);
			hash.put("code", code);
			hash.put("mobile", mobile);
			hash.put("userid", kugouId);
			String p2 = ParamCipher.encryptP2(hash);
			paramsMap.put("p2", p2);
		} catch (Exception e) {
		}
		
		return paramsMap;
	}

	/**
	 * token登录
	 */
	public void loginByToken(final long kgUid, final String token, LoginCallback callback) {

		String url = "https://login.user.example/v4/login_by_token";
		Map<String, Object> paramsMap = buildTokenParams(kgUid, token);
		String body = toJsonString(paramsMap);
		url = buildSignedUrl(url, body);
		

		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(toJsonString(paramsMap), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		sendRequest(url, httpEntity, new LoginResponseHandler(callback));
	}
	
	/**
	 * Token login puts its encrypted part under "p3", built by encryptP3, instead of p2. The
	 * userid stays in plain form.
	 */
	private Map<String, Object> buildTokenParams(final long kgUid, final String token)
	{
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		try {
			String t1 = ParamCipher.createT1(null);
			String t2 = ParamCipher.createT2(null);
			String clientTimeMsStr = ParamCipher.getClientTimeMs(null);
			paramsMap = addClientParams(paramsMap, t1, t2, clientTimeMsStr);
			paramsMap.put("userid", kgUid);
			Map<String, Object> hash = new HashMap<String, Object>();
			hash = addClientTime(hash, clientTimeMsStr);
			hash.put("token", token);
			String p3 = ParamCipher.encryptP3(hash);
			paramsMap.put("p3", p3);
		} catch (Exception e) {
		}
		
		return paramsMap;
	}
	
	

	/**
	 * Queues the POST on sCacheExecutor with a null context and returns at once. The handler
	 * receives the response.
	 */
	private void sendRequest(final String url, final HttpEntity entity, final LoginResponseHandler callback) {
		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpRequests.postWithContentType(null, url, entity,
						"application/json",
						callback);
			}
		});
	}

	/**
	 * Every callback call is posted to sUiHandler. With a null callback every outcome is silent,
	 * but UserSession is still updated on data.
	 */
	class LoginResponseHandler extends SignedResponseHandler {

		private LoginCallback callback;

		LoginResponseHandler(LoginCallback callback) {
			super();
			this.callback = callback;
		}

		@Override
		protected void onData(final JSONObject data) {
			// optInt and optString give 0 and "" for missing keys, and the validity check below
			// treats those as failure.
			final int kugouId = data.optInt("userid");
			final String token = data.optString("token");
			final String username = data.optString("username");
			final int vipLevel = data.optInt("vip_type");
			final String kugouNickname = data.optString("nickname");
			final int sex = data.optInt("sex");
			
			// Profile fields are written before validation, so UserSession is updated even when
			// the login is then reported as failed.
			UserSession.setNickname(kugouNickname);
			UserSession.setGender(sex);
			UserSession.setVipLevel(vipLevel);

			// For example, a response with userid 0 or no token goes to onError with a null code
			// and the default failure message.
			if (TextUtils.isEmpty(token) || kugouId <= 0) {
				onError(null, "登录失败");
				return;
			}

			if (callback != null) {
				AbstractProtocol.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoginSuccess(kugouId, token, username);
					}
				});
			}
		}

		@Override
		protected void onError(final Integer errorCode, final String errorMsg) {
			if (callback != null) {
				// A null or empty server message is replaced by the default login-failure text.
				final String finalErrorMsg = TextUtils.isEmpty(errorMsg) ? "登录失败" : errorMsg;
				AbstractProtocol.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoginFailure(errorCode, finalErrorMsg, getErrorTag());
					}
				});
			}
		}

		@Override
		protected void onErrorWithData(final Integer errorCode, final String errorMsg, final String data) {
			if (callback != null) {
				final String finalErrorMsg = TextUtils.isEmpty(errorMsg) ? "登录失败" : errorMsg;
				AbstractProtocol.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback instanceof ExtendedLoginCallback) {
							((ExtendedLoginCallback) callback).onLoginFailureWithData(errorCode, finalErrorMsg, getErrorTag(), data);
						} else {
							callback.onLoginFailure(errorCode, finalErrorMsg, getErrorTag());
						}
					}
				});
			}
		}
	}
}
