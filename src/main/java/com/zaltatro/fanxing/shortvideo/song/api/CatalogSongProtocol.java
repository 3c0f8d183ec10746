package com.zaltatro.fanxing.shortvideo.song.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the songs of a song category.
 */
public class CatalogSongProtocol extends BaseProtocol {

    public CatalogSongProtocol(Context context) {
        super(context);
    }

    public void loadCatalogPage(int catalogId, int page, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "catalogId", catalogId);
        put(params, "page", page);
        put(params, "pageSize", 20);
        put(params, "kugouId", UserSession.getKugouId());
        setNeedBaseUrl(false);
        requestGet("http://api.example/mfx-shortvideo/audio/catalog/audios", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
