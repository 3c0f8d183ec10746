/*
 * Stores the application context in a static field and loads the native libraries through the
 * record JniUtils.
 */
package com.zaltatro.shortvideo.media;

import android.content.Context;

import com.zaltatro.shortvideo.media.api.record.utils.JniUtils;

public class SVRecordEntry 
{
	private static final String TAG = SVRecordEntry.class.getSimpleName();
	public static Context sAppContext = null;
	public static void init(Context context) 
	{
		sAppContext = context;
		JniUtils.loadLibrarys();
	}
}
