/*
 * Receives Xiaomi push SDK callbacks and turns each pass-through, arrived or clicked message into
 * a navigation intent, a local notification, message-center entries and statistics events. Each of
 * the three message callbacks first runs dispatchMessage, which picks a branch by the extra "type"
 * code, builds a FxCoreLiveActivity intent carrying notification and message extras, and passes it
 * to dispatchNotificationWithReport. A handle method then reports arrival and display statistics
 * for supported types. On arrival outside MIUI the app posts its own notification, either a custom
 * layout with an optional image or a plain one, and clears the SDK's copy; on click it starts the
 * intent. The extras field is shared: dispatchMessage stores the current message's map and
 * reportPushStat reads it, so dispatchMessage must run first.
 */
package com.zaltatro.fanxing.push.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.liveroom.FxCoreLiveActivity;
import com.zaltatro.fanxing.core.common.liveroom.ShortVideoNavigator;
import com.zaltatro.fanxing.core.common.prefs.PrefsStore;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.NotificationSettingChecker;
import com.zaltatro.fanxing.core.common.utils.RomPropertyUtil;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.stats.StatsDispatcher;
import com.zaltatro.fanxing.push.entity.PushMsg;
import com.zaltatro.fanxing.push.mipush.NotificationChannelHelper;
import com.zaltatro.fx.ums.report.PushReporter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.ParseUtils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.MsgContentEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.manager.MsgCenterManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 小米推送的回调函数
 */
public class MessageReceiver extends PushMessageReceiver {
    /**
     * Holds -1 until the first onCommandResult, which overwrites it with the SDK's result code for
     * the last command.
     */
    private long resultCode = -1;
    /**
     * Reason text from the last command result, stored alongside resultCode.
     */
    private String reason;
    /**
     * Name of the last command the SDK reported; only "register" triggers any work.
     */
    private String command;
    /**
     * Set from the first command argument when a "register" command succeeds.
     */
    private String registrationId;
    //当前推送消息的附加数据
    private Map<String, String> extras;

    /**
     * Pass-through messages are delivered to the app silently, so dispatchMessage records
     * message-center entries for them but posts no notification.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        // dispatchMessage must run before handlePassThroughMessage, because reportPushStat reads
        // this.extras, which dispatchMessage assigns.
        dispatchMessage(context,miPushMessage, 1);
        handlePassThroughMessage(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // Action type 3 makes dispatchNotificationWithReport start the built intent directly
        // instead of posting anything.
        super.onNotificationMessageClicked(context, miPushMessage);
        dispatchMessage(context,miPushMessage, 3);
        handleClickedMessage(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        // Action type 2 is the only path on which this receiver posts its own notification, and
        // only on non-MIUI ROMs.
        dispatchMessage(context,miPushMessage, 2);
        handleArrivedMessage(context, miPushMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        super.onReceiveMessage(context, message);
    }

    /**
     * 客户端发送请求到小米推送服务端之后,异步返回结果的处理
     * */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Arguments are read defensively: an absent or short argument list gives null for cmdArg1
        // and cmdArg2 instead of throwing.
        command = message.getCommand();
        List<String> arg = message.getCommandArguments();
        String cmdArg1 = ((arg != null && arg.size() > 0) ? arg.get(0) : null);
        String cmdArg2 = ((arg != null && arg.size() > 1) ? arg.get(1) : null);

