package com.zaltatro.fanxing.shortvideo.song.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the user's favourite songs.
 */
public class SongPageProtocol extends BaseProtocol {

    public SongPageProtocol(Context context) {
        super(context);
    }

    public void loadPage(boolean refresh, int page, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "page", page);
        put(params, "pageSize", 20);
        put(params, "kugouId", UserSession.getKugouId());
        put(params, "token", UserSession.getToken());
        setNeedBaseUrl(false);
        requestGet(!refresh, "http://api.example/mfx-shortvideo/audio/collect/list", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
