package com.zaltatro.fanxing.shortvideo.localvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import android.os.Build;
import com.zaltatro.fanxing.core.protocol.RequestSigner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the short-video features are open on this device and version.
 */
public class ShortVideoEnableRequest extends BaseProtocol {

    public ShortVideoEnableRequest(Context context) {
        super(context);
    }

    public void request(ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "model", Build.MODEL);
        put(params, "version", RequestSigner.getAppVersion());
        put(params, "platform", RequestSigner.getPlatform());
        setNeedBaseUrl(false);
        requestGet("http://api.example/mfx-shortvideo/video/enable", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
