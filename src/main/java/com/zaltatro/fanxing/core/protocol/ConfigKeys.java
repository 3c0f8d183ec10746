package com.zaltatro.fanxing.core.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 配置项的键，以及服务器地址的设置。
 * <p>
 * Every server URL the app uses goes through {@link #resolveUrl(String)} (HttpRequests calls it for
 * each request). When a server is set, the scheme, host and port of each URL are replaced by it,
 * so a run can point the whole app at a server on this machine. The server is read in this order:
 * the system property {@value #SERVER_PROPERTY}, then the SharedPreferences file
 * {@value #SERVER_PREFS} key {@value #SERVER_PREFS_KEY} (see {@link #setServer(Context, String)}).
 * With neither set, URLs are used as written.
 * <p>
 * A protocol whose key has no value in the config (raw config or the one fetched from the server)
 * uses its own address; one that has none uses {@link #defaultUrl(FxConfigKey)}: the main server
 * URL + "/mfx/" + the key name.
 */
public final class ConfigKeys {

    public static final String SERVER_PROPERTY = "fanxing.server";
    public static final String SERVER_PREFS = "fx_server_config";
    public static final String SERVER_PREFS_KEY = "server_url";

    private static final Set<FxConfigKey> URL_KEYS = new HashSet<FxConfigKey>();

    private static FxConfigKey url(String key) {
        FxConfigKey k = new FxConfigKey(key);
        URL_KEYS.add(k);
        return k;
    }

    /** 配置版本号（非地址）。 */
    public static final FxConfigKey LAST_ID = new FxConfigKey("lastid");
    /** 配置所属渠道（非地址）。 */
    public static final FxConfigKey CHANNEL_ID = new FxConfigKey("channelid");

    public static final FxConfigKey AUDIO_COLLECTION = url("api_audio_collection");
    public static final FxConfigKey AUDIO_IDENTITY_SEARCH = url("api_audio_identity_search");
    public static final FxConfigKey AUDIO_SEGMENTS = url("api_audio_segments");
    public static final FxConfigKey BLACKLIST_DISABLED = url("api_blacklist_disabled");
    public static final FxConfigKey BLACKLIST_ENABLED = url("api_blacklist_enabled");
    public static final FxConfigKey CATALOGS = url("api_catalogs");
    public static final FxConfigKey CATALOG_AUDIOS = url("api_catalog_audios");
    public static final FxConfigKey CHUANCHUAN_AUDIO_COLLECTION = url("api_chuanchuan_audio_collection");
    public static final FxConfigKey CONFIG_URL = url("api_config");
    public static final FxConfigKey DEVICE_CHECK = url("api_device_check");
    public static final FxConfigKey FOCUS_HAS_NEW = url("api_focus_has_new");
    public static final FxConfigKey HAS_BEATS = url("api_has_beats");
    public static final FxConfigKey IS_STAR = url("api_is_star");
    public static final FxConfigKey KADIAN_SEARCH = url("api_kadian_search");
    public static final FxConfigKey KETANG_VIDEO_LIST = url("api_ketang_video_list");
    public static final FxConfigKey LOGIN_BY_PWD_URL = url("api_login_by_pwd_url");
    public static final FxConfigKey LOGIN_USER_INFO = url("api_login_user_info");
    public static final FxConfigKey LONG_VIDEO_DELETE = url("api_long_video_delete");
    public static final FxConfigKey LONG_VIDEO_INFO_LIST = url("api_long_video_info_list");
    public static final FxConfigKey LONG_VIDEO_PLAY_CDN = url("api_long_video_play_cdn");
    public static final FxConfigKey LUCK_DRAW_DO = url("api_luck_draw_do");
    public static final FxConfigKey LUCK_DRAW_DO_AWARD = url("api_luck_draw_do_award");
    public static final FxConfigKey LV_SEARCH = url("api_lv_search");
    public static final FxConfigKey MATERIAL_CATALOG = url("api_material_catalog");
    public static final FxConfigKey MATERIAL_CATALOG_DETAIL = url("api_material_catalog_detail");
    public static final FxConfigKey MATERIAL_CHECK = url("api_material_check");
    public static final FxConfigKey MATERIAL_MY_LIKE = url("api_material_my_like");
    public static final FxConfigKey MATERIAL_MY_OPUS = url("api_material_my_opus");
    public static final FxConfigKey MATERIAL_QUERY_BATCH = url("api_material_query_batch");
    public static final FxConfigKey MATERIAL_SEARCH = url("api_material_search");
    public static final FxConfigKey MATERIAL_SEARCH_AUTOCOMPLETE = url("api_material_search_autocomplete");
    public static final FxConfigKey MATERIAL_SEARCH_HOT = url("api_material_search_hot");
    public static final FxConfigKey MFX_LOGIN_EXT_USER_INFO = url("api_mfx_login_ext_user_info");
    public static final FxConfigKey MSG_ASSISTANT_LIST = url("api_msg_assistant_list");
    public static final FxConfigKey MSG_AT_ME_LIST = url("api_msg_at_me_list");
    public static final FxConfigKey MSG_COSTAR_LIST = url("api_msg_costar_list");
    public static final FxConfigKey MSG_PULL = url("api_msg_pull");
    public static final FxConfigKey MSG_READ = url("api_msg_read");
    public static final FxConfigKey MUSIC_MV_HOT_LIST = url("api_music_mv_hot_list");
    public static final FxConfigKey MV_VIDEO_UPLOAD = url("api_mv_video_upload");
    public static final FxConfigKey POINTS_CHECK_IN_URL = url("api_points_check_in_url");
    public static final FxConfigKey POINTS_LIST_URL = url("api_points_list_url");
    public static final FxConfigKey POINTS_QUERY_URL = url("api_points_query_url");
    public static final FxConfigKey POINTS_SUBMIT_URL = url("api_points_submit_url");
    public static final FxConfigKey REALNAME_INFO = url("api_realname_info");
    public static final FxConfigKey RECOMMEND_AUDIOS = url("api_recommend_audios");
    public static final FxConfigKey RECOMMEND_GENERAL = url("api_recommend_general");
    public static final FxConfigKey SEARCH_KEYWORD = url("api_search_keyword");
    public static final FxConfigKey SHARE_VIDEO_URL = url("api_share_video_url");
    public static final FxConfigKey SHORT_VIDEO_CATALOGS = url("api_short_video_catalogs");
    public static final FxConfigKey SHORT_VIDEO_CATALOG_LIST = url("api_short_video_catalog_list");
    public static final FxConfigKey SHORT_VIDEO_CATEGORY_RECOMMEND = url("api_short_video_category_recommend");
    public static final FxConfigKey SHORT_VIDEO_DAILY = url("api_short_video_daily");
    public static final FxConfigKey SHORT_VIDEO_FILTERS = url("api_short_video_filters");
    public static final FxConfigKey SHORT_VIDEO_KADIAN_RECORD_PLAY = url("api_short_video_kadian_record_play");
    public static final FxConfigKey SHORT_VIDEO_LATEST = url("api_short_video_latest");
    public static final FxConfigKey SHORT_VIDEO_RECOMMEND = url("api_short_video_recommend");
    public static final FxConfigKey SHORT_VIDEO_TOPIC_AREA = url("api_short_video_topic_area");
    public static final FxConfigKey SONG_SQUARE_ENTRY = url("api_song_square_entry");
    public static final FxConfigKey SV_DAOJU_RESOURCE = url("api_sv_daoju_resource");
    public static final FxConfigKey SV_PUBLISH_CHECK = url("api_sv_publish_check");
    public static final FxConfigKey SV_RECORD_ENTRY = url("api_sv_record_entry");
    public static final FxConfigKey TOPIC_DETAIL = url("api_topic_detail");
    public static final FxConfigKey TOPIC_DETAIL_VIDEOS = url("api_topic_detail_videos");
    public static final FxConfigKey TOPIC_ITEMS = url("api_topic_items");
    public static final FxConfigKey TOPIC_SEARCH = url("api_topic_search");
    public static final FxConfigKey UPDATE_USER_PROFILE = url("api_update_user_profile");
    public static final FxConfigKey UPDATE_USER_SIGN = url("api_update_user_sign");
    public static final FxConfigKey USER_FAVORITE_SHORTVIDEO = url("api_user_favorite_shortvideo");
    public static final FxConfigKey USER_HOME = url("api_user_home");
    public static final FxConfigKey USER_INFO = url("api_user_info");
    public static final FxConfigKey USER_RECOMMEND = url("api_user_recommend");
    public static final FxConfigKey USER_SHORTVIDEO_COMMENTS = url("api_user_shortvideo_comments");
    public static final FxConfigKey USER_SHORTVIDEO_LIKES = url("api_user_shortvideo_likes");
    public static final FxConfigKey USER_STATUS_FANS = url("api_user_status_fans");
    public static final FxConfigKey USER_STATUS_FOLLOWS = url("api_user_status_follows");
    public static final FxConfigKey VERSION_UPGRADE = url("api_version_upgrade");
    public static final FxConfigKey VIDEO_FOCUS = url("api_video_focus");
    public static final FxConfigKey VIDEO_LBS = url("api_video_lbs");
    public static final FxConfigKey VIDEO_SAVE = url("api_video_save");
    public static final FxConfigKey VIDEO_UPLOAD_BIG_ENTRY = url("api_video_upload_big_entry");
    public static final FxConfigKey costar = url("api_costar");
    public static final FxConfigKey filterList = url("api_filter_list");
    public static final FxConfigKey hevcBlacklist = url("api_hevc_blacklist");
    public static final FxConfigKey huafuList = url("api_huafu_list");
    public static final FxConfigKey svNewCategoryPage = url("api_sv_new_category_page");
    public static final FxConfigKey userForMobileNumLogin = url("api_user_for_mobile_num_login");

    private ConfigKeys() {
    }

    /** Whether the key names a server address (all keys except LAST_ID and CHANNEL_ID). */
    public static boolean isUrlKey(FxConfigKey key) {
        return key != null && URL_KEYS.contains(key);
    }

    public static Set<FxConfigKey> urlKeys() {
        return Collections.unmodifiableSet(URL_KEYS);
    }

    /** The address used for a URL key that the config does not hold; "" for other keys. */
    public static String defaultUrl(FxConfigKey key) {
        if (!isUrlKey(key)) {
            return "";
        }
        String base = ServerUrls.getMainUrl();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/mfx/" + key.key;
    }

    /**
     * The server set for this run, e.g. "http://127.0.0.1:8080", without a trailing slash; null
     * when none is set.
     */
    public static String getServer() {
        String server = null;
        try {
            server = System.getProperty(SERVER_PROPERTY);
        } catch (SecurityException ignored) {
        }
        if (TextUtils.isEmpty(server)) {
            Context context = AppGlobal.getApplication();
            if (context != null) {
                SharedPreferences sp = context.getSharedPreferences(SERVER_PREFS, Context.MODE_PRIVATE);
                server = sp.getString(SERVER_PREFS_KEY, null);
            }
        }
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        if (!server.contains("://")) {
            server = "http://" + server;
        }
        return server;
    }

    /** Stores the server for later runs; null or "" removes it. */
    public static void setServer(Context context, String server) {
        SharedPreferences sp = context.getSharedPreferences(SERVER_PREFS, Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(server)) {
            sp.edit().remove(SERVER_PREFS_KEY).apply();
        } else {
            sp.edit().putString(SERVER_PREFS_KEY, server).apply();
        }
    }

    /**
     * Points an absolute http(s) URL at the server set for this run; other strings and all URLs
     * when no server is set are returned unchanged. Example: with server "http://127.0.0.1:8080",
     * "https://login.user.example/v8/login_by_pwd?x=1" becomes
     * "http://127.0.0.1:8080/v8/login_by_pwd?x=1".
     */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String server = getServer();
        if (server == null) {
            return url;
        }
        return replaceOrigin(url, server);
    }

    static String replaceOrigin(String url, String server) {
        String lower = url.toLowerCase();
        int start;
        if (lower.startsWith("http://")) {
            start = 7;
        } else if (lower.startsWith("https://")) {
            start = 8;
        } else if (url.startsWith("//")) {
            start = 2;
        } else {
            return url;
        }
        int end = url.length();
        for (int i = start; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        String rest = url.substring(end);
        if (rest.length() > 0 && rest.charAt(0) != '/') {
            rest = "/" + rest;
        }
        return server + rest;
    }
}
