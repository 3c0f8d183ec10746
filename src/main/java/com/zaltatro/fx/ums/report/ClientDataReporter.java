/*
 * Collects device, app and network details into an ordered parameter map and signs them with
 * RequestSigner. It then posts them synchronously to the client-data endpoint under
 * UmsConfig.baseUrl and returns the response. UmsAgent calls it on its worker thread.
 */
package com.zaltatro.fx.ums.report;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zaltatro.fx.ums.UmsConfig;
import com.zaltatro.fx.ums.cell.CellInfo;
import com.zaltatro.fx.ums.util.DeviceUtils;
import com.zaltatro.fx.ums.util.ReportClient;
import com.zaltatro.fx.ums.util.ReportClient.ReportResponse;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.util.LinkedHashMap;

public class ClientDataReporter {	
	
	public static ReportResponse reportClientData(Context context) {
		String url = UmsConfig.baseUrl + "/postClientData.php";
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaysMetrics);
		
		String productid = String.valueOf(AppGlobal.getAppType());
		String productKey = AppGlobal.getAppKey();
		String deviceid = AppGlobal.getDeviceId();
		String imei = AppGlobal.getChannelNameCache();
		String imsi = AppGlobal.getAppSign();
		String time = DeviceUtils.getTime();
		// The signature covers productid, productKey, time, deviceid, imei and imsi in that order,
		// and uses the same time value that is sent as the time parameter.
		String appkey = RequestSigner.sign(productid,productKey, time, deviceid, imei, imsi);
		// channelid carries the app's channel id.
		String channelid = AppGlobal.getChannelId();
		// Sent as a literal, like the have and is flags below, rather than read from the device;
		// PushReporter sends "1" for the same key.
		String platformid = "2";
		String version = String.valueOf(AppGlobal.getVersionCode());
		String osversion = DeviceUtils.getOsVersion();
		CellInfo cellInfo = null;
		// A failure reading cell info is printed and swallowed, leaving cellInfo null so mccmnc is
		// sent as an empty string.
		try {
			cellInfo = DeviceUtils.getCellInfo(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		String mid = AppGlobal.getMacAddress();
		String uuid = AppGlobal.getWifiMacAddress();
		
		// LinkedHashMap keeps insertion order, so the parameters reach ReportClient in the order
		// they are put here.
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
		params.put("ismobiledevice", "1");
		params.put("havewifi", "1");
		params.put("userid", "");
		// Width by height in pixels, for example 1080x1920.
		params.put("resolution", displaysMetrics.widthPixels + "x" + displaysMetrics.heightPixels);
		params.put("network", DeviceUtils.getNetworkType(context));
		params.put("clientip", DeviceUtils.getClientIp(context));
		params.put("havebt", "1");
		params.put("phonetype", "1");
		params.put("havegps", "1");
		params.put("modulename", Build.PRODUCT);
		params.put("devicename", Build.MANUFACTURER + " " + Build.MODEL);
		params.put("language", "zh");
		params.put("havegravity", "1");
		params.put("phonenumber", "");
		params.put("isjailbroken", "0");
		params.put("mccmnc", cellInfo!=null ? ""+cellInfo.mccMnc : "");
		params.put("mid", mid);
		params.put("uuid", uuid);
		
		return ReportClient.post(url, params);
	}
}
