/*
 * Central place for service settings: storage directory paths built at class load, and getters
 * that read endpoints, switches and intervals from the config helpers with a built-in default for
 * each key. Most directories are fixed strings under the external storage root. The short-video
 * paths prefer the app storage dir from FileUtils2 and fall back to the external root. All static
 * fields are computed once, when the class first loads. Values depending on AppGlobal's
 * application therefore reflect its state at that moment and never change afterwards.
 */
package com.zaltatro.fanxing.core.common.config;

import android.os.Environment;

import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.protocol.ServerUrls;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.io.File;

/**
 * 服务端相关配置
 */
public class ServiceConfig {

    /**
     * The raw resource "fx_config" (a JSON object of config keys and values) that ConfigManager
     * loads first; 0 when the app has none.
     */
    public static final int CONFIG_RAW_ID = findRawConfig();

    private static int findRawConfig() {
        android.content.Context context = AppGlobal.getApplication();
        // Without an application the lookup cannot run, so 0 is returned. getIdentifier also
        // returns 0 when no such raw resource exists.
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier("fx_config", "raw", context.getPackageName());
    }

    private static String fileTypeCode = "4";
    public static int uploadCount = 0;

    public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();

    /** 礼物文件夹 */
    public static final String giftDir = externalStorageDir + "/fanxing/.gift/";

    /** 礼包文件夹 */
    public static final String giftBagDir = giftDir + ".giftbag/";

    /** 用户图片文件夹 */
    public static final String userImagesDir = externalStorageDir + "/fanxing/.images/.user/";

    /** 裁剪图片文件夹 */
    public static final String cropImagesDir = externalStorageDir + "/fanxing/.images/.crop/";

    /** 分享图片文件夹 */
    public static final String shareImagesDir = externalStorageDir + "/fanxing/.images/.share/";

    /** 爱秀图片文件夹 */
    public static final String loveShowImagesDir = externalStorageDir + "/fanxing/.images/.loveshow/";

    /** 爱秀视频文件夹 */
    public static final String loveShowVideoDir = externalStorageDir + "/fanxing/video/loveshow/";

    /** 短酷相册照片文件夹 */
    public static final String duankuAlbumDir = externalStorageDir + "/duanku/duanku_album/";

    /** 短视频指导图片文件夹 */
    public static final String svGuideDir = externalStorageDir + "/sv/guide/";

    public static final File svCacheDir = FileUtils2.getStorageDir(AppGlobal.getApplication(), "sv");

    /** 短视频存储文件夹 */
    public static final String svDir = svCacheDir != null ? svCacheDir.getAbsolutePath() + '/' : externalStorageDir + "/sv/";

    /** 短视频片段文件夹 */
    public static final String segmentsDir = svDir + "segments/";

    /** 短视频webp文件夹 */
    public static final String webpsDir = svDir + "webps/";

    /** 短视频特效文件夹 */
    public static final String effectDir = svDir + "effect/";

    /** 短视频草稿文件夹 */
    public static final String draftsDir = svDir + "drafts/";
    /**
     * Alias holding the same value as draftsDir.
     */
    public static final String DRAFT_DIR = draftsDir;

    /** 多人视频文件夹 */
    public static final String mutiShowDir = svDir + "mutishow/";

    /** 短视频ugc文件夹 */
    public static final String ugcDir = svDir + "ugc/";

    /** 模板文件夹 */
    public static final String templateDir = svDir + "template/";

    /** 模板图片文件夹 */
    public static final String templateImgDir = svDir + "templateImg/";
    /**
     * Alias holding the same value as templateImgDir.
     */
    public static final String TEMPLATE_IMG_DIR = templateImgDir;

    /** Origin of the record sessions made for montage materials (1: recorded). */
    public static final int recordSessionSource = 1;

    public static final String svCacheRootDir = FileUtils2.getStorageRoot(AppGlobal.getApplication()) + "/sv/cache/";

    /** 聊天服务地址 */
    public static final String[] chatServerHosts = {
            "chat1.live.musicapp.example", "chat2.live.musicapp.example"};

    /**
     * Uses the configured value when set, otherwise ServerUrls' main URL.
     */
    public static String getServiceBaseUrl() {
        return ConfigHelper.getString("service_base_url", ServerUrls.getMainUrl());
    }

    /**
     * Upload endpoints fall back to built-in defaults when config has no value.
     */
    public static String getPictureUploadUrl() {
        return ConfigHelper.getString("service_picture_cloud_upload_url", "http://image.upload.musicapp.example/v2/stream_upload");
    }

    public static String getPictureChunkUploadUrl() {
        return ConfigHelper.getString("service_picture_cloud_chunk_upload_url", "http://image.upload.musicapp.example/v2/stream_upload_chunk");
    }

    public static String getMasUrl() {
        return ConfigHelper.getString("mas_url", ServerUrls.getMasUrl());
    }

    /**
     * Switches are read as ints and count as enabled only when the value equals 1. The default of
     * 1 keeps them on when the key is absent.
     */
    public static boolean isClientDataEnabled() {
        return ConfigHelper.getInt("ms_client_data", 1) == 1;
    }

    public static boolean isErrorLogEnabled() {
        return ConfigHelper.getInt("ms_error_log", 1) == 1;
    }

    /**
     * Read from DKConfigHelper, with ServerUrls.getDsppUrl() as fallback.
     */
    public static String getBiReportUrl() {
        return DKConfigHelper.getString("bi_rpt_url", ServerUrls.getDsppUrl());
    }

    /**
     * 获取ack地址
     */
    public final static String getAckServerUrl() {
        return ConfigHelper.getString("ack_server_url",
                "http://serveraddr.service.musicapp.example");
    }

    /**
     * 获取ack服务器列表
     */
    public final static String getAckServerList() {
        // Returns one comma-separated string; splitting it into hosts is left to the caller.
        return ConfigHelper.getString("ack_server_list",
                "203.0.113.1,203.0.113.2,203.0.113.3,203.0.113.4,203.0.113.5,203.0.113.6,203.0.113.7,203.0.113.8," +
                        "203.0.113.9,203.0.113.10,203.0.113.11,203.0.113.12,203.0.113.13,203.0.113.14,203.0.113.15");
    }

    /**
     * 获取ack请求间隔（秒）
     */
    public final static long getAckRequestIntervalSec() {
        // The default 10 * 60 is 600 seconds, ten minutes, expressed in seconds rather than
        // milliseconds.
        return ConfigHelper.getLong("ack_request_interval_sec",
                10 * 60);
    }

    /**
     * 是否允许自定义异常上报
     */
    public static boolean isCustomExceptionReportEnabled() {
        return ConfigHelper.getInt("custom_exception_rv_report", 1) == 1;
    }

    /**
     * 短视频主播是否关注
     */
    public static boolean isShortvideoFollowOk() {
        // Unlike the other switches this defaults to 0, so it stays off unless config sets it to
        // 1. It is read from DKConfigHelper.
        return DKConfigHelper.getInt("shortvideo_follow_ok", 0) == 1;
    }

    /**
     * 是否显示新浪登录入口
     * 默认开放
     */
    public static boolean isSinaLoginWayOpen() {
        return ConfigHelper.getInt("open_sina_login_way", 1) == 1;

    }

    public ServiceConfig() {
    }
}
