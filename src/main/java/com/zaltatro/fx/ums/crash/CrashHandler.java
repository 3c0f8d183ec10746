/*
 * Handles an uncaught exception once. It uploads the stack trace on a helper thread and waits for
 * it, may send a pattern-matched error to statistics, then passes the exception to the handler
 * that was default when this one was built, and kills the process. A re-entrant call only
 * delegates to that earlier handler. handleCrash chooses between posting and saving from the
 * network state.
 */
package com.zaltatro.fx.ums.crash;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.events.StatisticsManager;
import com.zaltatro.fx.ums.report.ErrorLogReporter;
import com.zaltatro.fx.ums.util.DeviceUtils;
import com.zaltatro.fx.ums.util.ReportClient.ReportResponse;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.DebugFlags;
import com.zaltatro.shortvideo.common.util.MainThreadExecutor;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private Context context = null;
	/**
	 * Captured in the constructor, before UmsAgent installs this handler, so it holds the previous
	 * default and gets chained to.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	/**
	 * Set on the first exception; any later exception, for example from another thread while the
	 * first is handled, goes straight to defaultHandler.
	 */
	private boolean handling = false;

	public CrashHandler(Context context) {
		this.context = context.getApplicationContext();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		if (DebugFlags.isDebug()) {
			SpUtils.put(context, "UMS_CRASH_KEY", true);
		}
		
		if(handling){
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
		}else{
			handling = true;
			// The upload runs on its own thread, which is awaited before the process is killed;
			// any exception there is only printed, so it cannot re-enter this handler.
			Thread uploadThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						handleCrash(thread, ex);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			uploadThread.start();
			try {
				uploadThread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and continues without waiting further for the
				// upload.
				Thread.currentThread().interrupt();
			}
			//自定义上报错误原因
			if (ServiceConfig.isCustomExceptionReportEnabled()) {
				String strExInfo = stackTraceOf(ex);
				// Only traces matching these three patterns go to the statistics manager, prefixed
				// with the top activity's short class name or the text null.
				if (strExInfo.contains("Inconsistency detected") || 
						strExInfo.contains("ClassCastException") || 
						strExInfo.contains("java.lang.IndexOutOfBoundsException: Invalid index 0, size is 0")){
					Activity topActivity = AppGlobal.getTopActivity();
					StatisticsManager.reportError(context, "Throw from "
						+ (topActivity==null ? "null": topActivity.getComponentName().getShortClassName())
						+ " " + strExInfo);
				}
			}
			
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
			// Runs after delegation, so the process is still killed if the earlier handler
			// returns.
			MobclickAgent.onKillProcess(context);
			Process.killProcess(Process.myPid());
		}
	}
	
	protected void handleCrash(Thread thread, Throwable ex) {
		String strExInfo = stackTraceOf(ex);
		//网络未连接状态下
		if (!DeviceUtils.isNetworkConnected(context)) {
			ReportSettings.setReportModel(context, 0);
		} else {
			ReportSettings.setReportModel(context, 1);
		}
		
		// The model just stored is read back: offline gives 0 and saves the log, online gives 1
		// and posts, saving only on a null or failed response; an empty trace under model 1 is
		// neither posted nor saved.
		int reportModel = ReportSettings.getReportModel(context);
		if (reportModel == 1) {
			if (!TextUtils.isEmpty(strExInfo)) {
				String activity = DeviceUtils.getTopActivityName(context);
				ReportResponse response = ErrorLogReporter.reportError(activity, strExInfo);
				if (response != null && response.isSuccess()) {
					
				} else {
					saveErrorLog(strExInfo);
				}
			}
		} else {
			saveErrorLog(strExInfo);
		}
	}
	
	private void saveErrorLog(String strExInfo) {
	}
	
	/**
	 * 获取异常堆栈
	 * @param e
	 * @return
	 */
	private String stackTraceOf(Throwable e) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		e.printStackTrace(printWriter);
		printWriter.close();
		return info.toString();
	}
}
