package com.zaltatro.fanxing.shortvideo.opus.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a user's topic videos: listMode 1 the user's own list, others someone else's
 * ({"hasNext":..,"list":[..]}).
 */
public class OpusListProtocol extends BaseProtocol {

    public OpusListProtocol(Context context) {
        super(context);
    }

    public void fetchOpusList(int listMode, long kugouId, int page, int pageSize, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "listMode", listMode);
        put(params, "kugouId", kugouId);
        put(params, "page", page);
        put(params, "pageSize", pageSize);
        put(params, "token", UserSession.getToken());
        setNeedBaseUrl(false);
        requestGet("http://api.example/mfx-shortvideo/video/topic/list", params, callback);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