        resultCode = message.getResultCode();
        reason = message.getReason();
        // Only result code 0 is acted on; any other code just leaves resultCode and reason
        // recorded.
        if(resultCode == 0){
            if ("register".equals(command)) {
                // For a register command, the first argument is the registration id returned by
                // the push service.
                registrationId = cmdArg1;
                // Statistics are initialised once registration succeeds, and the user id is bound
                // only when a session is already logged in.
                StatsDispatcher.init(context);
                if (UserSession.isLoggedIn()) {
                    StatsDispatcher.onUidEnter(context, UserSession.getKugouId());
                }
            } else if ("set-alias".equals(command)) {

            } else if ("unset-alias".equals(command)) {

            } else if ("subscribe-topic".equals(command)) {

            } else if ("unsubscibe-topic".equals(command)) {

            } else if ("accept-time".equals(command)) {

            }
        }
    }

    /**
     * 收到推送消息的分发函数
     * @param context
     * @param miPushMessage - 消息实体
     * @param actionType - 动作类型， 1:透传消息 2:通知到达 3:通知点击
     */
    private void dispatchMessage(Context context,MiPushMessage miPushMessage, int actionType){
        //获取推送消息内容
        extras = miPushMessage.getExtra();
        //获取通知Id
        String senderId = miPushMessage.getMessageId();
        //获取标题
        String title = miPushMessage.getTitle();
        //获取消息内容
        String messageContent = miPushMessage.getDescription();
        // Forwarded into the intent, where putNotifyExtras turns it into a boolean that is true
        // only for the value 1.
        int passThrough = miPushMessage.getPassThrough();
        //消息中的类型字段
        String contentType = extras.get("type");
        // Defaults to an empty string so every branch can pass eventId to the intent and
        // statistics without a null check.
        String eventId = "";
        if(extras.containsKey("event")) {
            eventId = extras.get("event");
        }
        if(Logger2.isEnabled()) {
            Logger2.log("mipush actionType: " + actionType);
            Logger2.log("mipush message: " + miPushMessage.toString());
        }
        // Type 110 opens the short-video home. Empty msgid and push_type default to "0" and "1" so
        // the intent always carries both values.
        if ("110".equals((contentType))) {  //普通推送
            String icon = extras.get("img");
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            msgId = TextUtils.isEmpty(msgId) ? "0" : msgId;
            push_type = TextUtils.isEmpty(push_type) ? "1" : push_type;
            Bundle bundle = ShortVideoNavigator.svHomeBundle();
            Intent intent = FxCoreLiveActivity.createIntent(context, true, bundle);
            putNotifyExtras(intent, passThrough, senderId, eventId, "");
            putMessageExtras(intent, msgId, contentType, push_type);
            // senderId is the SDK message id, so redelivery of the same message maps to the same
            // local notification id and replaces the earlier one.
            dispatchNotification(actionType, senderId, context, title, messageContent, intent, generateNotifyId(senderId), icon, true, eventId);
        }else if("111".equals(contentType)) {  //用户关注的话题的新消息
            String icon = extras.get("img");
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            String createTimeStr = extras.get("create_time");
            String videoTitle = extras.get("title");
            String topicId = extras.get("topicId");
            msgId = TextUtils.isEmpty(msgId) ? "0" : msgId;
            push_type = TextUtils.isEmpty(push_type) ? "1" : push_type;
            Bundle bundle = ShortVideoNavigator.topicDetailBundle(topicId);
            Intent intent = FxCoreLiveActivity.createIntent(context, true, bundle);
            putNotifyExtras(intent, passThrough, senderId, eventId, topicId);
            putMessageExtras(intent, msgId, contentType, push_type);
            dispatchNotificationWithReport(actionType, senderId, context, title, messageContent, intent, generateNotifyId(senderId), icon, true, eventId, topicId);
            // The message-center entry is added only for pass-through delivery, so a notification
            // that later arrives or is clicked does not add it again.
            if(actionType == 1) {
                long time = ParseUtils.parseLong(createTimeStr);
                MsgContentEntity entity = new MsgContentEntity(0L, "", messageContent, videoTitle);
                MsgCenterManager.addMessageAndNotify(5, entity, time);
            }
        }else if("112".equals(contentType)) {  //用户关注的人的新消息
            String icon = extras.get("img");
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            String createTimeStr = extras.get("create_time");
            String videoTitle = extras.get("title");
            String videoId = extras.get("videoId");
            String gif = extras.get("gif");
            String videoUrl = extras.get("link");
            String nickName = extras.get("nickname");
            String commentId = extras.get("comment_id");
            String msg_type = extras.get("msg_type");
            String commentContent = extras.get("content");
            // TextUtils.equals treats a missing key as not equal, so the flag is true only when
            // the extra is exactly "1".
            boolean addMsgCenter = TextUtils.equals("1", extras.get("add_msg_center"));
            String atmeType = extras.get("atme_type");
            msg_type = TextUtils.isEmpty(msg_type) ? "0" : msg_type;
            msgId = TextUtils.isEmpty(msgId) ? "0" : msgId;
            push_type = TextUtils.isEmpty(push_type) ? "1" : push_type;
            // The player gets push_type when msg_type is "112" and msg_type otherwise; for example
            // msg_type "3" with push_type "2" passes "3".
            Bundle bundle = ShortVideoNavigator.svPlayerWithComment(videoId, gif, videoUrl, "112".equals(msg_type) ? push_type : msg_type, commentId);
            Intent intent = FxCoreLiveActivity.createIntent(context, true, bundle);
            putNotifyExtras(intent, passThrough, senderId, eventId, videoId);
            // Unlike the other branches, msg_type is also written into the intent as the report
            // type.
            putMessageExtrasWithReport(intent, msgId, contentType, push_type, msg_type);
            dispatchNotificationWithReport(actionType, senderId, context, title, messageContent, intent, generateNotifyId(senderId), icon, true, eventId, videoId);
            int msgType = ParseUtils.parseInt(msg_type);
            // A message-center entry is added on pass-through or arrival, and only when
            // add_msg_center is "1" or msg_type parses to 5; a click never adds one.
            if((actionType == 1 || actionType == 2) && (addMsgCenter || msgType == 5)) {
                long time = ParseUtils.parseLong(createTimeStr);
                MsgContentEntity entity = new MsgContentEntity(0L, nickName, commentContent, videoTitle);
                entity.type = ParseUtils.parseInt(atmeType);
                // For msg_type 8 the title depends on atme_type: 1 selects the video mention text,
                // 2 the comment mention text, and any other value keeps the title from the
                // constructor. The entry is then stored under type 8 rather than 5.
                if (msgType == 8) {
                    entity.title = entity.type == 1 ? "有好友在视频中@了你" : (entity.type == 2 ? "有好友在评论中@了你" : entity.title);
                };
                MsgCenterManager.addMessageAndNotify(msgType, entity, time);
            }
        }else if("103".equals(contentType)) {  //活动页
            String icon = extras.get("img");
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            String createTimeStr = extras.get("create_time");
            String videoTitle = extras.get("title");
            String url = extras.get("activityUrl");
            msgId = TextUtils.isEmpty(msgId) ? "0" : msgId;
            push_type = TextUtils.isEmpty(push_type) ? "1" : push_type;
            Bundle bundle = ShortVideoNavigator.h5Bundle(url);
            Intent intent = FxCoreLiveActivity.createIntent(context, true, bundle);
            putNotifyExtras(intent, passThrough, senderId, eventId, "");
            putMessageExtras(intent, msgId, contentType, push_type);
            dispatchNotification(actionType, senderId, context, title, messageContent, intent, generateNotifyId(senderId), icon, true, eventId);
            if(actionType == 1) {
                long time = ParseUtils.parseLong(createTimeStr);
                MsgContentEntity entity = new MsgContentEntity(0L, "", "", videoTitle);
                MsgCenterManager.addMessageAndNotify(5, entity, time);
            }
        }else if("116".equals(contentType)) { //收藏音乐
            String icon = extras.get("img");
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            String createTimeStr = extras.get("create_time");
            String musicId = extras.get("audio_id");
            if (TextUtils.isEmpty(musicId)) {
                musicId = extras.get("audioId");
            }
            String userMusicId = extras.get("user_audio_id");
            Bundle bundle = ShortVideoNavigator.musicCollectionBundle(musicId, userMusicId);
            Intent intent = FxCoreLiveActivity.createIntent(context, true, bundle);
            putNotifyExtras(intent, passThrough, senderId, eventId, "");
            // Unlike the branches above, msgId and push_type are passed through without defaults,
            // so the intent may carry null or empty values for them.
            putMessageExtras(intent, msgId, contentType, push_type);
            dispatchNotification(actionType, senderId, context, title, messageContent, intent, generateNotifyId(senderId), icon, true, eventId);
            if(actionType == 1) {
                long time = ParseUtils.parseLong(createTimeStr);
                // The entry uses the notification title itself, not an extra "title" field as the
                // other branches do.
                MsgContentEntity entity = new MsgContentEntity(0L, "", messageContent, title);
                MsgCenterManager.addMessageAndNotify(5, entity, time);
            }
        }else if("113".equals(contentType)) {
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            Bundle bundle = ShortVideoNavigator.messageBundle();
            Intent intent = FxCoreLiveActivity.createIntent(context, true, bundle);
            putNotifyExtras(intent, passThrough, senderId, eventId, "");
            putMessageExtras(intent, msgId, contentType, push_type);
            dispatchNotification(actionType, senderId, context, title, messageContent, intent, generateNotifyId(senderId), "", false, eventId);
        }else if("117".equals(contentType)) {
            String icon = extras.get("img");
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            String createTimeStr = extras.get("create_time");
            String videoTitle = extras.get("title");
            Intent intent = FxCoreLiveActivity.createIntent(context, true, new Bundle());
            putNotifyExtras(intent, passThrough, senderId, eventId, "");
            putMessageExtras(intent, msgId, contentType, push_type);
            dispatchNotification(actionType, senderId, context, title, messageContent, intent, generateNotifyId(senderId), icon, true, eventId);
            if(actionType == 1) {
                long time = ParseUtils.parseLong(createTimeStr);
                MsgContentEntity entity = new MsgContentEntity(0L, "", "", videoTitle);
                MsgCenterManager.addMessageAndNotify(5, entity, time);
            }
        }else if("114".equals(contentType)) {  //话题
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            String icon = extras.get("img");
            Bundle bundle = ShortVideoNavigator.topicListBundle();
            Intent intent = FxCoreLiveActivity.createIntent(context, true, bundle);
            putNotifyExtras(intent, passThrough, senderId, eventId, "");
            putMessageExtras(intent, msgId, contentType, push_type);
            dispatchNotification(actionType, senderId, context, title, messageContent, intent, generateNotifyId(senderId), icon, true, eventId);
        }else if("115".equals(contentType)) {  //合拍
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            String icon = extras.get("img");
            String videoId = extras.get("videoId");
            Bundle bundle = ShortVideoNavigator.costarListBundle(videoId);
            Intent intent = FxCoreLiveActivity.createIntent(context, true, bundle);
            putNotifyExtras(intent, passThrough, senderId, eventId, "");
            putMessageExtras(intent, msgId, contentType, push_type);
            dispatchNotification(actionType, senderId, context, title, messageContent, intent, generateNotifyId(senderId), icon, true, eventId);
        }else if("121".equals(contentType)) {  //助手消息
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            String createTimeStr = extras.get("create_time");
            String videoTitle = extras.get("title");
            // Concatenating with "" turns the id into a string.
            Bundle bundle = ShortVideoNavigator.dkAssistantBundle(UserSession.getKugouId() + "");
            Intent intent = FxCoreLiveActivity.createIntent(context, true, bundle);
            putNotifyExtras(intent, passThrough, senderId, eventId, "");
            putMessageExtras(intent, msgId, contentType, push_type);
            dispatchNotification(actionType, senderId, context, title, messageContent, intent, generateNotifyId(senderId), "", false, eventId);
            if(actionType == 1) {
                long time = ParseUtils.parseLong(createTimeStr);
                MsgContentEntity entity = new MsgContentEntity(0L, "", messageContent, videoTitle);
                MsgCenterManager.addMessageAndNotify(5, entity, time);
            }
        }else if("119".equals(contentType) ||
                 "120".equals(contentType) ||
                 "122".equals(contentType)) {
            String createTimeStr = extras.get("create_time");
            String videoTitle = extras.get("title");
            if(actionType == 1) {
                long time = ParseUtils.parseLong(createTimeStr);
                MsgContentEntity entity = new MsgContentEntity(0L, "", messageContent, videoTitle);
                MsgCenterManager.addMessageAndNotify(5, entity, time);
            }
        }else if("130".equals(contentType)) {
            // Type 130 opens a video bunch identified by "lvid".
            String icon = extras.get("img");
            String createTimeStr = extras.get("create_time");
            String videoTitle = extras.get("title");
            String bunchId = extras.get("lvid");
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            Bundle bundle = ShortVideoNavigator.bunchVideoBundle(bunchId);
            // The source marker is added to the bundle before it goes into the intent, so the
            // opened screen receives it together with the other bundle values.
            bundle.putInt("key.from", 137);
            Intent intent = FxCoreLiveActivity.createIntent(context, true, bundle);
            putNotifyExtras(intent, passThrough, senderId, eventId, "");
            putMessageExtras(intent, msgId, contentType, push_type);
            dispatchNotification(actionType, senderId, context, title, messageContent, intent, generateNotifyId(senderId), icon, true, eventId);
            if(actionType == 1) {
                long time = ParseUtils.parseLong(createTimeStr);
                MsgContentEntity entity = new MsgContentEntity(0L, "", messageContent, videoTitle);
                MsgCenterManager.addMessageAndNotify(5, entity, time);
            }
        }

        //非MIUI环境下，通知到达后清除该条推送通知
        if (actionType == 2 && !RomPropertyUtil.isMiui()) {
            // The SDK's own notification is cleared after the branch above has posted a
            // replacement. This runs for every type, including types with no branch, whose SDK
            // notification is then removed without a replacement.
            MiPushClient.clearNotification(context, miPushMessage.getNotifyId());
        }
    }

    /**
     * 分发通知的函数
     * @param actionType - 动作类型， 1:透传消息 2:通知到达 3:通知点击
     * @param miNotifyid - 三方推送的通知id
     * @param context
     * @param title - 消息标题
     * @param message - 消息内容
     * @param intent - 跳转的意图
     * @param notifyId - 内部的通知消息id
     * @param img - 通知图片地址
     * @param isSurpriseNotify - 是否使用自定义布局的通知
     * @param eventId - 统计事件id
     */
    private void dispatchNotification(int actionType, String miNotifyid, Context context, String title, String message, Intent intent,
                                      int notifyId, String img, boolean isSurpriseNotify, String eventId) {
        // Delegates with an empty P2, so statistics events from these callers carry an empty
        // second parameter.
        dispatchNotificationWithReport(actionType, miNotifyid, context, title, message, intent, notifyId, img, isSurpriseNotify, eventId, "");
    }

    /**
     * notifyP2 becomes the second statistics parameter, for example the topic id for type 111 or
     * the video id for type 112.
     */
    private void dispatchNotificationWithReport(int actionType, String miNotifyid, Context context, String title, String message, Intent intent,
                                                int notifyId, String img, boolean isSurpriseNotify, String eventId, String notifyP2) {
        // A click starts the intent and returns without reporting any statistics event.
        if (actionType == 3) {  //通知点击
            context.startActivity(intent);
        } else {
            if (actionType == 2) {
                // The fallback draws from 1000..1999, a range that does not overlap the 0..999 ids
                // from generateNotifyId.
                if (notifyId == -1) {
                    notifyId = new Random().nextInt(1000) + 1000;
                }
                //MIUI环境下不自行弹出通知
                if (!RomPropertyUtil.isMiui()) {
                    if (isSurpriseNotify) {
                        showLiveNotification(false, context, title, message, intent, notifyId, img);
                    } else {
                        showNotification(context, title, message, intent, notifyId);
                    }
                }
            }
            // Both pass-through and arrival count as arrive; show is counted only when the user
            // has notifications enabled for the app.
            StatisticsReporter.onEvent("dk_push_msg_arrive", eventId, notifyP2);
            if (NotificationSettingChecker.getInstance(context).isNotificationEnabled()) {
                StatisticsReporter.onEvent("dk_push_msg_show", eventId, notifyP2);
            }
        }
    }


    /**
     * 显示通知栏
     *
     * @param context 上下文
     * @param message 通知内容
     */
    private void showNotification(Context context, String title, String message, Intent intent, int id) {
        if (Logger2.isEnabled())
            Logger2.log("mipush showNotify: message: " + message);

        // A plain notification is never posted with an empty body, although the title may be
        // empty.
        if (TextUtils.isEmpty(message))
            return;


        // Falls back to the app name, so the title is never empty.
        title = TextUtils.isEmpty(title) ? context.getText(R.string.fx_app_name).toString() : title;

        // Using the notification id as request code keeps pending intents apart per notification,
        // and FLAG_UPDATE_CURRENT refreshes the extras when the id repeats.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = new NotificationCompat.Builder(context, "sv_normal")
                .setContentTitle(title).setContentText(message)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.sv_ic_launcher)
                .setTicker(context.getString(R.string.fx_app_name))
                .setWhen(System.currentTimeMillis()).build();
        // Assigning rather than OR-ing sets auto-cancel as the only flag, so the notification goes
        // away when it is tapped.
        n.flags = Notification.FLAG_AUTO_CANCEL;

        SharedPreferences settingPre = PreferenceManager.getDefaultSharedPreferences(context);
        if (settingPre != null) {
            //振动开关开启，且未关闭振动提醒时才生效
            if (settingPre.getBoolean("bt_notify_vibrate", true)
                    && !"1".equals(PrefsStore.getValue(context, "vibrate_noti"))) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
            //声音开关开启，且未关闭声音提醒时才生效
            if (settingPre.getBoolean("bt_notify_sound", true)
                    && !"1".equals(PrefsStore.getValue(context, "sound_noti"))) {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
        }

        try {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The channel is set up just before notify, since the builder only names channel
                // "sv_normal"; exceptions from either call are caught and logged.
                NotificationChannelHelper.createChannelForNotification(context, n);
                notificationManager.notify(id, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static, so it can be called without a receiver instance. When an image URL is given, the
     * notification is posted from the loader callback after the image loads, not within this call.
     */
    public static void showLiveNotification(final boolean isLive, final Context context,
                                            final String title, final String message,
                                            final Intent intent, final int id, final String img) {
        if (Logger2.isEnabled())
            Logger2.log("mipush showOnLiveNotify: message: " + message);

        // With no image the notification is posted at once without a logo.
        if (TextUtils.isEmpty(img)) {
            showNotificationWithLogo(context, title, message, intent, id, null);
        } else {
            // Requests a 200x200 version of the image to keep the bitmap small for the
            // notification view.
            AppGlobal.getImageLoader().loadImage(ImageUrlUtils.getSizedUrl(img, "200x200"), new SimpleImageLoadListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    // A null bitmap skips the rounding step and yields a notification without a
                    // logo.
                    if (loadedImage != null) {
                        try {
                            //通知栏logo显示成圆角
                            loadedImage = BitmapUtil.toRoundCorner(loadedImage, ScreenUtils.dip2px(context, 8.0F));
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                    showNotificationWithLogo(context, title, message, intent, id, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            String failReason) {
                    // A failed load still posts the notification, just without a logo, so the
                    // message is not lost.
                    showNotificationWithLogo(context, title, message, intent, id, null);
                }
            });
        }
    }

    /**
     * Builds a custom-layout notification whose time text and when field both come from the same
     * Calendar reading, so they agree.
     */
    private static void showNotificationWithLogo(Context context, String title, String message, Intent intent, int id, Bitmap logo) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        String hourStr;
        String minStr;

        // Pads to two digits, so 9:05 renders as "09:05" and 14:30 as "14:30".
        if (hour < 10) hourStr = "0" + hour;
        else hourStr = "" + hour;

        if (min < 10) minStr = "0" + min;
        else minStr = "" + min;

        // Build.BRAND is compared case-sensitively, so only exactly "Meizu" or "SMARTISAN" selects
        // the small layout.
        boolean isSmall = (TextUtils.equals("Meizu", Build.BRAND) || TextUtils.equals("SMARTISAN", Build.BRAND));
        int layId = R.layout.fx_push_notify_layout;
        if (isSmall) {
            layId = R.layout.fx_push_notify_small_layout;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layId);
        // Without a logo the image view keeps whatever the layout defines.
        if (logo != null) {
            remoteViews.setImageViewBitmap(R.id.push_head_img, logo);
        }

        title = TextUtils.isEmpty(title) ? context.getText(R.string.fx_app_name).toString() : title;

        // Unlike showNotification, an empty message does not cancel posting; a default text is
        // shown instead.
        message = TextUtils.isEmpty(message) ? "新的短视频来了哦！" : message;

        remoteViews.setTextViewText(R.id.push_title_text, title);
        remoteViews.setTextViewText(R.id.push_message_text, message);
        remoteViews.setTextViewText(R.id.push_time_text, (hourStr + ":" + minStr));

        // Same per-id request code and FLAG_UPDATE_CURRENT rule as the plain notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Posted on channel "sv_push", separate from the "sv_normal" channel used for plain
        // notifications.
        Notification n = new NotificationCompat.Builder(context, "sv_push")
                .setContentTitle(title).setCustomContentView(remoteViews)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.sv_ic_launcher)
                .setTicker(context.getString(R.string.fx_app_name))
                .setWhen(calendar.getTimeInMillis()).build();
        n.flags = Notification.FLAG_AUTO_CANCEL;

        SharedPreferences settingPre = PreferenceManager.getDefaultSharedPreferences(context);
        if (settingPre != null) {
            //振动开关开启，且未关闭振动提醒时才生效
            if (settingPre.getBoolean("bt_notify_vibrate", true)
                    && !"1".equals(PrefsStore.getValue(context, "vibrate_noti"))) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
            //声音开关开启，且未关闭声音提醒时才生效
            if (settingPre.getBoolean("bt_notify_sound", true)
                    && !"1".equals(PrefsStore.getValue(context, "sound_noti"))) {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
        }

        try {
            // The manager lookup and notify sit inside the try, so any failure is logged and no
            // notification is shown.
            NotificationChannelHelper.createChannelForNotification(context, n);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, n);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps a message id to a notification id in 0..999: for example "abc" hashes to 96354, giving
     * 354. An empty id gets a random value in the same range.
     */
    private static int generateNotifyId(String senderId) {
        int result;
        if(TextUtils.isEmpty(senderId)) {
            result = new Random().nextInt(1000);
        }else {
            result = Math.abs(senderId.hashCode()) % 1000;
        }
        return result;
    }

    /**
     * The KEY_PUSH_MSG extras carry the message id, the extra type code and the push type into the
     * launched activity.
     */
    private  void putMessageExtras(Intent intent, String msgId, String contentType, String push_type) {
        intent.putExtra("KEY_PUSH_MSG_ID", msgId);
        intent.putExtra("KEY_PUSH_MSG_TYPE", contentType);
        intent.putExtra("KEY_PUSH_MSG_PUSH_TYPE", push_type);
    }

    /**
     * Adds msg_type as the report type; only the type 112 branch uses it.
     */
    private void putMessageExtrasWithReport(Intent intent, String msgId, String contentType, String push_type, String msg_type) {
        putMessageExtras(intent, msgId, contentType, push_type);
        intent.putExtra("KEY_PUSH_MSG_REPORT_TYPE", msg_type);
    }

    private void putNotifyExtras(Intent intent, int passThrough, String senderId, String eventId, String p2) {
        intent.putExtra("KEY_FROM_NOTIFICATION_ID", senderId);
        // Stored as a boolean: true only when passThrough is 1.
        intent.putExtra("KEY_FROM_NOTIFICATION_PASSTHROUGH", passThrough == 1);
        intent.putExtra("KEY_FROM_NOTIFICATION_EVENT_ID", eventId);
        // P2 carries the per-type statistics parameter, such as a topic or video id, and is empty
        // for most types.
        intent.putExtra("KEY_FROM_NOTIFICATION_P2", p2);
    }

    private void handleClickedMessage(Context context, MiPushMessage miPushMessage) {
        if(miPushMessage != null) {
            String notifyId = miPushMessage.getMessageId();
            if(!TextUtils.isEmpty(notifyId)) {
            }
        }
    }

    /**
     * Reports arrival statistics for supported types, then the display statistic only when
     * notifications are enabled.
     */
    private void handleArrivedMessage(Context context, MiPushMessage miPushMessage) {
        String notifyId = miPushMessage.getMessageId();
        if(!TextUtils.isEmpty(notifyId)) {
        }
        // This local map is the same message's extras that dispatchMessage just stored in the
        // field.
        Map<String, String> extras = miPushMessage.getExtra();
        if(extras != null && isSupportedExtra(extras)){
            reportPushStat(context, extras, 1);
            boolean isEnable = NotificationSettingChecker.getInstance(context).isNotificationEnabled();
            if (isEnable) {
                reportPushStat(context, extras, 2);
            }
        }
    }

    /**
     * For supported types this also sends PushReporter events: arrive and will_show always, and
     * open_show only when notifications are enabled.
     */
    private void handlePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        String notifyId = miPushMessage.getMessageId();
        if(!TextUtils.isEmpty(notifyId)) {
        }
        Map<String, String> extras = miPushMessage.getExtra();
        if(extras != null && isSupportedExtra(extras)){
            reportPushStat(context, extras, 1);
            // Parses the message together with the current push channel, so every report
            // identifies the delivering channel.
            PushMsg pushMsg = PushMsg.parseMessage(miPushMessage, PushReporter.getPushChannel());
            PushReporter.reportPush("fx_push_arrive", pushMsg);
            PushReporter.reportPush("fx_push_will_show", pushMsg);
            boolean isEnable = NotificationSettingChecker.getInstance(context).isNotificationEnabled();
            if (isEnable) {
                reportPushStat(context, extras, 2);
                PushReporter.reportPush("fx_push_open_show", pushMsg);
            }
        }
    }

    private boolean isSupportedExtra(Map<String, String> extras) {
        boolean isOK = false;
        if(extras != null) {
            String type = extras.get("type");
            // Because && binds tighter than ||, types 110, 111 and 112 pass unconditionally, while
            // type 103 passes only if the push_type key is present.
            isOK = TextUtils.equals(type, "110") || TextUtils.equals(type, "111") || TextUtils.equals(type, "112")
                || TextUtils.equals(type, "103") && extras.containsKey("push_type");
        }
        return isOK;
    }

    private void reportPushStat(Context context, Map<String, String> extras, int type) {
        if(extras != null && context != null) {
            String eventId = null;
            String extraType = extras.get("type");
            // Reads msgid, push_type and msg_type from the shared field, not from the extras
            // parameter, so dispatchMessage must already have stored the current message.
            String msgId = this.extras.get("msgid");
            String push_type = this.extras.get("push_type");
            String msgType = this.extras.get("msg_type");
            // Missing values default to "0", so a message without push_type is treated as push
            // type "0" here, whereas the dispatch branches default it to "1".
            extraType = TextUtils.isEmpty(extraType) ? "0" : extraType;
            msgType = TextUtils.isEmpty(msgType) ? "0" : msgType;
            msgId = TextUtils.isEmpty(msgId) ? "0" : msgId;
            push_type = TextUtils.isEmpty(push_type) ? "0" : push_type;
            switch (type) {
                case 1:
                    if (TextUtils.equals(push_type, "2")) {
                    }
                    break;
                case 2:
                    if (TextUtils.equals(push_type, "2")) {
                    }
                    break;
                case 3:
                    if (TextUtils.equals(push_type, "2")) {
                    }
                    break;
            }
            if(!TextUtils.isEmpty(eventId)) {
                Map<String, String> pMap = new HashMap();
                pMap.put("p1", msgId);
                // For type 112 the second parameter is msg_type; for any other type it is the type
                // code itself.
                pMap.put("p2", "112".equals(extraType) ? msgType : extraType);
            }
        }
    }

}
