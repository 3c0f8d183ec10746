/*
 * Builds Bundles that name an in-app destination through an "extra_action" string plus extras
 * specific to that destination, and starts the app's own launch activity carrying such a Bundle.
 * Only launchAppHome starts an activity. jumpToPage wraps a JSON string and passes it to
 * launchAppHome. Every other method just returns a new Bundle that the caller can pass to
 * launchAppHome. Some bundles set "extra_clean_task" to false and others leave it unset, so the
 * receiver's default applies to those. All methods are static and share no state.
 */
package com.zaltatro.fanxing.core.common.liveroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import org.json.JSONObject;

/**
 * 短视频内部跳转
 */
public class ShortVideoNavigator {

    /**
     * 启动应用首页并携带跳转数据，视频发布中时只提示
     */
    public static void launchAppHome(Context context, Bundle data) {
        // Any exception during the lookup or launch is swallowed, so the call silently does
        // nothing; for example, a null launch intent makes addFlags throw and lands here.
        try {
            // While an upload is running, only a centred toast is shown and the passed data is
            // dropped, so no navigation happens.
            if (VideoUploadManager.getInstance().isUploading()) {
                ToastUtils2.makeTextToastWithGravity(AppGlobal.getApplication(), "视频发布中", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            } else {
                // Runs only after isUploading returned false, and before the launch intent is
                // built.
                VideoUploadManager.getInstance().cancelUpload();
                // Asks the package manager for the launch intent of this app's own package.
                Intent intent =
                        context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // CLEAR_TOP finishes the activities above an existing instance of the target and
                // brings that instance forward, so repeated calls do not stack copies of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (data != null) {
                    // The whole destination Bundle is nested as one extra under "extra_datas", not
                    // merged into the intent's extras. With null data the app opens with no
                    // destination.
                    intent.putExtra("extra_datas", data);
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 跳转到指定页面
     */
    public static void jumpToPage(Context context, String jsonStr) {
        Bundle data = new Bundle();
        // The JSON is forwarded as-is without parsing, and "action_jump_page" tells the receiver
        // to route by its content.
        data.putString("KEY_JSON", jsonStr);
        data.putString("extra_action", "action_jump_page");
        ShortVideoNavigator.launchAppHome(context, data);
    }

    /**
     * sv 播放页（视频列表）
     */
    public static Bundle svPlayerFromList(boolean isHot, String index, String videoList, String apiUri, String requestType, String apiParams) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_sv_player");
        // The source code is fixed at 123 here and in svPlayerForVideo, whereas
        // svPlayerWithComment derives it from its argument.
        bundle.putInt("KEY_SV_VIDEO_FROM", 123);
        bundle.putBoolean("KEY_SV_LOAD_HOT_LIST", isHot);
        // parseInt is not guarded here: "3" gives 3, but a null, empty or non-numeric index throws
        // NumberFormatException straight to the caller.
        bundle.putInt("KEY_SV_VIDEO_INDEX", Integer.parseInt(index));
        bundle.putString("KEY_SV_VIDEO_LIST", videoList);
        bundle.putString("KEY_SV_API_URI", apiUri);
        bundle.putString("KEY_SV_REQUEST_TYPE", requestType);
        bundle.putString("KEY_SV_API_PARAMS", apiParams);
        bundle.putBoolean("extra_clean_task", false);
        return bundle;
    }

    /**
     * sv 详情页
     */
    public static Bundle svPlayerForVideo(String videoId, String gifUrl, String link) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_sv_player");
        bundle.putInt("KEY_SV_VIDEO_FROM", 123);
        bundle.putString("KEY_SV_VIDEO_ID", videoId);
        bundle.putString("KEY_SV_VIDEO_GIF", gifUrl);
        bundle.putString("KEY_SV_VIDEO_LINK", link);
        bundle.putBoolean("extra_clean_task", false);
        return bundle;
    }

    /**
     * sv 短视频话题页(不需要新生任务栈)
     */
    public static Bundle topicBundle(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_sv_topic");
        bundle.putString("key_sv_topic_id", id);
        bundle.putBoolean("extra_clean_task", false);
        return bundle;
    }

    /**
     * sv 短视频音频分类页(不需要新生任务栈)
     */
    public static Bundle audioTypeBundle(String audioId, String hash, String userAudioId) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_sv_audio_type");
        bundle.putString("KEY_SV_AUDIO_ID", audioId);
        bundle.putString("KEY_SV_AUDIO_HASH", hash);
        bundle.putString("KEY_SV_USER_AUDIO_ID", userAudioId);
        bundle.putBoolean("extra_clean_task", false);
        return bundle;
    }

    /**
     * 短视频相机
     */
    public static Bundle svRecordFromH5(String type, String audioId, String audioHash, String userAudioId, String topicId, String topicTitle, String videoId, String videoFlag, String loginParam, boolean isOldPHFrom) {
        Bundle bundle = new Bundle();
        JSONObject json;
        // Stays "" if building the JSON fails, so the Bundle is still returned with an empty
        // KEY_JSON.
        String jsonStr = "";
        try {
            json = new JSONObject();
            // Null or empty arguments are written as "", so each of these keys is always present
            // in the JSON.
            json.put("type", TextUtils.isEmpty(type) ? "" : type);
            json.put("audioId", TextUtils.isEmpty(audioId) ? "" : audioId);
            json.put("fileHash", TextUtils.isEmpty(audioHash) ? "" : audioHash);
            json.put("userAudioId", TextUtils.isEmpty(userAudioId) ? "" : userAudioId);
            json.put("topicId", TextUtils.isEmpty(topicId) ? "" : topicId);
            json.put("title", TextUtils.isEmpty(topicTitle) ? "" : topicTitle);
            json.put("costarVideoId", TextUtils.isEmpty(videoId) ? "" : videoId);
            // videoFlag is stored as given, without the empty-string fallback. In org.json,
            // putting a null value removes the key, so the JSON then has no "isCostarVideo" entry.
            json.put("isCostarVideo", videoFlag);
            json.put("loginParam", TextUtils.isEmpty(loginParam) ? "" : loginParam);
            // Stored as a JSON boolean, not a string.
            json.put("fromH5", isOldPHFrom);

            jsonStr = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        bundle.putString("KEY_JSON", jsonStr);
        // Both recorder builders use this same action and the KEY_JSON extra; only the field names
        // inside the JSON differ.
        bundle.putString("extra_action", "action_open_sv_rec");
        return bundle;
    }

    /**
     * 短视频相机
     */
    public static Bundle svRecordFromSong(String songName, String songHash, String songId, String userAudioId, String topicName, String topicId, String loginParam) {
        Bundle bundle = new Bundle();
        JSONObject json;
        String jsonStr = "";
        try {
            json = new JSONObject();
            // Same empty-to-"" rule as svRecordFromH5, applied to every field here.
            json.put("songName", TextUtils.isEmpty(songName) ? "" : songName);
            json.put("songHash", TextUtils.isEmpty(songHash) ? "" : songHash);
            json.put("songId", TextUtils.isEmpty(songId) ? "" : songId);
            json.put("userAudioId", TextUtils.isEmpty(userAudioId) ? "" : userAudioId);
            json.put("topicName", TextUtils.isEmpty(topicName) ? "" : topicName);
            json.put("topicId", TextUtils.isEmpty(topicId) ? "" : topicId);
            json.put("loginParam", TextUtils.isEmpty(loginParam) ? "" : loginParam);

            jsonStr = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If JSON building fails, an empty string is sent here just as in svRecordFromH5.
        bundle.putString("KEY_JSON", jsonStr);
        bundle.putString("extra_action", "action_open_sv_rec");
        return bundle;
    }

    /**
     * 用户短视频详情页
     */
    public static Bundle userInfoBundle(String puid) {
        Bundle userData = new Bundle();
        userData.putString("extra_action", "KEY_ACTION_OPEN_USER_INFO");
        userData.putBoolean("extra_clean_task", false);
        userData.putString("KEY_SV_USER_ID", puid);
        return userData;
    }

    /**
     * 短视频 关注页
     */
    public static Bundle focusBundle() {
        Bundle data = new Bundle();
        // Sets no "extra_clean_task", unlike the per-user message bundles.
        data.putString("extra_action", "KEY_ACTION_OPEN_FOCUS");
        return data;
    }

    /**
     * 短视频 话题列表页
     */
    public static Bundle topicListBundle() {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_topic_list");
        return data;
    }

    /**
     * 短视频登录
     */
    public static Bundle loginBundle() {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_login");
        data.putBoolean("extra_clean_task", false);
        return data;
    }

    /**
     * 短视频首页推荐页
     */
    public static Bundle homeRecommendBundle() {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_home_recommend");
        return data;
    }

    /**
     * 跳转到短视频首页分类tab
     */
    public static Bundle categoryBundle() {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_category");
        return data;
    }

    /**
     * 跳转到短视频首页
     */
    public static Bundle svHomeBundle() {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_sv_home");
        return data;
    }

    /**
     * 跳转到短视频消息中心
     */
    public static Bundle messageBundle() {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_message");
        return data;
    }

    /**
     * 跳转到短视频消息中心
     */
    public static Bundle messageUserBundle(String puid) {
        Bundle data = new Bundle();
        // Same action as messageBundle, with the user id added.
        data.putString("extra_action", "action_open_message");
        data.putString("KEY_SV_USER_ID", puid);
        return data;
    }

    /**
     * 跳转到短视频话题详情页
     */
    public static Bundle topicDetailBundle(String id) {
        Bundle bundle = new Bundle();
        // Same action and topic key as topicBundle, but without "extra_clean_task".
        bundle.putString("extra_action", "action_open_sv_topic");
        bundle.putString("key_sv_topic_id", id);
        return bundle;
    }

    /**
     * 短视频播放页（评论消息定位评论列表）
     */
    public static Bundle svPlayerWithComment(String videoId, String img, String url, String source, String commentId) {

        // Stays 120 when source is null or not numeric, because parseInt throws before the
        // assignment and the catch leaves the default.
        int sourceId = 120;
        try {
            sourceId = Integer.parseInt(source);
            // Remaps a few source values: 1→120, 2→121, 114→111, and 115 or 116→119. Any other
            // number passes through unchanged; for example, "37" gives 37.
            if (sourceId == 1) {
                sourceId = 120;
            } else if (sourceId == 2) {
                sourceId = 121;
            } else if (sourceId == 114) {
                sourceId = 111;
            } else if (sourceId == 115 || sourceId == 116) {
                sourceId = 119;
            }
        } catch (Exception e) {
        }

        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_sv_player");
        data.putString("KEY_SV_VIDEO_ID", videoId);
        data.putString("KEY_SV_VIDEO_GIF", img);
        data.putString("KEY_SV_VIDEO_LINK", url);
        data.putInt("KEY_SV_VIDEO_FROM", sourceId);
        // The comment id the player should locate in the comment list.
        data.putString("KEY_SV_TARGET_COMMENT_ID", commentId);
        return data;
    }

    /**
     * 直接跳转h5
     */
    public static Bundle h5Bundle(String url) {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_h5");
        data.putString("KEY_H5_URL", url);
        return data;
    }

    /**
     * 跳转合集详情页
     */
    public static Bundle musicCollectionBundle(String audioId, String userAudioId) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_music_collection");
        bundle.putString("KEY_COLLECTION_AUDIO_ID", audioId);
        bundle.putString("KEY_COLLECTION_USER_AUDIO_ID", userAudioId);
        return bundle;
    }

    /**
     * 跳转独立合唱列表页
     */
    public static Bundle costarListBundle(String videoId) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_single_costar_list");
        bundle.putString("KEY_SV_VIDEO_ID", videoId);
        return bundle;
    }

    /**
     * 短视频 点赞消息列表页
     */
    public static Bundle praiseMessageBundle(String puid) {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_message_praise");
        data.putString("KEY_SV_USER_ID", puid);
        data.putBoolean("extra_clean_task", false);
        return data;
    }

    /**
     * 短视频 粉丝消息列表页
     */
    public static Bundle fansMessageBundle(String puid) {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_message_fans");
        data.putString("KEY_SV_USER_ID", puid);
        data.putBoolean("extra_clean_task", false);
        return data;
    }

    /**
     * 短视频 评论消息列表页
     */
    public static Bundle commentMessageBundle(String puid) {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_message_comment");
        data.putString("KEY_SV_USER_ID", puid);
        data.putBoolean("extra_clean_task", false);
        return data;
    }

    /**
     * 短视频 与我相关消息列表页
     */
    public static Bundle mineMessageBundle(String puid) {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_message_mine");
        data.putString("KEY_SV_USER_ID", puid);
        data.putBoolean("extra_clean_task", false);
        return data;
    }

    /**
     * 短视频 合唱助手消息列表页
     */
    public static Bundle costarAssistantBundle(String puid) {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_message_costar_assistant");
        data.putString("KEY_SV_USER_ID", puid);
        data.putBoolean("extra_clean_task", false);
        return data;
    }

    /**
     * 短视频 卡点助手消息列表页
     */
    public static Bundle dkAssistantBundle(String puid) {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_message_dk_assistant");
        data.putString("KEY_SV_USER_ID", puid);
        data.putBoolean("extra_clean_task", false);
        return data;
    }


    /**
     * 短视频 mine
     */
    public static Bundle mineBundle() {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_mine");
        return data;
    }

    /**
     * 短视频 卡点
     */
    public static Bundle kadianSelectBundle(String songHash, String albumAudioId, String h5Source, String loginParam) {
        Bundle data = new Bundle();
        data.putString("extra_action", "action_open_kadian_select");
        // These keys are plain names rather than the KEY_ constants, and albumAudioId is stored
        // under "songId".
        data.putString("songHash", songHash);
        data.putString("songId", albumAudioId);
        data.putString("h5Source", h5Source);
        data.putString("loginParam", loginParam);
        return data;
    }

    /**
     * 短视频 lv短视频
     */
    public static Bundle shortVideoLvBundle(String songHash, String albumAudioId, String h5Source, String loginParam) {
        Bundle data = new Bundle();
        // Identical extras to kadianSelectBundle; only the action string differs.
        data.putString("extra_action", "openShortVideoLv");
        data.putString("songHash", songHash);
        data.putString("songId", albumAudioId);
        data.putString("h5Source", h5Source);
        data.putString("loginParam", loginParam);
        return data;
    }

    /**
     * 短视频 lv 连播短视频
     */
    public static Bundle bunchVideoBundle(String lvid) {
        Bundle lvData = new Bundle();
        lvData.putString("extra_action", "openBunchVideoPlay");
        // The lvid argument travels under "bunchVideoId".
        lvData.putString("bunchVideoId", lvid);
        return lvData;
    }
}
