package com.zaltatro.fanxing.shortvideo.song.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The song categories of the music page. refresh false may answer from the cache first.
 */
public class SongListProtocol extends BaseProtocol {

    public SongListProtocol(Context context) {
        super(context);
    }

    public void loadList(boolean refresh, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "kugouId", UserSession.getKugouId());
        setNeedBaseUrl(false);
        requestGet(!refresh, "http://api.example/mfx-shortvideo/audio/catalogs", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
