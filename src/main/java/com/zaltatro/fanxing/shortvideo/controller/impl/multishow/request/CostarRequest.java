/*
 * Posts a JSON body holding one video id to a fixed costar endpoint and reports the reply through
 * the caller's protocol callback. The request's configuration key is the costar entry.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

public class CostarRequest extends BaseProtocol {

    public CostarRequest(Context context) {
        super(context);
    }

    public void fetchCostar(String videoId, ProtocolCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("video_id", videoId);
        } catch (JSONException e) {
            // If the put fails, the error is only printed and the request still goes out with an
            // empty body.
            e.printStackTrace();
        }
        String url = "http://shortvideo-api.example/mfx-shortvideo/video/get-costar";
        // The URL above is already complete, so the base URL flag is turned off before posting.
        setNeedBaseUrl(false);
        super.requestPost(url, object, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Picks the costar entry from the shared configuration keys as this request's key.
        return ConfigKeys.costar;
    }

}
