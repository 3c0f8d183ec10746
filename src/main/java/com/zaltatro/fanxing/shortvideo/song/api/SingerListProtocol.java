package com.zaltatro.fanxing.shortvideo.song.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The singers of a singer catalog (area and sex type), grouped by title.
 */
public class SingerListProtocol extends BaseProtocol {

    public SingerListProtocol(Context context) {
        super(context);
    }

    public void loadSingers(boolean refresh, String areaType, int sexType, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "areaType", areaType);
        put(params, "sexType", sexType);
        setNeedBaseUrl(false);
        requestGet(!refresh, "http://api.example/mfx-shortvideo/audio/singers", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
