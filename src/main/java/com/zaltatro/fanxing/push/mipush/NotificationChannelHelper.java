/*
 * Makes sure a notification channel exists for a given channel id on Android 8.0 and later; on
 * older versions both methods do nothing. createChannelForNotification takes the id from the
 * notification and passes it on when it isn't empty. Two known ids get their own name and
 * importance, and any other id keeps the initial name with default importance.
 */
package com.zaltatro.fanxing.push.mipush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.Logger;

/**
 * Notification Channel创建帮助类
 */

public class NotificationChannelHelper {

	/**
	 * 创建通道
	 */
	public static void createChannelForNotification(Context context, Notification notification) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = notification.getChannelId();
			if (TextUtils.isEmpty(channelId)) {
				// An empty id is logged and no channel is created.
				Logger.error("channelId was not set");
				return;
			}

			createNotificationChannel(context, channelId);
		}
	}

	public static void createNotificationChannel(Context context, String channelId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				String channelName = "示例应用消息提示";
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				// "sv_push" and unknown ids make sound at default importance; "sv_normal" uses low
				// importance, which is silent.
				switch (channelId) {
					case "sv_push":
						channelName = "示例应用推送消息";
						importance = NotificationManager.IMPORTANCE_DEFAULT; //默认声音 振动
						break;
					case "sv_normal":
						channelName = "示例应用消息提示";
						importance = NotificationManager.IMPORTANCE_LOW; //无声音
						break;
				}
				NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
				// Calling this again with an existing id does not reset an importance the user has
				// changed.
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

}
