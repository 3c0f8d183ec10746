package com.zaltatro.fanxing.splash.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.fanxing.splash.protocol.SplashImageProtocol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the splash ad: asks the server for the current splash image, downloads the picture into the
 * app's files and remembers the entity, so that the next launch can show it at once without waiting
 * for the network.
 */
public class SplashAdManager {

    private static final String PREFS = "fx_splash_ad";
    private static final String KEY_ENTITY = "splash_entity";
    private static final String DIR = "splash";

    private static volatile SplashAdManager instance;

    private final Gson gson = new Gson();

    public static SplashAdManager getInstance() {
        if (instance == null) {
            synchronized (SplashAdManager.class) {
                if (instance == null) {
                    instance = new SplashAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * The stored splash whose picture is on disk and whose validity window holds now, or null.
     */
    public SvSplashImageEntity getCachedSplash(Context context) {
        if (context == null) {
            return null;
        }
        String json = prefs(context).getString(KEY_ENTITY, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        SvSplashImageEntity entity;
        try {
            entity = gson.fromJson(json, SvSplashImageEntity.class);
        } catch (Exception e) {
            return null;
        }
        if (entity == null || TextUtils.isEmpty(entity.localFilePath)
                || !new File(entity.localFilePath).exists()
                || !entity.isValidAt(System.currentTimeMillis())) {
            return null;
        }
        return entity;
    }

    /**
     * Asks the server for the splash images in the background. The first one valid now is
     * downloaded and stored; an empty answer clears the stored splash.
     */
    public static void requestNewAdImage(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        new SplashImageProtocol(appContext).request(dm.widthPixels, dm.heightPixels,
                new BaseProtocol.ProtocolCallback() {
                    @Override
                    public void onSuccess(String data) {
                        getInstance().onSplashList(appContext, data);
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                    }

                    @Override
                    public void onNetworkError() {
                    }
                });
    }

    private void onSplashList(final Context context, String data) {
        SvSplashImageEntity chosen = null;
        try {
            JSONArray list = null;
            if (!TextUtils.isEmpty(data)) {
                String trimmed = data.trim();
                if (trimmed.startsWith("[")) {
                    list = new JSONArray(trimmed);
                } else {
                    list = new JSONObject(trimmed).optJSONArray("list");
                }
            }
            long now = System.currentTimeMillis();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                SvSplashImageEntity entity = gson.fromJson(item.toString(), SvSplashImageEntity.class);
                if (entity != null && !TextUtils.isEmpty(entity.img) && entity.isValidAt(now)) {
                    JSONObject params = item.optJSONObject("params");
                    if (TextUtils.isEmpty(entity.jumpJson)) {
                        JSONObject jump = new JSONObject();
                        jump.put("pageType", entity.action_type);
                        if (params != null) {
                            jump.put("params", params);
                        }
                        entity.jumpJson = jump.toString();
                    }
                    chosen = entity;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (chosen == null) {
            clear(context);
            return;
        }
        final SvSplashImageEntity entity = chosen;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = download(context, entity.img);
                if (file != null) {
                    entity.localFilePath = file.getAbsolutePath();
                    prefs(context).edit().putString(KEY_ENTITY, gson.toJson(entity)).apply();
                }
            }
        }, "splash-download").start();
    }

    private void clear(Context context) {
        prefs(context).edit().remove(KEY_ENTITY).apply();
    }

    /** Downloads the picture once; a picture already on disk under the same URL is reused. */
    private static File download(Context context, String imageUrl) {
        File dir = new File(context.getFilesDir(), DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, Integer.toHexString(imageUrl.hashCode()) + "_" + imageUrl.length() + ".img");
        if (target.exists() && target.length() > 0) {
            return target;
        }
        File temp = new File(dir, target.getName() + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            return temp.renameTo(target) ? target : null;
        } catch (Exception e) {
            temp.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
