/*
 * Shows the bundled user agreement, an HTML file from the app assets, in a WebView that fills the
 * screen. The page can be zoomed, is loaded from cache before the network, and runs with
 * JavaScript enabled.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideo.common.util.DeviceUtil;
import com.zaltatro.shortvideoapp.R;

/**
 * 用户协议
 */
public class UserServiceRegulationActivity extends BaseUIActivity {

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBackButtonEnabled(true);
		setTitle(getString(R.string.fx_register_user_service_regulations));

		WebView mWebView = new WebView(this);
		WebSettings settings = mWebView.getSettings();
		// On-screen zoom buttons are turned on only when DeviceUtil reports the device supports
		// them; pinch zoom is enabled either way.
		if (DeviceUtil.hasZoomControls()) {
			settings.setDisplayZoomControls(true);
		}
		settings.setSupportZoom(true);
		// Uses any cached copy, even a stale one, and goes to the network only when nothing is
		// cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl("file:///android_asset/html/user_register_deal.html");
		setContentView(mWebView);
	}
}
