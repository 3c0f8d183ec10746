/*
 * Holds the flow that every login method shares. A subclass's login() calls its API and, on a
 * token, calls saveTokenAndFetchUser, which records the token through UserHelper and asks
 * UserInfoApi for the user id. onUserInfoLoaded then stores that id, builds a UserLoginInfo and
 * calls onLoginSuccess, which posts event 257, reports stats, notifies the callback and refreshes
 * messages and badges. Failures go through onLoginFail, which clears UserSession, posts event 258
 * and notifies the callback. Subclasses override these hooks and call super to keep the shared
 * steps, and getType supplies the partner id for both the request and UserSession.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.badge.manager.BadgeManager;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.entity.UserIdInfo;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.account.UserInfoApi;
import com.zaltatro.fanxing.core.stats.StatsDispatcher;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.event.MessageEvent;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.core.user.callback.LoginResultCallback;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;
import com.zaltatro.shortvideoapp.ad.AdEventProtocol;
import com.zaltatro.shortvideoapp.module.msgcenter.manager.MsgCenterManager;

import de.greenrobot.event.EventBus;

/**
 * 登录方法基类
 */
public abstract class BaseLoginMethod implements ILoginMethod {
	/**
	 * Set through either setter; it may stay null, and every notification checks for that.
	 */
	protected LoginCallback callback;
	private Context context;
	private String deviceId;
	
	public BaseLoginMethod(Context context) {
		this.context = context;
		// Fixed at construction from AppGlobal.getFlag and sent with each user-id request.
		this.deviceId = String.valueOf(AppGlobal.getFlag());
	}
	
	/**
	 * Returns this so the call can chain straight into login().
	 */
	public ILoginMethod setCallback(LoginResultCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Sets the callback that gets this login's result and returns this method, so the call
	 * chains into login().
	 */
	public BaseLoginMethod onLoginSuccess(LoginCallback callback) {
		this.callback = callback;
		return this;
	}
	
	protected Context getContext() {
		return this.context;
	}
	
	protected abstract int getType();
	
	/**
	 * EventBus subscribers see event 257 before the callback's onSuccess runs. state must be
	 * non-null, because kugouId is read without a check.
	 */
	protected void onLoginSuccess(UserLoginInfo state) {
	    // 保存有效用户 partnerId
	    UserSession.setPartnerId(getType());
		// 257: 登录成功通知
		final MessageEvent event = new MessageEvent(257, state);
		EventBus.getDefault().post(event);
		// --上报用户进入应用事件
		StatsDispatcher.onUidEnter(context, state.kugouId);
		if (callback != null) {
			callback.onSuccess(state);
		}
		//拉取离线消息
		MsgCenterManager.pullOfflineMessages(state.kugouId);
		// 上报账号登录的广告接口
		if (state.newUser) {
			AdEventProtocol.reportAdEvent("1");
		}
		//积分花园红点
		BadgeManager.getInstance().refreshPointGarden();
		// 当前账号登录成功，将首次登录标识置为已登录
		boolean isFirstLogin = (boolean) SpUtils.get(context, "key_first_login_success", false);
		// The preference is written only while it is not yet true, so it marks the first
		// successful login and is never reset here.
		if (!isFirstLogin) {
			SpUtils.put(context, "key_first_login_success", true);
		}
	}
	
	protected void onLoginFailed(int errorCode, String errorMessage, String errorType) {
		//登录失败
	}
	
	protected void onLoginFail(int errorCode, String errorMessage, String data) {
		// The session is cleared before event 258 and the callback, so both run after the login
		// data is gone.
		UserSession.clear();
		// 258: 登录失败通知
		final MessageEvent event = new MessageEvent(258, null);
		EventBus.getDefault().post(event);
		if (callback != null) {
			callback.onFail(errorCode, errorMessage, data);
		}
	}
	
	/**
	 * 保存酷狗token信息，拉取用户id信息
	 * @param kugouId
	 * @param token
	 */
	protected void saveTokenAndFetchUser(long kugouId, String token) {
		// onUserInfoLoaded later reads kugouId and token from UserSession, not from these
		// arguments, so this call has to come before fetchUserInfo.
		UserHelper.onLogin(kugouId, token);
		fetchUserInfo(kugouId);
	}
	

	/**
	 * 保存服务端用户id后的回调
	 * @param result 服务器返回的用户id信息
	 */
	protected void onUserInfoLoaded(UserIdInfo result) {
		// Only isNew == 1 counts as a new user; any other value means an existing one.
		boolean isNewUser = result.getIsNew() == 1;
		long userId = result.getUserId();
		// kugouId and token come from the session, not from the user-id response.
		long kugouId = UserSession.getKugouId();
		String token = UserSession.getToken();
		
		UserSession.setUserId(userId);
		UserHelper.saveTokenAccountInfo(context, kugouId, token);

		UserLoginInfo loginState = new UserLoginInfo(userId, kugouId, token, isNewUser);

		// The callback hears of success before UserInfoManager is switched to the new user id.
		onLoginSuccess(loginState);
		initUserSession(userId);
	}
	
	/**
	 * A hook for subclasses that does nothing here; each failure path of the user-id request calls
	 * it just before onLoginFail.
	 */
	protected void onRequestFailed(int errorCode, String errorMsg, String errorType) {
		
	}
	
	/**
	 * 从短视频获取userId
	 * @param kugouId
	 */
	private void fetchUserInfo(long kugouId) {
		// Sends the session's nickname and gender along with deviceId and getType(); each handler
		// below ends in either onUserInfoLoaded or onLoginFail.
		UserInfoApi api = new UserInfoApi(context);
		api.request(
				kugouId,
				UserSession.getNickname(),
				deviceId,
				getType(),
				UserSession.getGender(),
				new BaseProtocol.ClassObjectHandler<UserIdInfo>() {
					@Override
					public void onObject(UserIdInfo result) {
						onUserInfoLoaded(result);
					}
					@Override
					public void onNetworkError() {
						// 600001: 无网络
						int errorCode = 600001;
						String errorMessage = "当前没有网络,请检查网络设置";
						String errorType = "E6";
						
						onRequestFailed(errorCode, errorMessage, errorType);
						onLoginFail(errorCode, errorMessage, null);
					}
					
					@Override
					public void onFail(Integer errorCode, String errorMessage) {
						// 1100005: token失效
						if (errorCode!= null && errorCode == 1100005) {
							logoutWithMessage(errorMessage);
						}
						onRequestFailed((errorCode==null? -1:errorCode), errorMessage, getErrorType());
						onLoginFail((errorCode==null? -1:errorCode), errorMessage, null);
					}
				});
	}
	
	/**
	 * token过期，执行登出操作，并进行消息提示
	 * @param errorMsg 提示消息
	 */
	private void logoutWithMessage(final String errorMsg) {
		// Runs on the main looper after 4000 ms and uses the application context for logout,
		// opening the login page and the toast, not the stored context.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UserHelper.logout(AppGlobal.getApplication().getApplicationContext());
				PageRouter.startLogin(AppGlobal.getApplication().getApplicationContext());
				// A null or empty message falls back to a default token-expired text.
				ToastUtils2.makeTextToast(AppGlobal.getApplication().getApplicationContext(), TextUtils.isEmpty(errorMsg) ? "token已过期，请重新登录" : errorMsg);
			}
		}, 4000);
	}

	/**
	 * 初始化用户配置信息
	 * @param userId
	 */
	private void initUserSession(long userId) {
		// The current user id is set before refresh is called.
		UserInfoManager.getInstance().setCurrentUserId(userId);
		UserInfoManager.getInstance().refresh();
	}
}
