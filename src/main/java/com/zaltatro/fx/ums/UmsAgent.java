/*
 * Runs reporting work on one background HandlerThread owned by a single, eagerly created instance.
 * Callers post the start report and the crash-handler installation, and both run there in posting
 * order. Each one uses the application context, so no Activity is held by the queued work.
 */
package com.zaltatro.fx.ums;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.zaltatro.fx.ums.crash.CrashHandler;
import com.zaltatro.fx.ums.report.ClientDataReporter;

public class UmsAgent {

	private static UmsAgent instance = new UmsAgent();
	public static UmsAgent getInstance() {
		return instance;
	}
	
	private Handler handler = null;
	/**
	 * Cleared on the calling thread before posting, so once it is false any later postStartReport
	 * call does nothing.
	 */
	private boolean startPending = true;

	private UmsAgent() {
		HandlerThread handlerThread = new HandlerThread("UmsAgent");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}
	
	public void postStartReport(final Context context) {
		final Context appContext = context.getApplicationContext();
		if (startPending) {
			startPending = false;
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					ClientDataReporter.reportClientData(appContext);
				}
			});
		}
	}
	
	public void installCrashHandler(final Context ctx) {
		final Context context = ctx.getApplicationContext(); 
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				CrashHandler crashHandler = new CrashHandler(context);
				Thread.setDefaultUncaughtExceptionHandler(crashHandler);
			}
		});
	}
}
