package com.zaltatro.fanxing.shortvideo.song.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for (or about) an appeal against a video taken down: the user, the message type, the video and the original video.
 */
public class AppealStatusProtocol extends BaseProtocol {

    public AppealStatusProtocol(Context context) {
        super(context);
    }

    public void fetchAppealStatus(String userId, int type, String videoId, String oriVideoId, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "userId", userId);
        put(params, "type", type);
        put(params, "videoId", videoId == null ? "" : videoId);
        put(params, "oriVideoId", oriVideoId == null ? "" : oriVideoId);
        put(params, "token", UserSession.getToken());
        setNeedBaseUrl(false);
        requestGet("http://api.example/mfx-shortvideo/video/appeal", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
