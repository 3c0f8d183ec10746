package com.zaltatro.fanxing.shortvideo.localvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether importing local videos is open to the user: the body is "true" or "false".
 */
public class LocalVideoProtocol extends BaseProtocol {

    public LocalVideoProtocol(Context context) {
        super(context);
    }

    public void load(ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "kugouId", UserSession.getKugouId());
        setNeedBaseUrl(false);
        requestGet("http://api.example/mfx-shortvideo/video/local-upload/enable", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
