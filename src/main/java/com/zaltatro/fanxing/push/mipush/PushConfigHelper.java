/*
 * Fetches the push config at startup, stores its pushType and keepType in Constant, and then
 * applies them. Applying means choosing whether and how to register MiPush and switching
 * keep-alive types on or off. A network error or failed request still applies whatever Constant
 * already holds. init must run first, because registerPushReceiver uses the appContext it sets.
 */
package com.zaltatro.fanxing.push.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.helper.Constant;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.RomPropertyUtil;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.push.PushConfigProtocol;
import com.zaltatro.fanxing.core.stats.StatsDispatcher;
import com.zaltatro.fanxing.keeplive.KeepLiveHelper;
import com.zaltatro.fanxing.push.entity.PushConfig;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

public class PushConfigHelper {

	/**
	 * Holds the application context, so the Context passed to init is not kept.
	 */
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();

		PushConfigProtocol protocol = new PushConfigProtocol(appContext);

		int versionCode = AppGlobal.getVersionCode();
		String osType = ScreenUtils.getOsName();
		String osVersion = ScreenUtils.getOsVersion();
		String channelId = String.valueOf(AppGlobal.getChannelId());

		protocol.requestCdnPushConfig(versionCode, osType, osVersion, channelId, new BaseProtocol.ClassObjectHandler<PushConfig>() {
			@Override
			public void onNetworkError() {
				// A network error takes the same path as a failed request: it logs and applies the
				// stored config.
				onFail(null, null);
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				Logger.debug("PushConfigHelper", "requestPushConfig onFail : errorCode = " + errorCode + ", errorMessage = " + errorMessage);
				applyPushConfig();
			}

			@Override
			public void onObject(PushConfig config) {
				String pushType = config.pushType;
				String pushKeepType = config.keepType;
				// Null or empty values from the server are stored as "".
				if (TextUtils.isEmpty(pushType)) {
					Constant.INSTANCE.setPushType("");
				} else {
					Constant.INSTANCE.setPushType(pushType);
				}

				if (TextUtils.isEmpty(pushKeepType)) {
					Constant.INSTANCE.setPushKeepType("");
				} else {
					Constant.INSTANCE.setPushKeepType(pushKeepType);
				}

				applyPushConfig();
			}
		});
	}

	/**
	 * Drops the first character of the MIUI version name and compares the rest as a float. "V12"
	 * becomes 12.0 and passes; "V6" becomes 6.0 and does not.
	 */
	private static boolean isMiuiV7Plus() {
		boolean ret = false;
		String miuiVerName = RomPropertyUtil.getSystemProperty("ro.miui.ui.version.name");
		if (!TextUtils.isEmpty(miuiVerName)) {
			// 去掉版本名的首字母前缀
			miuiVerName = miuiVerName.substring(1);
			if (!TextUtils.isEmpty(miuiVerName) && Float.valueOf(miuiVerName) >= 7.0f) {
				ret = true;
			}
		}
		return ret;
	}

	private static void applyPushConfig() {
		String pushType = Constant.INSTANCE.getPushType();
		String pushKeepType = Constant.INSTANCE.getPushKeepType();
		// With no config, MIUI 7 or later registers with type 1 and everything else with type 0.
		// With a config, "0" registers nothing, "2" uses type 1, and "1" or any other value uses
		// type 0.
		if (TextUtils.isEmpty(pushType)) {// 如果配置为空
			if (RomPropertyUtil.isMiui()) {
				if (isMiuiV7Plus()) {
					registerPushReceiver(1);
				} else {
					registerPushReceiver(0);
				}
			} else {
				registerPushReceiver(0);
			}
		} else {
			Logger.debug("PushConfigHelper", "pushType is " + pushType);
			switch (pushType) {
				case "0":
					break;
				case "1":
					registerPushReceiver(0);
					break;
				case "2":
					registerPushReceiver(1);
					break;
				default:
					registerPushReceiver(0);
					break;
			}
		}

		// 设置保活规则
		if (TextUtils.isEmpty(pushKeepType)) return;

		if (pushKeepType.contains("1")) {
			// 类型 1 无对应处理
		}
		if (pushKeepType.contains("2")) {
			KeepLiveHelper.enableKeepType2();
		} else {
			KeepLiveHelper.disableKeepType2();
		}
		if (pushKeepType.contains("3")) {
			KeepLiveHelper.enableKeepType3();
		} else {
			KeepLiveHelper.disableKeepType3();
		}
		if (pushKeepType.contains("4")) {
			KeepLiveHelper.enableKeepType4();
		} else {
			KeepLiveHelper.disableKeepType4();
		}
		if (pushKeepType.contains("5")) {
			KeepLiveHelper.enableKeepType5();
		} else {
			KeepLiveHelper.disableKeepType5();
		}

		if (pushKeepType.contains("6")) {
			KeepLiveHelper.enableKeepType6();
		} else {
			KeepLiveHelper.disableKeepType6();
		}

	}

	private static void registerPushReceiver(int type) {
		// Each call builds a new MiPushManager and gives it to StatsDispatcher as its
		// StatsDelegate before registering it with MiPush.
		MiPushManager miPushWrapper = new MiPushManager();
		StatsDispatcher.setDelegate(miPushWrapper);
		miPushWrapper.register(appContext,type);
	}
}
