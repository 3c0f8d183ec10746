/*
 * Logs in with an account name, the md5Pwd password value, an optional captcha code and key, and
 * an optional mobile number and mobile code, all sent through LoginApi.loginByPassword. A returned
 * token goes into the shared base flow, which fetches the user id and then calls onLoginSuccess;
 * here that override also clears the risk-control flag and reports a statistic. On failure it logs
 * out for two specific error codes and opens device verification when code 30768 comes with data.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.verify.RiskControlVerifier;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.LoginApi;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;

/**
 * 账号密码登录
 */
public class AccountLogin extends BaseLoginMethod {
	private String account;
	private String md5Pwd;
	private String verifyCode;
	private String verifyKey;
	private String mobile;
	private String mobileCode;
	
	/**
	 * This form passes null for mobile and mobileCode, so the request carries no mobile data.
	 */
	public AccountLogin(final Context context, final String account, final String md5Pwd,
			final String verifyCode, final String verifyKey) {
		this(context, account, md5Pwd, verifyCode, verifyKey, null, null);
	}
	
	public AccountLogin(final Context context, final String account, final String md5Pwd,
			final String verifyCode, final String verifyKey, final String mobile, final String mobileCode) {
		super(context);
		this.account = account;
		this.md5Pwd = md5Pwd;
		this.verifyCode = verifyCode;
		this.verifyKey = verifyKey;
		this.mobile = mobile;
		this.mobileCode = mobileCode;
	}
	
	@Override
    protected int getType() {
	    return 0;
    }
	
	/**
	 * Both failure paths end in onLoginFailureWithData; the plain onLoginFailure passes an empty
	 * data string, which the device-verification check in onLoginFail treats as absent.
	 */
	private LoginApi.LoginCallback loginListener = new LoginApi.ExtendedLoginCallback() {
		@Override
		public void onLoginSuccess(int kugouId, String token, String nickname) {
			saveTokenAndFetchUser(kugouId, token);
		}
		
		@Override
		public void onLoginFailure(Integer errorCode, String errorMsg, String errorType) {
			onLoginFailureWithData(errorCode, errorMsg, errorType, "");
		}
		
		@Override
		public void onLoginFailureWithData(Integer errorCode, String errorMsg,
				String errorType, String data) {
			// A null error code becomes -1 before it reaches the int-typed hooks, so unboxing
			// never throws; onLoginFailed runs first, then onLoginFail, which notifies the
			// callback.
			onLoginFailed(errorCode == null ? -1 : errorCode, errorMsg, errorType);
			onLoginFail(errorCode == null ? -1 : errorCode, errorMsg, data);
		}
	};

	@Override
    public void login() {
		LoginApi loginApi = new LoginApi(getContext());
		loginApi.loginByPassword(account, md5Pwd, verifyCode, verifyKey, mobile, mobileCode, loginListener);
    }
	
	@Override
    protected void onLoginSuccess(UserLoginInfo state) {
		super.onLoginSuccess(state);
		//取消风控状态
		if (RiskControlVerifier.verified) {
			RiskControlVerifier.verified = false;
			StatisticsReporter.report("dk_login_success", "2", StatisticsParams.getParams() + ",1");
		} else {
			StatisticsReporter.report("dk_login_success", "2", StatisticsParams.getParams() + ",2");
		}
	}
	
	@Override
    protected void onLoginFail(int errorCode, String errorMessage, String data) {
		super.onLoginFail(errorCode, errorMessage, data);
		
		// Codes 34182 and 30701 cause a logout, but only while UserHelper still holds user data.
		boolean needLogout = (errorCode == 34182) || (errorCode == 30701);
		
		Context context = getContext();
		if (needLogout && (UserHelper.getUserData(context) != null)) {
			Logger.warn("UserHelper", "密码错误，做注销处理");
			UserHelper.logout(context);
		}
		
		// 调起设备验证
		if (errorCode == 30768 && !TextUtils.isEmpty(data)) {
			PageRouter.openDeviceVerify(context, data, account, md5Pwd);
		}
	}
}
