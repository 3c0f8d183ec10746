/*
 * Static entry points that adjust UmsConfig and ReportSettings and forward start and crash
 * reporting to UmsAgent, each gated by a ServiceConfig switch.
 */
package com.zaltatro.fx.ums;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fx.ums.crash.ReportSettings;

public class UmsFacade {
	
	static {
		// Loading this class creates the UmsAgent singleton and so starts its worker thread.
		UmsAgent.getInstance();
	}
	
	/**
	 * 设置BaseUrl
	 * @param baseUrl
	 */
	public static void setBaseUrl(String baseUrl) {
		UmsConfig.baseUrl = baseUrl;
	}
	
	/**
	 * 设置上报周期
	 * @param interval
	 */
	public static void setReportInterval(long interval) {
		// Zero or negative intervals are ignored, keeping the previous value.
		if (interval > 0) {
			UmsConfig.reportInterval = interval;
		}
	}
	
	/**
	 * 设置上报状态
	 * @param context
	 * @param reportModel 0--当网络恢复时,发放报错 1--立即上报
	 */
	public static void setReportModel(Context context, int reportModel) {
		ReportSettings.setReportModel(context, reportModel);
	}
	
	public static String queryValue(Context context, String key) {
		return ReportSettings.queryValue(context, key);
	}
	
	/**
	 * 上报启动事件
	 * @param context
	 */
	public static void reportStart(Context context) {
		if (ServiceConfig.isClientDataEnabled()) {
			UmsAgent.getInstance().postStartReport(context);
		}
	}
	
	
	/**
	 * 注册Crash上报
	 * @param context
	 */
	public static void reportCrash(Context context) {
		// When error logs are off, no handler is installed and crashes go to whatever default
		// handler already exists.
		if(ServiceConfig.isErrorLogEnabled()){
			UmsAgent.getInstance().installCrashHandler(context);
		}
	}
}
