package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.browser.ui.BrowserActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.ui.NewDeviceVerifyActivity;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateUserInfoActivity;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.modul.entrance.SvRecordEntranceHelper;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.modul.setting.ui.DKUserReportActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVBindPhoneFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVModifyPwdFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVUpdatePwdFragment;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.localvideo.ui.SVLocalVideoListActivity;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.coremodule.login.SVMainLoginActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SvMsgActivity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.report.OpusInfoCache;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;
import com.zaltatro.shortvideoapp.module.topiccollection.ui.TopicCollectionActivity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.tab.VideoBeatFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svmontage.module.player.cache.BunchVideoCache;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;
import com.zaltatro.svmontage.module.player.ui.BunchVideoActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面跳转：每个方法打开一个页面，并带上该页面读取的参数。
 * Screens registered in ActivityRouter are opened through it. Web addresses pass through
 * ConfigKeys.resolveUrl, so a run that points the app at another server gets its pages too.
 */
public final class PageRouter {

    private static final String TAG = "PageRouter";


    private PageRouter() {
    }

    // ------------------------------------------------------------------ helpers

    private static void start(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Logger.error(TAG, "cannot start " + intent, e);
        }
    }

    private static void startForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            Logger.error(TAG, "cannot start " + intent, e);
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ login

    public static Intent createLoginIntent(Context context, int fromSource) {
        Intent intent = new Intent(context, SVMainLoginActivity.class);
        intent.putExtra("KEY_FROM_SOURCE", fromSource);
        return intent;
    }

    public static void startLogin(Context context) {
        start(context, createLoginIntent(context, -1));
    }

    public static void openLogin(Context context, int fromSource) {
        start(context, createLoginIntent(context, fromSource));
    }

    public static void startLoginForActivity(Activity activity, int requestCode) {
        startForResult(activity, createLoginIntent(activity, -1), requestCode);
    }

    public static void startLoginForFragment(Fragment fragment, int requestCode) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        fragment.startActivityForResult(createLoginIntent(fragment.getActivity(), -1), requestCode);
    }

    public static void startLoginFromFragment(Fragment fragment, int requestCode) {
        startLoginForFragment(fragment, requestCode);
    }

    /** Device check after a password login from a new device (error 30768 with its data). */
    public static void openDeviceVerify(Context context, String data, String account, String md5Pwd) {
        String mobile = data;
        if (data != null && data.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(data);
                mobile = json.optString("mobile", json.optString("phone", ""));
            } catch (JSONException e) {
                mobile = "";
            }
        }
        Intent intent = new Intent(context, NewDeviceVerifyActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("account", account);
        intent.putExtra("pwdmd", md5Pwd);
        start(context, intent);
    }

    // ------------------------------------------------------------------ phone and password

    /**
     * Phone screens (type: 1 bind, 2/3 set password, 4/5 change password, 7 from login, 9 before
     * publishing...). With a phone number the old number is verified first; without one the bind
     * screen opens.
     */
    public static Intent createBindPhoneIntent(Context context, String title, int type, String phone) {
        // SVBindPhoneFragment reads the type: a given phone is verified there (type 5), then the password page opens.
        Intent intent = SVCommonFragmentActivity.createIntent(context, SVBindPhoneFragment.class.getName(), title);
        if (type == 1 && !TextUtils.isEmpty(phone)) {
            type = 5;
        }
        intent.putExtra("KEY_FROM_SOURCE", type);
        intent.putExtra("KEY_USER_PHONE", phone == null ? "" : phone);
        return intent;
    }

    public static void openBindPhone(Context context, String title, int type, String phone) {
        start(context, createBindPhoneIntent(context, title, type, phone));
    }

    /** The bind screen for a result (requestCode), e.g. before a reward needs a phone. */
    public static void openBindPhone(Activity activity, String title, int type, int requestCode) {
        startForResult(activity, createBindPhoneIntent(activity, title, type, ""), requestCode);
    }

    public static void openBindPhonePage(Context context, String title, int type, String phone) {
        openBindPhone(context, title, type, phone);
    }

    public static void startBindPhoneForResult(Activity activity, String title, int type, int requestCode) {
        startForResult(activity, createBindPhoneIntent(activity, title, type, ""), requestCode);
    }

    /** Set a password (account without one). */
    public static void openSetPassword(Context context) {
        start(context, SVCommonFragmentActivity.createIntent(context, SVModifyPwdFragment.class.getName(), "设置密码"));
    }

    /** Change the password. */
    public static void openUpdatePassword(Context context) {
        start(context, SVCommonFragmentActivity.createIntent(context, SVUpdatePwdFragment.class.getName(), "修改密码"));
    }

    public static void openUpdateUserInfo(Context context) {
        start(context, new Intent(context, UpdateUserInfoActivity.class));
    }

    /** The account-cancel page (config "cancel_account_url"). */
    public static void openCancelAccount(Context context) {
        String url = DKConfigHelper.getString("cancel_account_url",
                "http://mlive.music.example/staticPub/mobile/cancelAccount/index.html");
        Intent intent = createBrowserIntent(context, url, false);
        intent.putExtra("KEY_IS_CANCEL_ACCOUNT", true);
        start(context, intent);
    }

    // ------------------------------------------------------------------ web

    public static Intent createBrowserIntent(Context context, String url, boolean showMoreButton) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("key_url", ConfigKeys.resolveUrl(url));
        intent.putExtra("show_more_button", showMoreButton);
        return intent;
    }

    public static void openBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        start(context, createBrowserIntent(context, url, true));
    }

    public static void openBrowserWithMore(Context context, String url, boolean showMoreButton) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        start(context, createBrowserIntent(context, url, showMoreButton));
    }

    public static void openWebPage(Context context, String url, boolean showMoreButton) {
        openBrowserWithMore(context, url, showMoreButton);
    }

    // ------------------------------------------------------------------ feedback and report

    public static void openFeedback(Context context) {
        start(context, DKFeedBackActivity.start(context, 0));
    }

    public static void startFeedback(Context context) {
        openFeedback(context);
    }

    /** Report a video (the OpusInfo goes in "key.video.info"). */
    public static void openUserReport(Context context, OpusInfo opusInfo, int from) {
        Intent intent = new Intent(context, DKUserReportActivity.class);
        intent.putExtra("key.from", from);
        intent.putExtra("key.video.info", opusInfo);
        start(context, intent);
    }

    /** Report by id: with from 100 the screen reads the id as a long. */
    public static void openUserReportById(Context context, long targetId, int from) {
        Intent intent = new Intent(context, DKUserReportActivity.class);
        intent.putExtra("key.from", from);
        intent.putExtra("key.video.info", targetId);
        start(context, intent);
    }

    /** Report a photo of the old album, by its id. */
    public static void openPhotoById(Context context, int photoId) {
        openUserReportById(context, photoId, 100);
    }

    public static void openPhotoSelect(Activity activity, int requestCode, String cameraSavePath) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra("camera_save_path", cameraSavePath);
        startForResult(activity, intent, requestCode);
    }

    // ------------------------------------------------------------------ users, topics, audio

    /** A user's home page (page type 4: the user given). */
    public static void openUserHome(Context context, long kugouId) {
        if (context == null || kugouId <= 0) {
            return;
        }
        Intent intent = SVFragContainerActivity.buildIntent(context, SVMineHomeNestScrollFragment.class, "",
                SVMineHomeNestScrollFragment.getPageArgs(kugouId, 4));
        start(context, intent);
    }

    public static void openTopicDetail(Context context, String topicId) {
        openTopicFromActivity(context, topicId, null);
    }

    /** The topic page (TopicCollectionActivity reads the id; the title comes with the topic). */
    public static void openTopicFromActivity(Context context, String topicId, String title) {
        if (context == null || TextUtils.isEmpty(topicId)) {
            return;
        }
        Intent intent = new Intent(context, TopicCollectionActivity.class);
        intent.putExtra(TopicCollectionActivity.KEY_TOPIC_ID, topicId);
        start(context, intent);
    }

    /** The song page ("AudioCollectionActivity" route). */
    public static void openAudioCollection(Context context, AudioEntity audio, int from) {
        if (context == null || audio == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putParcelable("key.audio.entity", audio);
        extras.putInt("key.audio.collection.from", from);
        ActivityRouter.getInstance().openWithExtras(context, "AudioCollectionActivity", extras);
    }

    public static void openAudioEntity(Context context, String audioId, String hash, String userAudioId, int from) {
        AudioEntity audio = new AudioEntity();
        audio.audio_id = parseInt(audioId);
        audio.hash = hash;
        audio.user_audio_id = userAudioId == null ? "" : userAudioId;
        openAudioCollection(context, audio, from);
    }

    /** Beat-sync from a template ("一键卡点"). */
    public static void openBeatEntity(Context context, BeatEntity beatEntity, int kandianFrom, String h5Source) {
        Bundle args = new Bundle();
        if (beatEntity != null) {
            args.putParcelable("KEY_BEAT_ENTITY", beatEntity);
        }
        args.putInt("KEY_KANDIAN_FROM", kandianFrom);
        args.putString("KEY_H5SOURCE", h5Source);
        VideoBeatFragment.launch(context, args);
    }

    // ------------------------------------------------------------------ players

    /** The video feed player: the list goes to OpusInfoCache, the bundle to the intent. */
    public static void openPlayer(Context context, Bundle bundle, List<? extends OpusInfo> items) {
        if (context == null) {
            return;
        }
        if (items != null) {
            OpusInfoCache.setOpusInfos(new ArrayList<OpusInfo>(items));
        }
        Intent intent = new Intent(context, PlayerActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        start(context, intent);
    }

    /** One video by id (e.g. the one just published). */
    public static void openVideoById(Context context, String videoId, String gifUrl, String link, int from) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        OpusInfo info = new OpusInfo();
        info.id = videoId;
        info.gif = gifUrl == null ? "" : gifUrl;
        info.link = link == null ? "" : link;
        List<OpusInfo> list = new ArrayList<OpusInfo>();
        list.add(info);
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", from);
        bundle.putInt("key.position", 0);
        bundle.putBoolean("key.hasnext.data", false);
        openPlayer(context, bundle, list);
    }

    /**
     * The long (bunch) video player: items are BunchVideos, or OpusInfos standing for their long
     * video (lvid).
     */
    public static void openBunchVideo(Context context, Bundle bundle, List<?> items) {
        if (context == null) {
            return;
        }
        if (items != null) {
            List<BunchVideo> videos = new ArrayList<BunchVideo>(items.size());
            for (Object item : items) {
                if (item instanceof BunchVideo) {
                    videos.add((BunchVideo) item);
                } else if (item instanceof OpusInfo) {
                    OpusInfo opus = (OpusInfo) item;
                    BunchVideo video = new BunchVideo();
                    video.longVideoId = opus.lvid;
                    video.kuougId = (int) opus.kugou_id;
                    videos.add(video);
                }
            }
            BunchVideoCache.setBunchVideos(videos);
        }
        Intent intent = new Intent(context, BunchVideoActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        start(context, intent);
    }

    // ------------------------------------------------------------------ drafts, local videos, messages

    public static void openVideoDraft(Context context, int from) {
        Intent intent = new Intent(context, VideoDraftActivity.class);
        intent.putExtra("KEY_FROM", from);
        start(context, intent);
    }

    public static void openDraftList(Context context) {
        start(context, new Intent(context, VideoDraftActivity.class));
    }

    public static void openLocalVideoList(Context context, boolean showTip) {
        Intent intent = new Intent(context, SVLocalVideoListActivity.class);
        intent.putExtra("KEY_EXTRA_SHOW_TIP", showTip);
        start(context, intent);
    }

    public static void openMsgCategory(Context context, int from) {
        Intent intent = new Intent(context, SvMsgActivity.class);
        intent.putExtra("key.from", from);
        start(context, intent);
    }

    // ------------------------------------------------------------------ record sessions

    /** Imported clips with a beat entity: uses the beat's own audio. */
    public static void prepareRecordSessionDefault(Context context, RecordSession session, List<ImportMaterial> materials,
                                                   BeatEntity beatEntity, int from) {
        prepareRecordSession(context, session, materials, beatEntity, from,
                beatEntity != null ? beatEntity.audio : null);
    }

    /**
     * Puts imported clips into the session and opens the editor. Without a beat entity the clips
     * are an upload (an upload-type beat entity is made for them). The clips become the edit list
     * of the beat entity, which the editor reads.
     */
    public static void prepareRecordSession(Context context, RecordSession session, List<ImportMaterial> materials,
                                            BeatEntity beatEntity, int from, AudioEntity audio) {
        if (context == null || session == null) {
            return;
        }
        boolean upload = beatEntity == null;
        if (upload) {
            beatEntity = new BeatEntity();
            beatEntity.beatType = BeatEntity.TYPE_UPLOAD;
        }
        if (audio != null) {
            beatEntity.audio = audio;
            session.setAudioEntity(audio);
        }
        beatEntity.mFrom = from;
        List<VideoEditPlayParam> params = new ArrayList<VideoEditPlayParam>();
        if (materials != null) {
            for (int i = 0; i < materials.size(); i++) {
                VideoEditPlayParam param = new VideoEditPlayParam();
                param.update(materials.get(i));
                param.itemIndex = i;
                param.initDynamicPicNode(beatEntity);
                params.add(param);
            }
        }
        beatEntity.mEditPlayParamList = params;
        session.setBeatEntity(beatEntity);
        if (upload) {
            session.setOrigin(2);
        }
        session.setSrc(4);
        SessionManager.getInstance().updateSession(session);
        SessionManager.getInstance().startBeatEdit(context);
    }

    // ------------------------------------------------------------------ links and actions

    /** A home banner: its jump JSON when it has one, else its web address. */
    public static void openBanner(Context context, SvSplashImageEntity entity) {
        handleEntityJump(context, entity);
    }

    /** The splash ad was tapped. */
    public static boolean handleSplashJump(Context context, SvSplashImageEntity entity) {
        return handleEntityJump(context, entity);
    }

    private static boolean handleEntityJump(Context context, SvSplashImageEntity entity) {
        if (entity == null) {
            return false;
        }
        if (!TextUtils.isEmpty(entity.jumpJson) && openJson(context, entity.jumpJson)) {
            return true;
        }
        if (!TextUtils.isEmpty(entity.action_url)) {
            openBrowser(context, entity.action_url);
            return true;
        }
        return false;
    }

    /**
     * Opens what a jump JSON names: "url" (web page), "videoId" (player), "topicId" (topic),
     * "audioId" (song page), "kugouId"/"userId" (user home). False when it names nothing known.
     */
    public static boolean openJson(Context context, String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            return false;
        }
        String url = obj.optString("url", "");
        String videoId = obj.optString("videoId", "");
        String topicId = obj.optString("topicId", "");
        String audioId = obj.optString("audioId", "");
        long kugouId = obj.optLong("kugouId", parseLong(obj.optString("userId", "")));
        if (!TextUtils.isEmpty(videoId)) {
            openVideoById(context, videoId, obj.optString("gif", ""), obj.optString("link", ""), 123);
        } else if (!TextUtils.isEmpty(topicId)) {
            openTopicFromActivity(context, topicId, obj.optString("title", null));
        } else if (!TextUtils.isEmpty(audioId)) {
            openAudioEntity(context, audioId, obj.optString("hash", ""), obj.optString("userAudioId", ""), 0);
        } else if (kugouId > 0) {
            openUserHome(context, kugouId);
        } else if (!TextUtils.isEmpty(url)) {
            openBrowser(context, url);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Carries out an "extra_action" of a deep link or push (see ShortVideoNavigator for the
     * bundles). Returns true when a screen was opened for it, so the caller may finish.
     */
    public static boolean handleOpenAction(Activity activity, String action, Bundle datas) {
        if (activity == null || TextUtils.isEmpty(action)) {
            return false;
        }
        Bundle data = datas == null ? new Bundle() : datas;
        if ("action_open_sv_player".equals(action)) {
            String videoId = data.getString("KEY_SV_VIDEO_ID");
            int from = data.getInt("KEY_SV_VIDEO_FROM", 123);
            if (!TextUtils.isEmpty(videoId)) {
                openVideoById(activity, videoId, data.getString("KEY_SV_VIDEO_GIF"), data.getString("KEY_SV_VIDEO_LINK"), from);
                return true;
            }
            String list = data.getString("KEY_SV_VIDEO_LIST");
            if (!TextUtils.isEmpty(list)) {
                List<OpusInfo> items = null;
                try {
                    items = new Gson().fromJson(list, new TypeToken<List<OpusInfo>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    Logger.error(TAG, "bad video list", e);
                }
                if (items != null && !items.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key.from", from);
                    bundle.putInt("key.position", Math.max(0, Math.min(items.size() - 1, data.getInt("KEY_SV_VIDEO_INDEX", 0))));
                    openPlayer(activity, bundle, items);
                    return true;
                }
            }
            return false;
        } else if ("action_open_sv_topic".equals(action)) {
            String topicId = data.getString("key_sv_topic_id");
            if (TextUtils.isEmpty(topicId)) {
                return false;
            }
            openTopicDetail(activity, topicId);
            return true;
        } else if ("action_open_sv_audio_type".equals(action)) {
            String audioId = data.getString("KEY_SV_AUDIO_ID");
            if (TextUtils.isEmpty(audioId)) {
                return false;
            }
            openAudioEntity(activity, audioId, data.getString("KEY_SV_AUDIO_HASH"), data.getString("KEY_SV_USER_AUDIO_ID"), 0);
            return true;
        } else if ("KEY_ACTION_OPEN_USER_INFO".equals(action)) {
            long id = parseLong(data.getString("KEY_SV_USER_ID"));
            if (id <= 0) {
                return false;
            }
            openUserHome(activity, id);
            return true;
        } else if ("action_open_login".equals(action)) {
            if (UserSession.isLoggedIn()) {
                return false;
            }
            startLogin(activity);
            return true;
        } else if ("action_open_sv_rec".equals(action)) {
            // A record link (a song, a topic, or a video to record a duet beside) goes through the
            // entry's checks and what it names.
            new SvRecordEntranceHelper(activity).openRecordFromExtra(data.getString("KEY_JSON"), null, 0);
            return true;
        } else if ("action_jump_page".equals(action)) {
            return openJson(activity, data.getString("KEY_JSON"));
        } else if ("action_open_message".equals(action)) {
            openMsgCategory(activity, 0);
            return true;
        } else if ("KEY_ACTION_OPEN_FOCUS".equals(action) || "action_open_topic_list".equals(action)
                || "action_open_home_recommend".equals(action) || "action_open_category".equals(action)
                || "action_open_sv_home".equals(action)) {
            Intent intent = new Intent(activity, MainFrameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            start(activity, intent);
            return true;
        }
        Logger.warn(TAG, "unknown action " + action);
        return false;
    }

    /** Opens a web address given as a Uri (http/https), in the in-app browser. */
    public static void openUri(Context context, Uri uri) {
        if (uri != null) {
            openBrowser(context, uri.toString());
        }
    }
}
