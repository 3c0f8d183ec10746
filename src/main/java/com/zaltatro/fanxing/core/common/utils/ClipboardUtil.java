/*
 * Copies plain text to the system clipboard. It uses the content clipboard service on Android 3.0
 * and later, and the older text-only clipboard service before that.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.zaltatro.shortvideo.common.util.SdkVersionUtil;

public final class ClipboardUtil {
	/**
	 * 拷贝文本到剪切板中
	 * @param text
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyToClipboard(Context con, String text) {
		if(SdkVersionUtil.isHoneycombOrLater()) {//Android 3.0
			ClipboardManager cmb = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip label is null, and the text replaces whatever the primary clip held before.
			cmb.setPrimaryClip(ClipData.newPlainText(null, text));
		}else{
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(text);
		}
    }
}
