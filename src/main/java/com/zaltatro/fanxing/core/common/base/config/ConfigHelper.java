/*
 * Keeps the app's start-up configuration as one JSON object in memory, backed by a Base64 copy in
 * SharedPreferences, and answers typed lookups from it. The first lookup loads the stored copy, or
 * an empty object, and adds video upload addresses. requestConfig fetches a fresh copy at most
 * once per five minutes unless forced, replaces the object, saves it and posts UpdateEvent.
 * needsAck matches request paths against a comma-separated list taken from its own preferences
 * file or from built-in defaults.
 */
package com.zaltatro.fanxing.core.common.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ServerUrls;
import com.zaltatro.fanxing.core.protocol.config.StartConfigProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Base64Util;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app配置项工具类
 */
public class ConfigHelper
{
    /**
     * Counts failed requests in a row; any success resets it, and it caps the retries.
     */
    private static int errorCount = 0;
    /**
     * Set before each request and cleared in every callback, so a non-forced call made while a
     * request is in flight returns at once.
     */
    private static volatile boolean requesting = false;
    private static JSONObject config = null;
    private static boolean loaded = false;
    /**
     * Copy-on-write, so needsAck can iterate while parseAckPaths replaces the entries.
     */
    private static List<String> ackPaths = new CopyOnWriteArrayList<String>();

