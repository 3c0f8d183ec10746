/*
 * Forwards static log calls to one registered IMediaEffectLog; each level method does nothing
 * until a logger is registered.
 */
package com.zaltatro.shortvideo.media.effect.log;

public class MediaEffectLog {
	private static IMediaEffectLog mLogger = null;
	public static boolean isDebug = true;
	
	/**
	 * The argument is cast, so an object that is not an IMediaEffectLog throws ClassCastException
	 * here; a later call replaces the earlier logger.
	 */
	public static void registerLogger(Object logger) {
		mLogger = (IMediaEffectLog)logger;
	}

	public static void e(String TAG, String msg) {
		if(mLogger != null) {
			mLogger.e(TAG,msg);
		}
	}

	public static void d(String TAG, String msg) {
		if(mLogger != null) {
			mLogger.d(TAG,msg);
		}
	}

	public static void i(String TAG, String msg) {
		if(mLogger != null) {
			mLogger.i(TAG,msg);
		}
	}

	public static void w(String TAG, String msg) {
		if(mLogger != null) {
			mLogger.w(TAG, msg);
		}
	}

	public static void v(String TAG, String msg) {
		if(mLogger != null) {
			mLogger.v(TAG, msg);
		}
	}
}
