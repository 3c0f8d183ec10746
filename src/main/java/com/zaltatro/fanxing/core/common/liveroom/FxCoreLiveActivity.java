/*
 * An activity without its own screen that routes launches into the app. A launch carrying an
 * "extra_datas" bundle, as from a notification, passes that bundle on. Any other launch turns its
 * data URI into a target bundle through ShortVideoNavigator. Either way it calls launchAppHome and
 * finishes. It also releases SessionManager and reports push clicks. It stays registered on
 * EventBus from onCreate to onDestroy: a message event 257 reruns the URI routing, and a
 * LogoutEvent ends the process.
 */
package com.zaltatro.fanxing.core.common.liveroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.modul.user.model.LogoutEvent;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.shortvideo.common.event.MessageEvent;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.HashMap;

public class FxCoreLiveActivity extends Activity {

    private Uri dataUri;

    /**
     * Puts args under "extra_datas", which makes onCreate take the notification path. NEW_TASK is
     * added because starting an activity from a non-activity context requires it.
     */
    public static Intent createIntent(Context context, boolean homePage, Bundle args) {
        Intent intent = new Intent(context, FxCoreLiveActivity.class);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("extra_datas", args);
        intent.putExtra("extra_homepage", homePage);

        return intent;
    }

    /**
     * Builds a VIEW intent limited to this app's package. It carries no "extra_datas", so if it
     * resolves to this activity, onCreate routes by the URI.
     */
    public static Intent createUrlIntent(Context context, boolean homePage, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setData(Uri.parse(url));
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_homepage", homePage);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy; the onEventMainThread handlers only receive
        // events while the activity is registered.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();

        // # Push Process
        String pushId = intent.getStringExtra("KEY_FROM_NOTIFICATION_ID");
        String eventId = intent.getStringExtra("KEY_FROM_NOTIFICATION_EVENT_ID");
        String notifyP2 = intent.getStringExtra("KEY_FROM_NOTIFICATION_P2");
        boolean isPassThrough = intent.getBooleanExtra("KEY_FROM_NOTIFICATION_PASSTHROUGH", false);

        // A push click is reported only when the notification id extra is non-empty. The
        // pass-through flag and push id are passed along but not reported.
        if (!TextUtils.isEmpty(pushId)) {
            trackPushClick(this, pushId, isPassThrough, eventId, notifyP2); // # Push Process
        }

        // Runs before either routing path, so any earlier session is released on every launch.
        SessionManager.getInstance().release();

        // 从通知栏消息进来
        if (intent.hasExtra("extra_datas")) {
            Bundle from = intent.getBundleExtra("extra_datas");

            // Reports only when there is a push id and a KEY_PUSH_MSG_ID extra.
            handlePushMessage(intent, pushId);

            ShortVideoNavigator.launchAppHome(this, from);
            finish();
        } else {
            // 从网页或者应用内其它Activity打开
            dataUri = intent.getData();

            // The URI is kept in a field so that the 257 event can repeat this routing later.
            handleDeepLink();
        }
    }

