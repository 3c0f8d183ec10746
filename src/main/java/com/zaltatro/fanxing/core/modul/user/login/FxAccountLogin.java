/*
 * Registers a new account, either by mobile number with an SMS code or by username with a gender,
 * through RegisterApi. The returned user id and token then go through the shared base flow. On
 * success it also notifies UserHelper of the partner user, records the registration through
 * Constant, and reports a phone-register event for new users.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.fanxing.common.helper.Constant;
import com.zaltatro.fanxing.core.modul.user.entity.GenderCode;
import com.zaltatro.fanxing.core.modul.user.entity.KugouUserInfo;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.RegisterApi;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;

/**
 * 注册方法
 */
public class FxAccountLogin extends BaseLoginMethod {
	/**
	 * Picks the API: true registers by mobile with mobileCode, false registers by username with
	 * sex.
	 */
	private boolean useMobile;
	private String accountOrMobile;
	private String md5Pwd;
	private String nickName;
	private GenderCode sex;
	private String mobileCode;
	
	public FxAccountLogin (Context context, boolean useMobile, String account, String md5Pwd, String nickname, GenderCode gender, String mobileCode){
		super(context);
		this.useMobile = useMobile;
		this.accountOrMobile = account;
		this.md5Pwd = md5Pwd;
		this.nickName = nickname;
		this.sex = gender;
		this.mobileCode = mobileCode;
	}
	
	@Override
    protected int getType() {
	    return 0;
    }
	
	@Override
	public void login() {
		final RegisterApi registerApi = new RegisterApi(getContext());
		if (useMobile) {
			registerApi.registerByMobile(accountOrMobile, mobileCode, md5Pwd, nickName, -1, listener);
		} else {
			// The username path reads sex.maleFlag, so sex must be non-null when useMobile is
			// false; nickName and mobileCode are not sent on this path.
			registerApi.registerByUsername(accountOrMobile, md5Pwd, null, sex.maleFlag, listener);
		}
	}
	
	private RegisterApi.RegisterCallback listener = new RegisterApi.RegisterCallback() {
		@Override
		public void onSuccess(KugouUserInfo uInfo) {
			// Hands the returned id and token to the shared user-id fetch.
			long kugouid = uInfo.getUserid();
			String token = uInfo.getToken();
			saveTokenAndFetchUser(kugouid, token);
		}
		
		@Override
		public void onError(String errorMsg, int errorCode, String errorType) {
			// The error code here is already an int, so there is no -1 fallback, and data is
			// always null.
			onLoginFailed(errorCode, errorMsg, errorType);
			onLoginFail(errorCode, errorMsg, null);
		}
	};
	
	@Override
    protected void onLoginSuccess(UserLoginInfo state) {
		super.onLoginSuccess(state);
		UserHelper.notifyPartnerUser(getContext(), getType(), state.userId);
		Constant.INSTANCE.userRegister(state.userId);
		
		// The event named for phone registration fires for new users on both the mobile and the
		// username path.
		if (state.newUser) {
			StatisticsReporter.onEvent("dk_login_register_phone");
		}
	}
	
	@Override
    protected void onLoginFail(int errorCode, String errorMessage, String data) {
		super.onLoginFail(errorCode, errorMessage, data);
	}
}
