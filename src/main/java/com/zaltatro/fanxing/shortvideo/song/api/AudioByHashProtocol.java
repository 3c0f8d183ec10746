package com.zaltatro.fanxing.shortvideo.song.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one song by its hash, synchronously (call it off the main thread).
 */
public class AudioByHashProtocol extends BaseProtocol {

    public AudioByHashProtocol(Context context) {
        super(context);
    }

    /**
     * The result holds the song's JSON when it succeeded.
     */
    public ResultCallback fetchByHash(String hash) {
        JSONObject params = new JSONObject();
        put(params, "hash", hash);
        put(params, "kugouId", UserSession.getKugouId());
        setNeedBaseUrl(false);
        ResultCallback callback = new ResultCallback();
        requestGetSync(false, "http://api.example/mfx-shortvideo/audio/info-by-hash", params, callback);
        return callback;
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
