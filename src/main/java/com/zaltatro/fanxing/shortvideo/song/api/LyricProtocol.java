package com.zaltatro.fanxing.shortvideo.song.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lyric of a song ({"content":"[1000,2000]<0,500,0>word...","adjust":0}, KRC in its text
 * form) and the accompaniment of a song (an AccompanyInfoEntity as JSON).
 */
public class LyricProtocol extends BaseProtocol {

    public LyricProtocol(Context context) {
        super(context);
    }

    public void fetchLyric(String hash, String name, long durationMs, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "hash", hash);
        put(params, "name", name == null ? "" : name);
        put(params, "duration", durationMs);
        setNeedBaseUrl(false);
        requestGet("http://api.example/mfx-shortvideo/audio/lyric", params, callback);
    }

    public void fetchAccompany(String audioId, String hash, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "audioId", audioId);
        put(params, "hash", hash);
        put(params, "kugouId", UserSession.getKugouId());
        setNeedBaseUrl(false);
        requestGet("http://api.example/mfx-shortvideo/audio/accompany", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
