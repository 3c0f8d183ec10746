/*
 * Logs in through an open-platform partner chosen by partnerId, using an openId and accessToken,
 * through LoginApi.loginByOpenPlatform. While WeChatHelper.initialized or QqShareHelper.sharing is
 * set, a success skips the token save, the user-id fetch and the shared success steps, and hands
 * the callback a UserLoginInfo with userId 0. Otherwise the full base flow runs, and new users get
 * their partner profile synced and a registration recorded. Per-partner statistics are reported
 * only outside that shortcut.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.fanxing.common.helper.Constant;
import com.zaltatro.fanxing.common.verify.RiskControlVerifier;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.LoginApi;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.thirdparty.helper.QqShareHelper;
import com.zaltatro.fanxing.thirdparty.helper.WeChatHelper;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;

/**
 * 第三方登录
 */
public class ThirdPartyLogin extends BaseLoginMethod {
	private final String openId;
	private final String accessToken;
	private final int partnerId;
	
	public ThirdPartyLogin(Context context, int partnerId, String openId, String accessToken) {
		super(context);
		this.partnerId = partnerId;
		this.openId = openId;
		this.accessToken = accessToken;
	}

	@Override
    protected int getType() {
	    // Here the partner id is the type, so UserSession.setPartnerId and the user-id request
	    // carry it.
	    return partnerId;
    }
	
	@Override
	public void login() {
		LoginApi endpoint = new LoginApi(getContext());
		// Partners 1, 3 and 36 each send a fixed account string; any other partner sends an empty
		// string.
		String account = "";
		if (partnerId == 1) {
			account = "100000001";
		} else if (partnerId == 3) {
			account = "account3@mail.example";
		} else if (partnerId == 36) {
			account = "account36@mail.example";
		}
		// The callback keeps its own copies of partnerId and openId.
		endpoint.loginByOpenPlatform(partnerId, openId, accessToken, account, new ThirdPartyCallback(partnerId, openId));
	}
	
	@Override
    protected void onLoginSuccess(UserLoginInfo state) {
		// In the shortcut case only the callback is told; the base steps (partner id, events,
		// stats, message pull) are skipped.
		if(WeChatHelper.initialized || QqShareHelper.sharing){
			if(callback != null){
				callback.onSuccess(state);
			}
		}else{
			super.onLoginSuccess(state);
		}
		Context context = getContext();
		// state is used without a null check.
		if (state.newUser) {
			UserHelper.syncThirdPartyProfile(context, partnerId);
			onPartnerLoggedIn(context, partnerId);
			Constant.INSTANCE.userRegister(state.userId);
			if (partnerId == 36 || partnerId == 1 || partnerId == 3 || partnerId != 0) {
			}
		}
		//风控处理
		reportStatistics(partnerId);
	}
	
	@Override
    protected void onLoginFail(int errorCode, String errorMessage, String data) {
		super.onLoginFail(errorCode, errorMessage, data);
	}
	
	/**
	 * 注册登录数据统计
	 * @param partnerid 第三方类型
	 */
	private void reportStatistics(int partnerid){
		// Partner 1 reports kind "5", 36 reports "3" and 3 reports "4", each with ",1" if verified
		// and ",2" otherwise. For example, partner 36 while verified sends "3" with params + ",1".
		// Other partners report nothing but still clear the flag.
		if(!QqShareHelper.sharing && !WeChatHelper.initialized){
			if (partnerid == 1) {
				if (RiskControlVerifier.verified) {
					 StatisticsReporter.report("dk_login_success", "5", StatisticsParams.getParams() + ",1");
				} else {
					StatisticsReporter.report("dk_login_success", "5", StatisticsParams.getParams() + ",2");
				}
			} 
			if (partnerid == 36) {
				if (RiskControlVerifier.verified) {
					 StatisticsReporter.report("dk_login_success", "3", StatisticsParams.getParams() + ",1");
				} else {
					StatisticsReporter.report("dk_login_success", "3", StatisticsParams.getParams() + ",2");
				}
			}
			if (partnerid == 3) {
				if (RiskControlVerifier.verified) {
					 StatisticsReporter.report("dk_login_success", "4", StatisticsParams.getParams() + ",1");
				} else {
					StatisticsReporter.report("dk_login_success", "4", StatisticsParams.getParams() + ",2");
				}
			}
			// Clearing after the reports keeps a later login from counting as verified.
			if (RiskControlVerifier.verified) {
				RiskControlVerifier.verified = false;
			}

		}
	}
	
	private class ThirdPartyCallback implements LoginApi.ExtendedLoginCallback {
		final int partnerId;
		final String openId;
		
		ThirdPartyCallback(int partnerid, String openId) {
			this.partnerId = partnerid;
			this.openId = openId;
		}

		@Override
		public void onLoginSuccess(int kugouId, String token, String nickname) {
			if (Logger2.isDebug()) {
				Logger2.debug("ThirdpartyLoginCallBack", "onSuccess");
			}
			if(WeChatHelper.initialized || QqShareHelper.sharing){
				// Builds the shortcut login info with userId 0 and newUser false, so the new-user
				// block in onLoginSuccess never runs for it.
				UserLoginInfo loginState = new UserLoginInfo(0L, kugouId, token, false);
				ThirdPartyLogin.this.onLoginSuccess(loginState);
			}else{
				saveTokenAndFetchUser(kugouId, token);
			}
		}

		@Override
		public void onLoginFailure(Integer errorCode, String errorMsg, String errorType) {
			// Passes empty data, so the base failure receives "" rather than null.
			onLoginFailureWithData(errorCode, errorMsg, errorType, "");
		}

		@Override
		public void onLoginFailureWithData(Integer errorCode, String errorMsg, String errorType, String data) {
			if (Logger2.isDebug()) {
				Logger2.debug("ThirdpartyLoginCallBack", "errorCode: " + errorCode +
						", message: " + errorMsg + ", errorType: " + errorType + ", data: " + data);
			}
			onLoginFailed((errorCode == null ? -1 : errorCode), errorMsg, errorType);
			onLoginFail((errorCode == null ? -1 : errorCode), errorMsg, data);
		}
	}
	
	private void onPartnerLoggedIn(Context context, int partnerId) {
		
	}
}
