/*
 * Registers an account either by mobile code or by username. Each entry point builds an entity
 * through createEntity from a plain map and a separate map holding the password and code. It posts
 * the entity on sCacheExecutor only when both the entity and the callback are non-null.
 * RegisterResponseHandler stores the nickname and gender in UserSession, checks the token and
 * userid, parses the whole response into KugouUserInfo with Gson, and reports through sUiHandler.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.modul.user.entity.KugouUserInfo;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.AbstractProtocol;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.HttpEntity;
import org.json.JSONObject;

public class RegisterApi extends SignedProtocol {

	public interface RegisterCallback {
		void onSuccess(KugouUserInfo uInfo);

		void onError(String errorMsg, int errorCode, String errorFrom);
	}

	private Context appContext;

	public RegisterApi(Context context) {
		super(context);
		appContext = context.getApplicationContext();
	}
	
	/**
	 * Nothing is sent, and the callback is never called, if the entity is null or the callback is
	 * null.
	 */
	public void registerByMobile(final String mobile, final 
			String mobileCode, final String md5Password, final String nickName, final int sex, RegisterCallback callback)
	{
		HttpEntity entity = buildMobileEntity(mobile, mobileCode, md5Password, nickName, sex);
		if (entity != null && callback != null){
			String url = "https://reg.user.example/v2/reg_by_mobile_code";
			sendRequest(url, entity, new RegisterResponseHandler(callback));
		}
	}
	
	

	public void registerByUsername(final String user, final String md5_password, final String nickName, final int sex, RegisterCallback callback) {
		HttpEntity entity = buildUsernameEntity(user, md5_password, nickName, sex);
		if (entity != null && callback != null) {
			String url = "https://reg.user.example/v1/reg_by_username";
			sendRequest(url, entity, new RegisterResponseHandler(callback));
		}
	}
	
	private void sendRequest(final String url, final HttpEntity entity, final RegisterResponseHandler callback) {
		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpRequests.postWithContentType(null,
						url,
						entity,
						"application/json",
						callback);
			}
		});
	}
	
	/**
	 * sex is always sent here and the nickname only when non-empty. The password goes only in the
	 * second map passed to createEntity.
	 */
	private HttpEntity buildUsernameEntity(final String user, final String md5_password, final String nickName, final int sex)
	{
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		
		paramsMap.put("username", escapeUnicode(user));
		paramsMap.put("sex", sex);
		if (nickName != null && !TextUtils.isEmpty(nickName)) {
			paramsMap.put("nickname", escapeUnicode(nickName));
		}

		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("pwd", md5_password);

		return createEntity(paramsMap, pMap);
	}
	
	private HttpEntity buildMobileEntity(final String mobile, final 
            String mobileCode, final String md5Password, final String nickName, final int sex)
	{
		Map<String, Object> paramsMap = new HashMap<String, Object>();

		paramsMap.put("mobile", mobile);
        // A sex of -1 leaves the field out of the request.
        if(sex!=-1){
        	paramsMap.put("sex", sex);
        }
		
		if (nickName != null && !TextUtils.isEmpty(nickName)) {
			paramsMap.put("nickname", escapeUnicode(nickName));
		}

		Map<String, Object> pMap = new HashMap<String, Object>();

		// The password is optional for mobile registration, while the code is always put, even
		// when null.
		if (md5Password != null && !TextUtils.isEmpty(md5Password)) {
			pMap.put("pwd", md5Password);
		}
		pMap.put("code", mobileCode);
		
		return createEntity(paramsMap, pMap);
	}

	static class RegisterResponseHandler extends SignedResponseHandler {

		private RegisterCallback callback;

		RegisterResponseHandler(RegisterCallback callback) {
			super();

			this.callback = callback;
		}

		@Override
		protected void onData(JSONObject data) {

			final String token = data.optString("token");
			
			final int kugouId = data.optInt("userid");
			final String kugouNickname = data.optString("nickname");
			final int sex = data.optInt("sex");

			UserSession.setNickname(kugouNickname);
			UserSession.setGender(sex);
			
			// A missing token or a userid ≤ 0 goes to onError(null, null), so the callback gets
			// the default registration-failure text and code 0.
			if (TextUtils.isEmpty(token) || kugouId <= 0) {
				onError(null, null);
				return;
				
			}

			try {
			    
				// The whole response object is deserialised. A Gson failure is printed and
				// reported through onError with the exception's message.
				final KugouUserInfo uInfo = new Gson().fromJson(data.toString(),
						KugouUserInfo.class);
				if (callback != null) {
					AbstractProtocol.sUiHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(uInfo);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				onError(null, e.getMessage());
			}

		}

		@Override
		protected void onError(final Integer errorCode, final String error_msg) {
			// Assigned only when a callback exists; with a null callback, every error is dropped.
			final String merrorMsg;
			if (callback != null) {
				if(TextUtils.isEmpty(error_msg)){
					merrorMsg = "注册失败";
				} else {
					merrorMsg = error_msg;
				}
				// local failures pass no error code
				final int code = errorCode != null ? errorCode.intValue() : 0;
				AbstractProtocol.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(merrorMsg, code, getErrorTag());
					}
				});
			}
		}

		@Override
		protected void onErrorWithData(Integer errorCode, String error_msg, String data) {
			super.onErrorWithData(errorCode, error_msg, data);
			onError(errorCode, error_msg);
		}
	}
}
