/*
 * Sends a password-change request for one account. changePassword builds the request entity on the
 * calling thread, then posts it as JSON from the shared sCacheExecutor.
 * ChangePasswordResponseHandler turns the response into a success or failure call on the caller's
 * callback, posted through sUiHandler.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.protocol.AbstractProtocol;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordApi extends SignedProtocol {

	/**
	 * Both methods run on the thread behind AbstractProtocol.sUiHandler, not on the network
	 * thread.
	 */
	public interface ChangePasswordCallback {
		void onSuccess();
		void onFailure(String error_msg);
	}
	
	/**
	 * The application context is kept rather than the one passed in, so the queued request does
	 * not hold on to a short-lived context such as an activity.
	 */
	Context appContext;
	
	public ChangePasswordApi(Context context)
	{
		super(context);
		appContext = context.getApplicationContext();
	}
	
	/**
	 * Returns at once, and the result arrives later through the callback. A null callback is
	 * allowed: the handler's null checks then drop both outcomes.
	 */
	public void changePassword(final long kugouId, final String md5_originPassword, final String md5_newPassword, final ChangePasswordCallback callback)
	{
		// The entity, including its client time and encrypted part, is built here before the task
		// is queued, so only the network call runs on the executor.
		final HttpEntity httpEntity = buildChangePasswordEntity(kugouId, md5_originPassword, md5_newPassword);
		String url = "https://update.user.example/v1/modify_pwd";

		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpRequests.postWithContentType(appContext,
						url,
						httpEntity, "application/json", new ChangePasswordResponseHandler(callback));
			}
		});
	}
	
	/**
	 * The new password is sent only inside an encrypted JSON blob under "new_p", next to the
	 * client time. The original password goes in the separate map given to createSignedEntity,
	 * together with the same clienttime value.
	 */
	private HttpEntity buildChangePasswordEntity(final long kugouId, final String password, final String newPassword)
	{
		long clienttime = getClientTime();

		JSONObject json = new JSONObject();
		try {
			json.put("clienttime", clienttime);
			json.put("new_pwd", newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("new_p", encryptText(json.toString()));
		paramsMap.put("userid", kugouId);

		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("pwd", password);

		
		return createSignedEntity(clienttime, paramsMap, pMap);
	}
	
	/**
	 * Holds nothing but the callback, and hands each outcome to sUiHandler.
	 */
	static class ChangePasswordResponseHandler extends SignedResponseHandler {

		private ChangePasswordCallback callback;
		
		ChangePasswordResponseHandler(ChangePasswordCallback callback) {
			super();
			
			this.callback = callback;
		}
		
		@Override
		protected void onData(JSONObject data) {

			// The response data is not inspected, so any call to onData counts as success.
			if (callback != null) {
				AbstractProtocol.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess();
					}
				});
			}
		}

		@Override
		protected void onError(final Integer errorCode, final String errorMsg) {
			// The error code is dropped: only the message reaches onFailure, passed on as
			// received, even if it is null or empty.
			if (callback != null) {
				AbstractProtocol.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(errorMsg);
					}
				});
			}
		}
	}
}
