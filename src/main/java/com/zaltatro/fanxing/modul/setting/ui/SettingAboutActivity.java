/*
 * Shows the about screen: the version name, a channel line, links to four agreement pages that
 * open in an in-app browser, and a button that starts an update check.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.modul.me.support.UpdateHelper;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

/**
 * 关于
 * 
 */
public class SettingAboutActivity extends BaseUIActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableTitleBar(true);
		setContentView(R.layout.fx_setting_about);
		TextView mVersionNameTxt = findView(R.id.about_version);
		TextView mChannelIdTxt = findView(R.id.channel_id);
		// Fills a format string resource with the version name from ScreenUtils; the channel line
		// reads channelId, a colon, then the flag.
		mVersionNameTxt.setText(getString(R.string.fx_settings_item_about_version_2, ScreenUtils.getVersionName(this)));
		mChannelIdTxt.setText(AppGlobal.getChannelId()+":"+AppGlobal.getFlag());
		
		setClickListener(R.id.fx_about_copyright_notice, this);
		setClickListener(R.id.fx_about_privacy_policy, this);
		setClickListener(R.id.fx_about_protection_guidelines, this);
		setClickListener(R.id.fx_about_user_agreement, this);
		setClickListener(R.id.about_check_upgrade_btn, this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		final String FX_WEBSITE_URL = "http://web.example/staticPub/mobile/app_protocol/views/index.html";
		// 通用协议
		if (viewId == R.id.fx_about_copyright_notice) {
			PageRouter.openBrowserWithMore(this, FX_WEBSITE_URL + "?type=1 ", false);

		} else if (viewId == R.id.fx_about_privacy_policy) {
			PageRouter.openBrowserWithMore(this, FX_WEBSITE_URL + "?type=3", false);

		} else if (viewId == R.id.fx_about_protection_guidelines) {
			PageRouter.openBrowserWithMore(this, FX_WEBSITE_URL + "?type=2", false);
		} else if (viewId == R.id.fx_about_user_agreement) {
			PageRouter.openBrowserWithMore(this, FX_WEBSITE_URL + "?type=0 ", false);
		}else if (viewId == R.id.about_check_upgrade_btn) {
			// Starts the update check from this screen, with both flag arguments set to true.
			UpdateHelper.checkUpdate(this,true,true);
		}
	}
	
	
}