    private static void loadConfig(Context ctx)
    {
        if (ctx != null)
        {
            String dataBase64 = getPrefs(ctx).getString("data", null);
            if (!TextUtils.isEmpty(dataBase64))
            {
                try
                {
                    // A decode or parse failure is caught and leaves config as it was, so the
                    // empty fallback below applies.
                    String data = new String(Base64Util.decode(dataBase64));
                    applyConfig(data);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Makes config non-null before updateVideoUrls runs; otherwise its ensureLoaded would call
        // back into loadConfig.
        synchronized (ConfigHelper.class)
        {
            if (config == null)
            {
                config = new JSONObject();
            }
        }
        updateVideoUrls(ctx);
    }

    // 请求接口最短的间隔时间
    private final static long MIN_REQUEST_SPAN = 5 * 60 * 1000;

    /**
     * @param force 是否强制更新
     */
    public static void requestConfig(final Context ctxIn, final boolean force)
    {
        // ctxIn must not be null; only the application context is kept by the callbacks and the
        // delayed retry.
        final Context ctx = ctxIn.getApplicationContext();
        final SharedPreferences sp = getPrefs(ctx);
        if (!force)
        {
            if (requesting)
            {// 已经发出了请求
                return;
            }
            long lastRequestTime = sp.getLong("last_request_time", 0);
            long now = System.currentTimeMillis();
            // Example: a last request at t checked at t+200000 ms is under 300000 ms, so the call
            // returns; a stored 0 means no request yet and always passes.
            if (lastRequestTime != 0L && (now - lastRequestTime < MIN_REQUEST_SPAN))
            {
                return;
            }
        }
        requesting = true;
        final StartConfigProtocol protocol = new StartConfigProtocol(ctx);
        protocol.setBaseUrl(ServerUrls.getMainUrl());
        protocol.setAsyncResponse(true);
        protocol.requestStartConfig(new BaseProtocol.ProtocolCallback()
        {

            @Override
            public void onSuccess(String data)
            {
                Logger.log("ConfigHelper", data);
                // Stamped before parsing, so even an unparseable reply holds off non-forced calls
                // for five minutes.
                errorCount = 0;
                sp.edit().putLong("last_request_time", System.currentTimeMillis())
                        .apply();
                try
                {
                    JSONObject json = new JSONObject(data);
                    long oldTimes = sp.getLong("last_modify_time", 0L);
                    String oldUrl = sp.getString("request_url", "");

                    long times = json.getLong("modify_time");
                    // The reply is skipped only when modify_time and the MD5 of the base URL both
                    // match the saved values, so a different server triggers a re-apply even with
                    // the same timestamp.
                    if ((oldTimes == times) && Md5Utils.md5(protocol.getBaseUrl()).equals(oldUrl))
                    {
                        requesting = false;
                        return;
                    }
                    // getString throws when the key is missing, and then this reply is neither
                    // applied nor saved.
                    String serviceBaseUrl = json.getString("service_base_url");
                    // Example: a value X becomes X/mfx; an empty value, or one already ending in
                    // /mfx, is left as is.
                    if (!TextUtils.isEmpty(serviceBaseUrl) && !serviceBaseUrl.endsWith("/mfx"))
                    {// 补上/mfx后缀
                        json.put("service_base_url", serviceBaseUrl + "/mfx");
                    }
                    // Applied and announced before saving, so UpdateEvent listeners read the new
                    // values at once.
                    applyConfig(json.toString());
                    EventBus.getDefault().post(new UpdateEvent());

                    // The patched JSON is stored, and the base URL is stored as its MD5 so it can
                    // be compared as above.
                    sp.edit().putLong("last_modify_time", times).putString("data", Base64Util.encode(json.toString()))
                            .putString("request_url", Md5Utils.md5(protocol.getBaseUrl())).apply();

                    // 字段缺失时抛出异常
                    json.getString("hot_fix_bugs");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Runs after success and after a caught exception; the early return above clears
                // the flag itself.
                requesting = false;
            }

            @Override
            public void onNetworkError()
            {
                requesting = false;
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage)
            {
                requesting = false;
                // Example: failures raise errorCount 0→1→2→3→4, and each one schedules a retry one
                // second later on the main looper; the fifth failure finds 4 and stops. That
                // allows four retries until a success resets the count.
                if (errorCount <= 3)
                {
                    errorCount++;
                } else
                {
                    return;
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Reuses the original force flag, so a non-forced retry goes through the
                        // same in-flight and five-minute checks as any other call.
                        requestConfig(ctx, force);
                    }
                }, 1000);

            }
        });
    }

    /**
     * 同步
     */
    private static void applyConfig(String data)
    {
        // Replaces the whole object, so entries written earlier by updateVideoUrls are not carried
        // over; an unparseable string leaves the old object and image host in place.
        if (!TextUtils.isEmpty(data))
        {
            try
            {
                synchronized (ConfigHelper.class)
                {
                    config = new JSONObject(data);
                    // Updated under the same lock each time config is replaced; a built-in host is
                    // used when the key is absent.
                    ImageUrlResolver.setMfxHost(
                            config.optString("pic_bss_base_url", "http://mfx.images.example"));
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 短视频上传地址
     */
    public static void updateVideoUrls(Context ctx)
    {
        if (ctx == null)
        {
            return;
        }
        ensureLoaded();
        try
        {
            // Reads the cloud base from a separate preferences file. The stream and chunk upload
            // addresses are that base plus /video/stream and /video/part.
            String cloudUrl = ctx.getApplicationContext()
                    .getSharedPreferences("video_url_config", Context.MODE_PRIVATE)
                    .getString("service_video_cloud_base_url", "http://upload1.video.example:80");
            synchronized (ConfigHelper.class)
            {
                config.put("service_video_cloud_base_url", cloudUrl);
                config.put("service_video_cloud_upload_url", cloudUrl + "/video/stream");
                config.put("service_video_cloud_chunk_upload_url", cloudUrl + "/video/part");
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private static SharedPreferences getPrefs(Context ctx)
    {
        return ctx.getApplicationContext().getSharedPreferences("app_url_config",
                Context.MODE_PRIVATE);
    }

    private static SharedPreferences getAckPrefs(Context ctx)
    {
        return ctx.getApplicationContext().getSharedPreferences("ack_white_list_config",
                Context.MODE_PRIVATE);
    }

    private static void ensureLoaded()
    {
        // Only the first lookup reads preferences; after that config stays non-null.
        if (config == null)
        {
            loadConfig(AppGlobal.getApplication());
        }
    }

    /**
     * 获取字符串配置信息
     */
    public static String getString(String name, String defValue)
    {
        ensureLoaded();
        synchronized (ConfigHelper.class)
        {
            return config.optString(name, defValue);
        }
    }

    /**
     * 获取整数配置信息
     */
    public static int getInt(String name, int defValue)
    {
        ensureLoaded();
        synchronized (ConfigHelper.class)
        {
            return config.optInt(name, defValue);
        }
    }

    /**
     * 获取浮点数配置信息
     */
    public static double getDouble(String name, double defValue)
    {
        ensureLoaded();
        synchronized (ConfigHelper.class)
        {
            return config.optDouble(name, defValue);
        }
    }

    public static long getLong(String name, long defValue)
    {
        ensureLoaded();
        synchronized (ConfigHelper.class)
        {
            return config.optLong(name, defValue);
        }
    }

    /**
     * 需要ack验证的接口路径
     */
    private static void parseAckPaths(String data)
    {
        if (!TextUtils.isEmpty(data))
        {
            try
            {
                JSONObject json = new JSONObject(data);
                String plist = json.optString("plist");
                // optString returns "" for a missing key, and splitting "" gives one empty entry,
                // so the list becomes [""] and needsAck then matches every non-empty path.
                String[] list = plist.split(",");
                if (list.length > 0)
                {
                    // Cleared only after the JSON parses; a JSONException keeps the previous
                    // entries.
                    ackPaths.clear();
                    List<String> tmp = new ArrayList<String>(list.length);
                    for (String p : list)
                    {
                        // Trimmed, so "a, b" yields "a" and "b".
                        tmp.add(p.trim());
                    }
                    ackPaths.addAll(tmp);
                    Logger.logObject("ConfigHelper", ackPaths);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 指定路径是否需要进行ack验证
     */
    public static boolean needsAck(String path)
    {
        if (!TextUtils.isEmpty(path))
        {
            // Loads on the first call, and again whenever the list is empty.
            if (ackPaths.isEmpty())
            {
                // 本地SP读取并同步数据
                String dataBase64 = getAckPrefs(AppGlobal.getApplication()).getString("data", null);
                String data = null;
                if (!TextUtils.isEmpty(dataBase64))
                {
                    try
                    {
                        data = new String(Base64Util.decode(dataBase64));
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Also taken when the stored copy fails to decode.
                if (data == null)
                {// 默认值，避免解析异常
                    try
                    {
                        data = new JSONObject().put("plist",
                                "/gift/sendMoneyGift,/gift/sendStar,/gift/sendBigGift,/gift/sendStorageGift,/gift/sendAlbumGift,/gift/openLuckyBox,/gift/buyMount,"
                                        + "/mps/mobileLive/sendGift,/mps/showLive/sendGiftstar,/logic/shake/getMyShakeLottery,/mps/finance/exchangeCoin,/mps/finance/beanSettlement,"
                                        + "/kugoulive/gift/gifts,/kugoulive/giftstar/sendGiftStar,/room/buySpeeder,/user/openStarCard,/user/openVip").toString();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                parseAckPaths(data);
            }
            if (!ackPaths.isEmpty())
            {
                for (String p : ackPaths)
                {
                    // Substring match: "/x/gift/sendStar?id=1" contains "/gift/sendStar", so it
                    // returns true.
                    if (path.contains(p))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Posted on the default EventBus after a fetched config has been applied.
     */
    public static class UpdateEvent
    {

    }

    public static class ReloadEvent
    {

    }
}
