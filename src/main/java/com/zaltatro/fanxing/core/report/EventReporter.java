/*
 * Sends analytics events as signed request bodies to the BI report endpoint. Each public method
 * fills a map with action_id and optional p1–p3 or room and anchor ids. sendRequest then adds
 * device, app and user fields and renders the map as JSON. It signs that JSON with an MD5 over the
 * JSON, a secret and the current seconds, and posts the signature and escaped JSON, joined by a
 * newline, on the main thread. Responses go to a handler that ignores them.
 */
package com.zaltatro.fanxing.core.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.protocol.RequestSigner;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.user.UserFlagHelper;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.MainThreadExecutor;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

	private static final String SECRET_KEY = "YOUR_SIGN_SECRET";
	private static String contentType = "application/x-www-form-urlencoded";
	private static final String KEY_PARAM_3 = "p3";

	/**
	 * Shared by every report; both callbacks are empty, so results are dropped.
	 */
	private static AsyncHttpResponseHandler defaultHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};

	/**
	 * 上报事件,带ActionID 
	 * @param context Context
	 * @param actionId 事件编号
	 */
	public static void reportEvent(Context context, String actionId) {
		reportEventWithP1(context, actionId, null);
	}

	/**
	 * 上报事件,带ActionID和P1
	 * @param actionId
	 * @param p1
	 */
	public static void reportEventWithP1(Context context, String actionId, String p1) {
		reportEventWithP1P2(context, actionId, p1, null);
	}

	/**
	 * 上报事件,带ActionID，P1，P2
	 * @param actionId
	 * @param p1
	 * @param p2
	 */
	public static void reportEventWithP1P2(Context context, String actionId, String p1, String p2) {
		Map params = new HashMap();
		putNonEmpty(params, "action_id", actionId);
		// Nulls become empty strings, so p1 and p2 keys are always sent.
		putNonEmpty(params, "p1", p1 == null?"":p1);
		putNonEmpty(params, "p2", p2 == null?"":p2);
		sendEvent(context, params);
	}
	
	/**
	 * 上报事件,带ActionID，P1，P2，P3
	 * @param actionId
	 * @param p1
	 * @param p2
	 * @param p3
	 */
	public static void reportEventWithP1P2P3(Context context, String actionId, String p1, String p2, String p3) {
		Map params = new HashMap();
		putNonEmpty(params, "action_id", actionId);
		putNonEmpty(params, "p1", p1 == null?"":p1);
		putNonEmpty(params, "p2", p2 == null?"":p2);
		putNonEmpty(params, "p3", p3 == null?"":p3);
		sendEvent(context, params);
	}

	/**
	 * 上报含直播room_id及主播id的事件
	 * @param p1
	 * @param p2
	 * @param roomId
	 * @param starFxId
	 */
	public static void reportEventWithIds(String actionId, String p1, String p2, long roomId, long starFxId) {
		Map params = new HashMap();
		putNonEmpty(params, "action_id", actionId);
		putNonEmpty(params, "p1", p1 == null?"":p1);
		putNonEmpty(params, "p2", p2 == null?"":p2);
		// rid and aid are sent only when positive, so 0 means absent; they are stored as decimal
		// strings.
		if(roomId > 0L) {
			putNonEmpty(params, "rid", Long.valueOf(roomId));
		}

		if(starFxId > 0L) {
			putNonEmpty(params, "aid", Long.valueOf(starFxId));
		}
		sendEvent(null, params);
	}

	public static void onEvent(String eventId) {
		// Sends action_id with empty p1 and p2 and no ids.
		reportEventWithIds(eventId, null, null, 0, 0);
	}


	/**
	 * 真正上传事件
	 * @param context
	 * @param params
	 */
	private static void sendEvent(Context context, Map params) {
		sendRequest(context, params, defaultHandler);
	}

	/**
	 * 上传字符串请求
	 * @param context
	 * @param params
	 * @param handler
	 */
	private static void sendRequest(Context context, Map params, AsyncHttpResponseHandler handler) {
		// The signature covers the JSON before escaping, while the body carries the escaped form.
		final String json = buildJsonBody(addCommonParams(params));
		final String sign = signContent(json);
		// Only + and = are percent-encoded; for example, a+b= becomes a%2Bb%3D.
		final String param = json.replaceAll("\\+", "%2B").replaceAll("=", "%3D");
		char line = '\n';
		final StringEntity se;
		try {
			// The body is the signature, a newline, then the JSON.
			se = new StringEntity(sign + line + param, "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			// If UTF-8 is unavailable, the event is logged and dropped.
			Logger.log("BiAgent", "onEvent eventId=%s,exception=%s", new Object[]{params.get("action_id"), e.getMessage()});
			return;
		}

		// The request always starts from the main thread, whichever thread reported the event.
		MainThreadExecutor.post(new Runnable() {
			public void run() {
				HttpRequests.postWithContentType(null, ServiceConfig.getBiReportUrl(), se, EventReporter.contentType, handler);
			}
		});
	}

	/**
	 * 添加公共参数，上报时统一调用
	 * @param params
	 * @return
	 */
	private static Map addCommonParams(Map params) {
		// The caller's map is filled in place and returned, and common keys overwrite any caller
		// values with the same name.
		Map result = params;
		if(params == null) {
			result = new HashMap();
		}
		putNonEmpty(result, "version", AppGlobal.getVersionCode() + "");
		putNonEmpty(result, "sysVersion", Build.VERSION.SDK_INT + "");
		putNonEmpty(result, "platform", RequestSigner.getPlatform());
		putNonEmpty(result, "is_sdk", "0");
		putNonEmpty(result, "device", AppGlobal.getDeviceId());
		putNonEmpty(result, "mid", AppGlobal.getMacAddress());
		putNonEmpty(result, "muuid", AppGlobal.getDeviceUuid());
		// muuid and uuid both carry the device UUID.
		putNonEmpty(result, "uuid", AppGlobal.getDeviceUuid());
		putNonEmpty(result, "action_time", String.valueOf(ScreenUtils.getCurrentTime()));
		putNonEmpty(result, "channel", AppGlobal.getChannelId());

		boolean isLogin = UserSession.isLoggedIn();
		putNonEmpty(result, "isLogin", isLogin?"1":"0");
		putNonEmpty(result, "kugou_id", String.valueOf(UserSession.getKugouId()));
		putNonEmpty(result, "fanxi_id", String.valueOf(UserSession.getUserId()));
		putNonEmpty(result, "device_device", Build.DEVICE);
		putNonEmpty(result, "device_model", Build.MODEL);
		putNonEmpty(result, "device_brand", Build.BRAND);
		putNonEmpty(result, "device_manufacturer", Build.MANUFACTURER);
		putNonEmpty(result, "device_net", Integer.valueOf(NetworkUtils.getNetworkType(AppGlobal.getContext())));
		putNonEmpty(result, "device_ip", NetworkUtils.getIpAddress(true));
		String userFlag = UserFlagHelper.getProcessFlag();
		// If p3 is empty, it becomes the raw process flag; otherwise it is treated as encoded JSON
		// that gains a userflag field.
		String p3Str = (String)result.get(KEY_PARAM_3);

		String base64Str;
		if (TextUtils.isEmpty(p3Str)) {
			Logger.log("userFlag: " + userFlag);
			putNonEmpty(result, KEY_PARAM_3, userFlag);
			return result;
		} else {
			// Decodes, parses, adds userflag and re-encodes; if the decoded text is not JSON, the
			// caller's p3 is sent unchanged.
			base64Str = StatisticsParamBuilder.decode(p3Str);

			try {
				JSONObject jsonObject = new JSONObject(base64Str);
				jsonObject.putOpt("userflag", userFlag);
				p3Str = jsonObject.toString();
				p3Str = StatisticsParamBuilder.encode(p3Str);
				putNonEmpty(result, KEY_PARAM_3, p3Str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * 将所有参数统一封装为json字符串
	 * @param params
	 * @return
	 */
	private static String buildJsonBody(Map<String, String> params) {
		String result;
		// A null or empty map yields {}.
		if(params != null && params.size() > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("{");
			// Key order follows HashMap iteration, so it is not fixed; every value is a String
			// because putNonEmpty stores toString.
			Iterator iter = params.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry e = (Map.Entry)iter.next();
				String key = (String)e.getKey();
				String value = (String)e.getValue();
				// 转义键值，避免引号等字符破坏json结构
				stringBuilder.append(JSONObject.quote(key)).append(":").append(JSONObject.quote(value)).append(",");
			}

			// Removes the comma after the last pair.
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			stringBuilder.append("}");
			result = stringBuilder.toString();
		} else {
			result = "{}";
		}

		return result;
	}

	private static String signContent(String jsonContent) {
		// The timestamp in seconds is hashed and also appended in hex; for example, 4096 seconds
		// adds the suffix 1000.
		long nowTimeStamp = System.currentTimeMillis() / 1000L;
		String strToMd5 = jsonContent + SECRET_KEY + nowTimeStamp;
		String md5 = Md5Utils.getMd5(strToMd5);
		String hex = Long.toHexString(nowTimeStamp);
		return md5 + hex;
	}

	private static void putNonEmpty(Map<String, String> map, String key, Object value) {
		// Only an empty key or null value is skipped; empty strings are stored, and other objects
		// are stored as their toString.
		if(!TextUtils.isEmpty(key) && value != null) {
			map.put(key, value.toString());
		}

	}
}
