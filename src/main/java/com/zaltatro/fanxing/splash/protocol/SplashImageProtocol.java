package com.zaltatro.fanxing.splash.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET for the launch splash images. The answer's data holds "list", an array of splash image
 * entities.
 */
public class SplashImageProtocol extends BaseProtocol {

    public SplashImageProtocol(Context context) {
        super(context);
    }

    public void request(int screenWidth, int screenHeight, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("width", screenWidth);
            args.put("height", screenHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request below carries a full URL, like the category page protocol.
        setNeedBaseUrl(false);
        super.requestGet(false, "http://api.example/mfx-shortvideo/splash/list", args, callback);
    }
}
