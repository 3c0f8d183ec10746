/*
 * Stores the application context in a static field and loads the native libraries through the
 * media JniUtils.
 */
package com.zaltatro.shortvideo.media;

import android.content.Context;

import com.zaltatro.shortvideo.media.api.utils.JniUtils;

public class SVMediaEntry 
{
	private static final String TAG = SVMediaEntry.class.getSimpleName();
	public static Context sAppContext = null;
	public static void init(Context context) 
	{
		sAppContext = context;
		JniUtils.loadLibrarys();
	}
}
