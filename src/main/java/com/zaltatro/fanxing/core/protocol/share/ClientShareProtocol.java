package com.zaltatro.fanxing.core.protocol.share;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Short address for a share link. The callback gets the short address, or null when none could
 * be had (callers then share the long one), on the main thread.
 */
public class ClientShareProtocol extends BaseProtocol {

    public static final String URL = "http://acshow.service.example/mfx-shortvideo/share/shorturl";

    public interface ShareCallback {
        default void onResult(String url) {
        }

        default void onUrlReceived(String url) {
        }
    }

    public ClientShareProtocol() {
        super(null);
    }

    public static void requestClientShare(String longUrl, final ShareCallback callback) {
        if (TextUtils.isEmpty(longUrl)) {
            deliver(callback, null);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("url", longUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ClientShareProtocol protocol = new ClientShareProtocol();
        protocol.setNeedBaseUrl(false);
        protocol.requestPost(URL, params, new JsonObjectHandler() {
            @Override
            public void onJsonObject(JSONObject jsonObject) {
                String shortUrl = jsonObject.optString("shortUrl", jsonObject.optString("url", ""));
                deliver(callback, TextUtils.isEmpty(shortUrl) ? null : shortUrl);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                deliver(callback, null);
            }

            @Override
            public void onNetworkError() {
                deliver(callback, null);
            }
        });
    }

    private static void deliver(ShareCallback callback, String url) {
        if (callback != null) {
            callback.onResult(url);
            callback.onUrlReceived(url);
        }
    }
}
