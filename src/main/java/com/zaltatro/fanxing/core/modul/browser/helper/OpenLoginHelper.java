/*
 * Lets a browser page trigger native third-party login and receive the result back. login runs the
 * QqShareHelper flow and loginWithSso the WeChatHelper flow, both bound to the controller's
 * activity and skipped when it is absent or finishing. notifyLoginStatus passes the outcome as
 * JSON to a JavaScript function on the controller's WebView: partner 1 from the QQ callback,
 * partner 2 from AuthResult events. The hosting activity must forward onActivityResult so the QQ
 * helper receives its result.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.content.Intent;
import android.view.Gravity;

import com.zaltatro.fanxing.thirdparty.helper.QqShareHelper;
import com.zaltatro.fanxing.thirdparty.helper.WeChatHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.core.auth.event.AuthResult;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenLoginHelper {

	public OpenLoginHelper(BrowserController controller) {
		this.controller = controller;
	}

	BrowserController controller;
	/**
	 * Created on the first login call and reused afterwards.
	 */
	QqShareHelper loginManager;
	WeChatHelper ssoManager;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (loginManager != null) {
			loginManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 实现安卓端QQ登录功能
	public void login() {
		if (isUnavailable())
			return;
		if (this.loginManager == null) {
			this.loginManager = new QqShareHelper(controller.getActivity());
		}
		QqShareHelper.sharing = true;
		this.loginManager.loginQq(new QqShareHelper.QqLoginCallback() {

			@Override
			public void onError(String error) {

			}

			@Override
			public void onCancel() {

			}

			@Override
			// 回调前端接口
			public void onSuccess(String accesstoken, String openid) {
				notifyLoginStatus(1, openid, accesstoken);
			}
		});
	}

	// 实现安卓端微信登录功能
	public void loginWithSso() {
		if (isUnavailable())
			return;

		if (ssoManager == null) {
			ssoManager = new WeChatHelper(controller.getActivity(), false);
			// Registration happens once, together with the first WeChatHelper creation. After
			// that, AuthResult events arrive on the main thread through onEventMainThread.
			EventBus.getDefault().register(this);
		}
		WeChatHelper.initialized = true;
		ssoManager.loginWeChat();
	}

	public void notifyLoginStatus(int partner, String openid, String access_token) {
		if (controller == null || controller.getWebView() == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			// If a put throws, the partially built JSON is still sent below.
			json.put("status", 1);
			JSONObject data = new JSONObject();
			data.put("openid", openid);
			data.put("access_token", access_token);
			data.put("partner", partner);
			data.put("third_appid", "YOUR_THIRD_APP_ID");
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON text becomes the JavaScript argument directly, e.g.
		// getOpenplatInfoStatus({"status":1,"data":{...}}).
		controller.getWebView().loadUrl("javascript:KgWebMobileCall.getOpenplatInfoStatus(" + json.toString() + ")");
	}

	public boolean isUnavailable() {
		return controller == null || controller.getActivity() == null || controller.getActivity().isFinishing();
	}

	// 如果事件成功, 通知前端; 失败则提示错误信息
	public void onEventMainThread(AuthResult event) {
		if (event == null || isUnavailable()) {
			return;
		}
		// Success events from any other partner id are ignored. Errors show a centered toast, and
		// other statuses do nothing.
		if (event.status == AuthResult.STATUS_SUCCESS && event.partnerId == 36) {
			notifyLoginStatus(2, event.openId, event.accessToken);
		} else if (event.status == AuthResult.STATUS_ERROR) {
			ToastUtils2.makeTextToastWithGravity(controller.getActivity(), event.errMsg, Gravity.CENTER);
		}
	}
}