    /**
     * Always ends by launching home and finishing. A null URI, a different scheme or host, an
     * unknown action or an exception leaves from null, and home opens with no target. Exceptions
     * are logged, and launching continues with whatever from held at that point.
     */
    private void handleDeepLink() {
        Bundle from = null;

        try {
            if (dataUri != null) {
                String scheme = dataUri.getScheme();
                String host = dataUri.getHost();

                // Only this exact scheme and host pair is routed. Any other URI falls through to a
                // plain home launch.
                if ("kgshortvideo".equals(scheme) && "com.zaltatro.shortvideoapp".equals(host)) {
                    String action = dataUri.getQueryParameter("action");

                    if ("openShortVideoPlay".equals(action)) { // 播放视频
                        // A non-empty apiUrl selects list playback. Otherwise a single video is
                        // played by id, gif flag and link.
                        String apiUrl = getQueryString(dataUri, "apiUrl");

                        if (!TextUtils.isEmpty(apiUrl)) {
                            // A missing loadHotList counts as false.
                            boolean isHotList = getBooleanQueryParam(dataUri, "loadHotList", false);
                            String requestType = getQueryString(dataUri, "type");
                            String videoList = getQueryString(dataUri, "videoList");
                            String index = getQueryString(dataUri, "index");
                            String apiParams = getQueryString(dataUri, "apiParams");

                            from = ShortVideoNavigator.svPlayerFromList(isHotList, index, videoList, apiUrl, requestType, apiParams);
                        } else {
                            String videoId = getQueryString(dataUri, "videoId");
                            String isGif = getQueryString(dataUri, "gif");
                            String link = getQueryString(dataUri, "link");

                            from = ShortVideoNavigator.svPlayerForVideo(videoId, isGif, link);
                        }
                    } else if ("openShortVideoTopic".equals(action)) { // 播放话题
                        String topicId = getQueryString(dataUri, "topicId");

                        from = ShortVideoNavigator.topicBundle(topicId);
                    } else if ("openShortVideoMusic".equals(action) || "openShortVideoUserMusic".equals(action)) {
                        String audioId = getQueryString(dataUri, "audioId");
                        String hash = getQueryString(dataUri, "hash");
                        String userAudioId = getQueryString(dataUri, "user_audio_id");

                        from = ShortVideoNavigator.audioTypeBundle(audioId, hash, userAudioId);
                    } else if ("openShortVideoRecord".equals(action)) { // 跳录制页面
                        String type = getQueryString(dataUri, "type");
                        String audioId = getQueryString(dataUri, "audioId");
                        // Falls back to alternate parameter names. With no audioId, songId is
                        // used; with no fileHash, songHash is used. Both fallbacks give "" when
                        // absent.
                        if (TextUtils.isEmpty(audioId))
                        {
                            audioId = getQueryString(dataUri, "songId");
                        }
                        String songHash = getQueryString(dataUri, "fileHash");
                        if (TextUtils.isEmpty(songHash))
                        {
                            songHash = getQueryString(dataUri, "songHash");
                        }
                        String userAudioId = getQueryString(dataUri, "userAudioId");
                        String topicId = getQueryString(dataUri, "topicId");
                        String topicName = getQueryString(dataUri, "title");
                        String costarVideoId = getQueryString(dataUri, "costarVideoId");
                        String isCostarVideo = getQueryString(dataUri, "isCostarVideo");
                        // "params" comes from the intent extras, not from the URI.
                        String param = getIntent().getStringExtra("params");
                        from = ShortVideoNavigator.svRecordFromH5(type, audioId, songHash, userAudioId, topicId, topicName, costarVideoId, isCostarVideo, param, true);
                        String h5Source = getQueryString(dataUri, "h5Source");
                        from.putString("h5Source", h5Source);
                        // Android's boolean parsing treats "false" or "0" as false and any other
                        // present value as true. A missing isBpt therefore counts as true, and
                        // isBpt=no also gives true.
                        boolean isBpt = dataUri.getBooleanQueryParameter("isBpt", true);
                        from.putBoolean("isBpt", isBpt);
                    } else if ("openShortVideoRecordPage".equals(action)) { // 跳录制页面
                        // Unlike the other branches, most values here are read raw and decoded
                        // only once. A missing one is null rather than "". Only userAudioId and
                        // h5Source go through getQueryString.
                        String songName = dataUri.getQueryParameter("songName");
                        String songHash = dataUri.getQueryParameter("songHash");
                        String songId = dataUri.getQueryParameter("songId");
                        String userAudioId = getQueryString(dataUri, "userAudioId");
                        String topicId = dataUri.getQueryParameter("topicId");
                        String topicName = dataUri.getQueryParameter("topicName");
                        String param = getIntent().getStringExtra("params");
                        from = ShortVideoNavigator.svRecordFromSong(songName, songHash, songId, userAudioId, topicName, topicId, param);
                        String h5Source = getQueryString(dataUri, "h5Source");
                        from.putString("h5Source", h5Source);
                        boolean isBpt = dataUri.getBooleanQueryParameter("isBpt", true);
                        from.putBoolean("isBpt", isBpt);
                    }
                    else if ("openUserSpace".equals(action)) {
                        String pid = getQueryString(dataUri, "pid");
                        from = ShortVideoNavigator.userInfoBundle(pid);
                    }
                    else if ("openShortVideoFocusList".equals(action)) { // 跳短视频Tab栏
                        from = ShortVideoNavigator.focusBundle();
                    } else if ("openShortVideoTopicTab".equals(action)) {
                        from = ShortVideoNavigator.topicListBundle();
                    } else if ("openShortVideoLogin".equals(action)) {
                        from = ShortVideoNavigator.loginBundle();
                    } else if ("openShortVideoHomeTab".equals(action)) {
                        from = ShortVideoNavigator.homeRecommendBundle();
                    } else if ("openShortVideoCategoryTab".equals(action)) {
                        from = ShortVideoNavigator.categoryBundle();
                    } else if ("openShortVideoMessageTab".equals(action)) {
                        String pid = getQueryString(dataUri, "pid");
                        from = ShortVideoNavigator.messageUserBundle(pid);
                    } else if ("openShortVideoMessagePraise".equals(action)) {
                        String pid = getQueryString(dataUri, "pid");
                        from = ShortVideoNavigator.praiseMessageBundle(pid);
                    } else if ("openShortVideoMessageFans".equals(action)) {
                        String pid = getQueryString(dataUri, "pid");
                        from = ShortVideoNavigator.fansMessageBundle(pid);
                    } else if ("openShortVideoMessageComment".equals(action)) {
                        String pid = getQueryString(dataUri, "pid");
                        from = ShortVideoNavigator.commentMessageBundle(pid);
                    } else if ("openShortVideoMessageMine".equals(action)) {
                        String pid = getQueryString(dataUri, "pid");
                        from = ShortVideoNavigator.mineMessageBundle(pid);
                    } else if ("openShortVideoMessageCostarAssistant".equals(action)) {
                        String pid = getQueryString(dataUri, "pid");
                        from = ShortVideoNavigator.costarAssistantBundle(pid);
                    } else if ("openShortVideoMessageDKAssistant".equals(action)) { //唱点小助理
                        String pid = getQueryString(dataUri, "pid");
                        from = ShortVideoNavigator.dkAssistantBundle(pid);
                    } else if ("openShortVideoWebView".equals(action)) {
                        String url = getQueryString(dataUri, "url");
                        from = ShortVideoNavigator.h5Bundle(url);
                    } else if ("openShortVideoMineTab".equals(action)) {
                        from = ShortVideoNavigator.mineBundle();
                    } else if ("openBunchVideoPlay".equals(action)) {
                        String lvid = getQueryString(dataUri, "lvid");
                        from = ShortVideoNavigator.bunchVideoBundle(lvid);
                    } else if ("openShortVideoKaDian".equals(action)) {
                        String songHash = getQueryString(dataUri, "songHash");
                        String songId = getQueryString(dataUri, "songId");
                        String h5Source = getQueryString(dataUri, "h5Source");
                        String topicId = getQueryString(dataUri, "topicId");
                        String param = getIntent().getStringExtra("params");
                        from = ShortVideoNavigator.kadianSelectBundle(songHash, songId, h5Source, param);
                        from.putString("topicId", topicId);

                    } else if ("openShortVideoLv".equals(action)) {
                        String songHash = getQueryString(dataUri, "songHash");
                        String songId = getQueryString(dataUri, "songId");
                        String h5Source = getQueryString(dataUri, "h5Source");
                        String topicId = getQueryString(dataUri, "topicId");
                        String param = getIntent().getStringExtra("params");
                        from = ShortVideoNavigator.shortVideoLvBundle(songHash, songId, h5Source, param);
                        from.putString("topicId", topicId);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e.toString(), e);
        }

        if (from != null) {
            // The transparent-splash flag is added only when a target bundle was built.
            from.putBoolean("extra_show_transparent_splash", true);
        }

        ShortVideoNavigator.launchAppHome(getApplicationContext(), from);
        finish();
    }

    /**
     * Returns "" when the parameter is missing, because decoding null throws and the catch keeps
     * the default. Malformed escapes also give "". getQueryParameter has already decoded the value
     * once, so this decodes it twice: "%2520" becomes "%20" and then " ", and a "+" becomes a
     * space.
     */
    private String getQueryString(Uri uri, String queryName) {
        String result = "";
        try {
            String param = uri.getQueryParameter(queryName);
            result = URLDecoder.decode(param, "utf-8");
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Any exception, such as one from a URI that cannot hold query parameters, gives defaultValue.
     */
    private boolean getBooleanQueryParam(Uri uri, String queryName, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = uri.getBooleanQueryParameter(queryName, defaultValue);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Event 257 reruns the URI routing with the stored dataUri, unless the activity is already
     * finishing.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event == null)
            return;

        if (event.what == 257) {

            if (!this.isFinishing()) {
                handleDeepLink();
            }
        }
    }

    /**
     * Finishes, clears the image cache, then calls System.exit(0), which ends the whole process.
     */
    public void onEventMainThread(LogoutEvent event) {

        if (event == null)
            return;

        finish();
        AppGlobal.clearImageCache();
        System.exit(0);
    }


    /**
     * Only eventId and notifyP2 are reported, under the "dk_push_msg_click" event.
     */
    private void trackPushClick(Context context, String pushId, boolean passThrough, String eventId, String notifyP2) {
        StatisticsReporter.report("dk_push_msg_click", eventId, notifyP2);
    }

    private void handlePushMessage(Intent intent, String pushId) {
        if (!TextUtils.isEmpty(pushId) && intent.hasExtra("KEY_PUSH_MSG_ID")) {
            reportPushMessage(intent);
        }
    }

    /**
     * Builds parameters only for message types 110, 111 and 112. p1 is the message id. p2 is the
     * message type, except for 112, where it is the report type: type "110" gives p2 "110", while
     * type "112" with report type "3" gives p2 "3".
     */
    private void reportPushMessage(Intent intent) {
        String msgId = intent.getStringExtra("KEY_PUSH_MSG_ID");
        String msgType = intent.getStringExtra("KEY_PUSH_MSG_TYPE");
        String pushType = intent.getStringExtra("KEY_PUSH_MSG_PUSH_TYPE");

        String commentType = intent.getStringExtra("KEY_PUSH_MSG_REPORT_TYPE");

        if ("110".equals(msgType)
                || "111".equals(msgType)
                || "112".equals(msgType)) {



            HashMap<String, String> params = new HashMap<String, String>();
            params.put("p1", msgId);
            params.put("p2", !"112".equals(msgType) ? msgType : commentType);
            if (TextUtils.equals(pushType, "2")) {
            }
        }
    }
}
