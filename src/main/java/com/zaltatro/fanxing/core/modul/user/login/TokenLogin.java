/*
 * Logs in again with a stored kugouId and token through LoginApi.loginByToken, then runs the
 * shared base flow. A new user triggers a register statistic with source "2".
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.account.LoginApi;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;

public class TokenLogin extends BaseLoginMethod {
	private long kugouId;
	private String token;
	
	public TokenLogin(Context context, long kugouId, String token){
		super(context);
		this.kugouId = kugouId;
		this.token = token;
	}
	
	@Override
    protected int getType() {
	    return 0;
    }
	
	@Override
	public void login() {
		// The constructor's token is sent, and the token from the success reply is the one saved.
		new LoginApi(getContext()).loginByToken(kugouId, token, listener);
	}
	
	private LoginApi.LoginCallback listener = new LoginApi.LoginCallback(){
		@Override
		public void onLoginSuccess(final int kugouId, String token, String nickname) {
			// The int id from the reply widens to long and replaces the field value for the shared
			// flow.
			saveTokenAndFetchUser(kugouId, token);
		}

		@Override
		public void onLoginFailure(Integer errorCode, String errorMsg, String errorType) {
			// A null code becomes -1, and data is always null because this callback receives none.
			onLoginFailed((errorCode==null? -1:errorCode), errorMsg, errorType);
			onLoginFail((errorCode==null? -1:errorCode), errorMsg, null);
		}
	};
	
	@Override
    protected void onLoginSuccess(UserLoginInfo state) {
		super.onLoginSuccess(state);
		if (state != null && state.newUser) {
			StatisticsReporter.reportEvent("dk_login_register_kugou", "2");
		}
	}
	
	@Override
    protected void onLoginFail(int errorCode, String errorMessage, String data) {
		super.onLoginFail(errorCode, errorMessage, data);
	}
}
