package com.zaltatro.fanxing.core.protocol.push;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/** The push settings for this app version and system (data: PushConfig), read from the CDN. */
public class PushConfigProtocol extends BaseProtocol {

    public static final String URL = "http://acshow.service.example/cdn/mfx-shortvideo/push/config";

    public PushConfigProtocol(Context context) {
        super(context);
    }

    public void requestCdnPushConfig(int versionCode, String osType, String osVersion, String channelId, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("version", versionCode);
            params.put("osType", osType);
            params.put("osVersion", osVersion);
            params.put("channel", channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        requestGet(URL, params, callback);
    }
}
