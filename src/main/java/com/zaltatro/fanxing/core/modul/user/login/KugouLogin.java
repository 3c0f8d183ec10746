/*
 * Logs in with a kugouId, a JSON payload and an app id by first trading them for a token through
 * ThirdTokenRequest, then running the shared base flow. A new user triggers a register statistic
 * with source "1".
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.account.ThirdTokenRequest;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;

public class KugouLogin extends BaseLoginMethod {
	private long kugouId;
	private String kugouJson;
	private String kugouAppId;
	
	public KugouLogin(Context context, long kugouId, String kugouJson, String kugouAppId){
		super(context);
		this.kugouId = kugouId;
		this.kugouJson = kugouJson;
		this.kugouAppId = kugouAppId;
	}
	
	@Override
    protected int getType() {
	    return 0;
    }
	
	@Override
	public void login() {
		new ThirdTokenRequest(getContext()).requestThirdToken(kugouId,
				kugouJson, kugouAppId, new ThirdTokenRequest.ThirdTokenCallback() {
					@Override
					public void onSuccess(String kugouToken, long kugouId) {
						// The reply counts as a failure when the id is zero or below, the token is
						// null, or the token equals the error text itself. Each of these reports
						// code 6001 with type "E2" and returns before any user info is fetched.
						if (kugouId <= 0 || null == kugouToken || TextUtils.equals(kugouToken, "获取第三方token错误")) {
							int errorCode = 6001;
							String errorMessage = "获取第三方token错误";
							String errorType = "E2";
							
							onLoginFailed(errorCode, errorMessage, errorType);
							onLoginFail(errorCode, errorMessage, null);
							return;
						}
						
						// Uses the id from the reply, which shadows the kugouId field.
						saveTokenAndFetchUser(kugouId, kugouToken);
					}
					
					@Override
					public void onError(String errorMsg, int errorCode, String errorType) {
						onLoginFailed(errorCode, errorMsg, errorType);
						onLoginFail(errorCode, errorMsg, null);
					}
				});
	}
	
	@Override
    protected void onLoginSuccess(UserLoginInfo state) {
		super.onLoginSuccess(state);
		
		// state is null-checked here, unlike in the base method.
		if (state != null && state.newUser) {
			StatisticsReporter.reportEvent("dk_login_register_kugou", "1");
		}
	}
	
	@Override
    protected void onLoginFail(int errorCode, String errorMessage, String data) {
		super.onLoginFail(errorCode, errorMessage, data);
	}
}
