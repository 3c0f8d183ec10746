package com.zaltatro.fanxing.shortvideo.song.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the songs of a singer.
 */
public class SingerSongProtocol extends BaseProtocol {

    public SingerSongProtocol(Context context) {
        super(context);
    }

    public void loadSingerSongs(int singerId, int page, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "singerId", singerId);
        put(params, "page", page);
        put(params, "pageSize", 20);
        put(params, "kugouId", UserSession.getKugouId());
        setNeedBaseUrl(false);
        requestGet("http://api.example/mfx-shortvideo/audio/singer/audios", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
