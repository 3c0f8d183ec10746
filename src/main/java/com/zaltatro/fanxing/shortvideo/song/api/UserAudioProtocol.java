package com.zaltatro.fanxing.shortvideo.song.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A song a user extracted from a video (user audio), by its id.
 */
public class UserAudioProtocol extends BaseProtocol {

    public UserAudioProtocol(Context context) {
        super(context);
    }

    public void fetchUserAudio(String userAudioId, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "userAudioId", userAudioId);
        put(params, "kugouId", UserSession.getKugouId());
        setNeedBaseUrl(false);
        requestGet("http://api.example/mfx-shortvideo/audio/user-audio", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
