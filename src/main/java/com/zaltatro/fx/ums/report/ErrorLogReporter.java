/*
 * Posts one crash report synchronously to the error-log endpoint under UmsConfig.baseUrl. It sends
 * the same signed identity fields as the client-data report, plus the activity name and the Base64
 * stack trace. CrashHandler uses the returned response to decide whether to save the log instead.
 */
package com.zaltatro.fx.ums.report;

import android.util.Base64;

import com.zaltatro.fx.ums.UmsConfig;
import com.zaltatro.fx.ums.util.DeviceUtils;
import com.zaltatro.fx.ums.util.ReportClient;
import com.zaltatro.fx.ums.util.ReportClient.ReportResponse;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

public class ErrorLogReporter {
	
	public static ReportResponse reportError(String activity, String errMsg) {
		String url = UmsConfig.baseUrl + "/postErrorLog.php";
		String productid = String.valueOf(AppGlobal.getAppType());
		String productKey = AppGlobal.getAppKey();
		String deviceid = AppGlobal.getDeviceId();
		String imei = AppGlobal.getChannelNameCache();
		String imsi = AppGlobal.getAppSign();
		String time = DeviceUtils.getTime();
		String appkey = RequestSigner.sign(productid,productKey, time, deviceid, imei, imsi);
		String channelid = AppGlobal.getChannelId();
		String platformid = "2";
		String version = String.valueOf(AppGlobal.getVersionCode());
		String osversion = DeviceUtils.getOsVersion();
		String stacktrace = "";
		try {
			// Base64.DEFAULT inserts line breaks into the output; if UTF-8 encoding fails,
			// stacktrace stays empty. errMsg must not be null here.
			stacktrace = Base64.encodeToString(errMsg.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		
		String mid = AppGlobal.getMacAddress();
		String uuid = AppGlobal.getWifiMacAddress();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("productid", productid);
		params.put("deviceid", deviceid);
		params.put("imei", imei);
		params.put("imsi", imsi);
		params.put("time", time);
		params.put("appkey", appkey);
		params.put("channelid", channelid);
		params.put("platformid", platformid);
		params.put("version", version);
		params.put("osversion", osversion);
		// The activity name comes from the caller; CrashHandler passes the top activity name.
		params.put("activity", activity);
		params.put("stacktrace", stacktrace);
		params.put("mid", mid);
		params.put("uuid", uuid);
		
		return ReportClient.post(url, params);
	}
}
