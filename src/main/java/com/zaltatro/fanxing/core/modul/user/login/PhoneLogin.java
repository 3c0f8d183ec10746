/*
 * Logs in with a mobile number and SMS code through LoginApi.loginByVerifyCode, also sending a
 * new-device flag and a kugouId. On success the base flow runs, new users trigger a phone-register
 * event, and the risk-control state is reported with login kind "1" and then cleared.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.fanxing.common.verify.RiskControlVerifier;
import com.zaltatro.fanxing.core.protocol.account.LoginApi;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;

/**
 * 手机账号登录
 */
public class PhoneLogin extends BaseLoginMethod {
	private String mobile;
	private String code;
	private boolean newDeviceVerify;
	private long kugouId;
	
	public PhoneLogin(Context context, String mobile, String code, boolean newDeviceVerify, long kugouId) {
		super(context);
		this.mobile = mobile;
		this.code = code;
		this.newDeviceVerify = newDeviceVerify;
		this.kugouId = kugouId;
	}
	
	@Override
    protected int getType() {
	    return 0;
    }

	@Override
	public void login() {
		LoginApi loginApi = new LoginApi(getContext());
		loginApi.loginByVerifyCode(mobile, code, newDeviceVerify, kugouId,listener);
	}
	
	/**
	 * Both failure paths map a null code to -1; the plain one passes null data, and the data
	 * variant forwards what the server sent.
	 */
	private LoginApi.ExtendedLoginCallback listener = new LoginApi.ExtendedLoginCallback() {
		@Override
		public void onLoginSuccess(final int kugouId, String token, String nickname) {
			// The int id widens to long for the shared flow.
			saveTokenAndFetchUser(kugouId, token);
		}
		
		@Override
		public void onLoginFailure(Integer errorCode, String errorMsg, String errorType) {
			onLoginFailed((errorCode==null? -1:errorCode), errorMsg, errorType);
			onLoginFail((errorCode==null? -1:errorCode), errorMsg, null);
		}
		
		@Override
		public void onLoginFailureWithData(Integer errorCode, String errorMsg, String errorType, String data) {
			onLoginFailed((errorCode==null? -1:errorCode), errorMsg, errorType);
			onLoginFail((errorCode==null? -1:errorCode), errorMsg, data);
		}
	};
	
	@Override
    protected void onLoginSuccess(UserLoginInfo state) {
		super.onLoginSuccess(state);
		
		if (state != null && state.newUser) {
			StatisticsReporter.onEvent("dk_login_register_phone");
		}
		
		//风控处理
		if (RiskControlVerifier.verified) {
			RiskControlVerifier.verified = false;
			StatisticsReporter.report("dk_login_success", "1", StatisticsParams.getParams() + ",1");
		} else {
			StatisticsReporter.report("dk_login_success", "1", StatisticsParams.getParams() + ",2");
		}
	}
	
	@Override
    protected void onLoginFail(int errorCode, String errorMessage, String data) {
		super.onLoginFail(errorCode, errorMessage, data);
	}
}
