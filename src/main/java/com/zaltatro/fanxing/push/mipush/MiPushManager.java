/*
 * Keeps the device's MiPush registration in step with app and user state. syncTopics works out the
 * fixed broadcast topics and diffs them against the current subscriptions. onLogin leaves exactly
 * one alias, hashed from the user id, and then subscribes to a hashed topic for each id returned
 * by UserInfoRequest. onLogout removes all aliases and every subscribed topic outside the fixed
 * prefixes. sysMode is assigned only in the constructor and chooses between the plain and "sys_"
 * forms of topics and aliases.
 */
package com.zaltatro.fanxing.push.mipush;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserInfoRequest;
import com.zaltatro.fanxing.core.stats.StatsDelegate;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MiPushManager implements StatsDelegate {

	/**
	 * Read by syncTopics, buildAlias and buildTopic.
	 */
	private int sysMode; //0：用户推送主题 其他：系统推送主题（加 sys_ 前缀）

	public MiPushManager() {
		sysMode = 0;
	}

	public void register(Context context, int type) {
		MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
	}

	/**
	 * 同步订阅主题列表<p>
	 * 订阅缺少的固定主题，退订其余以 sys_、fx2_、shortVideo 开头的旧主题
	 */
	@Override
	public void syncTopics(Context context) {
		List<String> topicsList = new ArrayList<String>();
		if (sysMode == 0) {
			topicsList.add("fx2_a_all");
			topicsList.add("shortVideo");
		} else {
			topicsList.add("sys_fx2_a_all");
			topicsList.add("sys_shortVideo");
		}
		topicsList.add("fx2_a_version_" + ScreenUtils.getAppVersion(context));//版本
		topicsList.add("fx2_a_channel_" + AppGlobal.getChannelId());//渠道
		// On API level 29, for example, this topic is "fx2_a_os_29".
		topicsList.add("fx2_a_os_" + Build.VERSION.SDK_INT);//系统版本
		// Topics that are already subscribed are dropped from the wanted list, so only missing
		// ones get subscribed. Managed-prefix topics that are no longer wanted, such as a previous
		// version's topic, are unsubscribed, and topics with other prefixes are left alone.
		List<String> oldTopics = MiPushClient.getAllTopic(context);
		for (String oldTopic : oldTopics) {
			Logger.debug("MIPush", oldTopic);
			if (topicsList.contains(oldTopic)) {
				topicsList.remove(oldTopic);
			} else if (oldTopic.startsWith("sys_") || oldTopic.startsWith("fx2_") || oldTopic.startsWith("shortVideo")) {
				MiPushClient.unsubscribe(context, oldTopic, null);
			}
		}
		for (String topic : topicsList) {
			MiPushClient.subscribe(context, topic, null);
		}
	}

	@Override
	public void onLogin(Context context, long kugouId) {
		Logger.debug("MIPush", "login success");
		String newalias = buildAlias(kugouId);
		Logger.debug("MIPush", "newalias:"+newalias);
		// The loop unsets every alias that differs from newalias and keeps a matching one.
		// setAlias runs only when no match was found, so exactly one alias remains.
		boolean isAlias = false;
		List<String> aliaslist = MiPushClient.getAllAlias(context);
		for (String alias : aliaslist) {
			if (newalias.equals(alias)) {
				isAlias = true;
			} else {
				MiPushClient.unsetAlias(context, alias, null);
			}
		}
		if (!isAlias) {
			MiPushClient.setAlias(context, newalias, null);
		}
		// false means cached user info is tried first.
		refreshSubscriptions(context, false);
	}

	/**
	 * 刷新主播订阅
	 *
	 * @param refresh 是否强制刷新
	 */
	private void refreshSubscriptions(final Context context, boolean refresh) {
		// Does nothing when no user is logged in.
		if (UserSession.isLoggedIn()) {
			new UserInfoRequest(context).fetchUserInfo(refresh, UserSession.getKugouId(), new BaseProtocol.JsonArrayHandler() {
				@Override
				public void onNetworkError() {

				}

				@Override
				public void onFail(Integer errorCode, String errorMessage) {
					// Only a failure on cached data triggers a forced refetch; a failed forced
					// request stops here.
					if (isFromCache()) {
						refreshSubscriptions(context, true);
					}
				}

				@Override
				public void onJsonArray(JSONArray jsonArray) {
					if (isFromCache()) {
						long currentTime = System.currentTimeMillis();
						long historyTime = getLastUpdateTime();
						// 3600000 ms is one hour. Cached data saved 90 minutes ago (5400000 ms) is
						// refetched with refresh=true, while data from 30 minutes ago is used as
						// is.
						if (currentTime - historyTime > 3600000L) {
							Logger.debug("MIPush", "订阅列表超过缓存时间,重新请求");
							refreshSubscriptions(context, true);
							return;
						}
					}
					subscribeTopics(context, jsonArray);
				}
			});
		}
	}

	/**
	 * 订阅主题
	 */
	private void subscribeTopics(Context context, JSONArray jsonArray) {
		// Only adds subscriptions and never removes them; a null array does nothing. An element
		// that can't be read as a long throws JSONException, which skips that element, and the
		// loop goes on.
		if (jsonArray != null) {
			List<String> regTopicsList = MiPushClient.getAllTopic(context);  //获取订阅所有主题
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					long anchorId = jsonArray.getLong(i);
					String showChannel = buildTopic(anchorId);
					if (!regTopicsList.contains(showChannel)) {
						Logger.info("MIPush", "添加订阅:" + showChannel);
						MiPushClient.subscribe(context, showChannel, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 创建新的别名
	 *
	 * @param userId 用户ID
	 * @return 别名
	 */
	private String buildAlias(long userId) {
		// The alias is the MD5 of the id followed by the salt. sys mode puts "sys_" before the id,
		// so the same user gets a different alias in each mode.
		String newAlias = "";
		if (sysMode == 0)
			newAlias = Md5Utils.md5(userId + "ALIAS_SALT_PLACEHOLDER");
		else
			newAlias = Md5Utils.md5("sys_" + userId + "ALIAS_SALT_PLACEHOLDER");
		return newAlias;
	}


	/**
	 * 创建新的展示主题
	 *
	 * @param userId 主播ID
	 * @return 主题
	 */
	private String buildTopic(long userId) {
		// Same hashing as buildAlias, but with "show" before the id, so a topic never equals the
		// alias for the same id.
		String regTopicNew = "";
		if (sysMode == 0)
			regTopicNew = Md5Utils.md5("show" + userId + "ALIAS_SALT_PLACEHOLDER");
		else
			regTopicNew = Md5Utils.md5("sys_" + "show" + userId + "ALIAS_SALT_PLACEHOLDER");

		return regTopicNew;
	}


	@Override
	public void onLogout(Context context, long kugouId) {
		Logger.debug("MIPush", "logout success");
		List<String> aliaslist = MiPushClient.getAllAlias(context);
		// Unsets every alias on the device, not only the one built from kugouId.
		for (String alias : aliaslist) {
			MiPushClient.unsetAlias(context, alias, null);
		}
		List<String> topiclist = MiPushClient.getAllTopic(context);
		for (String topic : topiclist) {
			if (!TextUtils.isEmpty(topic)) {
				// Keeps the fixed topics that syncTopics manages and drops the others, such as the
				// per-id topics added by subscribeTopics.
				if (!(topic.startsWith("sys_") || topic.startsWith("fx2_") || topic.startsWith("shortVideo"))) {
					MiPushClient.unsubscribe(context, topic, null);
				}
			}
		}
	}

}
