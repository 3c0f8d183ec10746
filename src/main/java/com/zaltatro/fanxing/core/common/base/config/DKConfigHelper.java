/*
 * Keeps a second key/value configuration as one JSON object in memory, with a Base64 copy in its
 * own SharedPreferences file. Lookups load the stored copy, or an empty object, on first use.
 * requestConfig fetches a fresh copy at most once per five minutes unless forced, replaces the
 * object with no version check, saves it, posts UpdateEvent and preloads one icon image. Every
 * read and write of the object holds the class lock.
 */
package com.zaltatro.fanxing.core.common.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.config.KvConfigProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.util.Base64Util;
import com.zaltatro.shortvideo.common.util.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class DKConfigHelper
{
    /**
     * Counts failures in a row; a success resets it, and the fifth failure in a row stops
     * retrying.
     */
    private static int retryCount = 0;
    public static String baseUrl = null;
    /**
     * Blocks a second non-forced request while one is in flight; every callback clears it.
     */
    private static volatile boolean requesting = false;
    private static JSONObject config = null;

    private static void loadConfig(Context ctx)
    {
        if (ctx != null)
        {
            String dataBase64 = getPrefs(ctx).getString("dk_app_config_data", null);
            if (!TextUtils.isEmpty(dataBase64))
            {
                try
                {
                    // A bad stored copy is caught and skipped, so lookups fall back to the empty
                    // object below.
                    String data = new String(Base64Util.decode(dataBase64));
                    applyConfig(data);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Makes config non-null after the first load, even when nothing is stored.
        synchronized (DKConfigHelper.class)
        {
            if (config == null)
            {
                config = new JSONObject();
            }
        }
    }

    private static SharedPreferences getPrefs(Context ctx)
    {
        return ctx.getApplicationContext().getSharedPreferences("dk_app_base_config",
                Context.MODE_PRIVATE);
    }

    private static void applyConfig(String data)
    {
        if (!TextUtils.isEmpty(data))
        {
            try
            {
                synchronized (DKConfigHelper.class)
                {
                    // Replaces the whole object; a string that does not parse keeps the previous
                    // one.
                    config = new JSONObject(data);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    // 请求接口最短的间隔时间
    private final static long MIN_REQUEST_SPAN =  5 * 60* 1000;
    
    /**
     * @param force 是否强制更新
     */
    public static void requestConfig(final Context ctxIn, final boolean force)
    {
        // ctxIn must not be null; only the application context is captured by the callbacks and
        // the retry.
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
            // Logs the elapsed milliseconds; with nothing stored, lastRequestTime is 0 and the
            // logged value is the current time.
            Logger.log("DKConfigHelper","is request " + (now - lastRequestTime));
            // Example: 240000 ms since the last success is under 300000, so the call is dropped.
            if (lastRequestTime != 0L && (now - lastRequestTime < MIN_REQUEST_SPAN))
            {
                return;
            }
        }
        requesting = true;
        KvConfigProtocol protocol = new KvConfigProtocol(ctx);
        protocol.requestKvConfig(new BaseProtocol.ProtocolCallback()
        {
            
            @Override
            public void onSuccess(String data)
            {
                Logger.log("DKConfigHelper", data);
                retryCount = 0;
                // Stamped before parsing, so even an unparseable reply throttles non-forced calls
                // for five minutes.
                sp.edit().putLong("last_request_time", System.currentTimeMillis()).apply();
                try
                {
                    JSONObject json = new JSONObject(data);
                    // Each reply that parses replaces the object and fires UpdateEvent before it
                    // is saved, whatever it contains.
                    applyConfig(json.toString());
                    EventBus.getDefault().post(new UpdateEvent());
                    sp.edit().putString("dk_app_config_data", Base64Util.encode(json.toString())).apply();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // 预加载图片
                String iconUrl = getString("record_prop_icon_url", "");
                // Read after applying, so the URL comes from the new reply, or from the previous
                // object when parsing failed.
                if (!TextUtils.isEmpty(iconUrl))
                {
                    // Both listener overrides only pass through to the superclass.
                    AppGlobal.getImageLoader().loadImage(iconUrl, new SimpleImageLoadListener()
                    {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                        {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, String failReason)
                        {
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    });
                }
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
                // Example: errors take retryCount from 0 to 4, and each one queues a retry one
                // second later on the main looper; the fifth error in a row sees 4 and returns.
                if (retryCount <= 3)
                {
                    retryCount++;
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
                        // Same force flag, so a non-forced retry goes through the in-flight and
                        // five-minute checks again.
                        requestConfig(ctx, force);
                    }
                }, 1000);

            }
        });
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
        synchronized (DKConfigHelper.class)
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
        synchronized (DKConfigHelper.class)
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
        synchronized (DKConfigHelper.class)
        {
            return config.optDouble(name, defValue);
        }
    }

    /**
     * 获取boolean配置信息
     */
    public static boolean getBoolean(String name, boolean defValue)
    {
        ensureLoaded();
        synchronized (DKConfigHelper.class)
        {
            return config.optBoolean(name, defValue);
        }
    }

    public static long getLong(String name, long defValue)
    {
        ensureLoaded();
        synchronized (DKConfigHelper.class)
        {
            return config.optLong(name, defValue);
        }
    }

    /**
     * 开关专用
     */
    public static boolean getFlag(String name, boolean defValue)
    {
        // Reads exactly as getBoolean does.
        ensureLoaded();
        synchronized (DKConfigHelper.class)
        {
            return config.optBoolean(name, defValue);
        }
    }

    /**
     * Posted on the default EventBus after each fetched config has been applied.
     */
    public static class UpdateEvent
    {

    }
}
