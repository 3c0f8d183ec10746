package com.zaltatro.fanxing.shortvideo.song.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of hot songs, for a video (videoId) and a topic (topicId) when given.
 */
public class HotAudioProtocol extends BaseProtocol {

    public HotAudioProtocol(Context context) {
        super(context);
    }

    public void loadHotAudios(boolean refresh, int page, String videoId, String topicId, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "page", page);
        put(params, "pageSize", 20);
        put(params, "videoId", videoId == null ? "" : videoId);
        put(params, "topicId", topicId == null ? "" : topicId);
        put(params, "kugouId", UserSession.getKugouId());
        setNeedBaseUrl(false);
        requestGet(!refresh, "http://api.example/mfx-shortvideo/audio/hot", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
